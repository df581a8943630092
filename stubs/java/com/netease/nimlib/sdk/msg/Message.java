// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK needs NetEase's cloud.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;
import java.util.UUID;

/**
 * The message MessageBuilder builds and MsgService stores, one copy per account holding it.
 */
class Message implements IMMessage {
    String uuid = UUID.randomUUID().toString();
    String sessionId;
    SessionTypeEnum sessionType;
    MsgTypeEnum msgType;
    String fromAccount;
    String content;
    transient MsgAttachment attachment;
    CustomMessageConfig config;

    Message(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String fromAccount) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.fromAccount = fromAccount;
    }

    /** The same message (same uuid) as held under another session id. */
    Message copy(String sessionId, MsgAttachment attachment) {
        Message m = new Message(sessionId, sessionType, msgType, fromAccount);
        m.uuid = uuid;
        m.content = content;
        m.attachment = attachment;
        m.config = config;
        return m;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public void setFromAccount(String account) {
        fromAccount = account;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        // Always null here, since this stub keeps no extension and has no setter for one; in the
        // NetEase SDK the message returns the map last given to setRemoteExtension, or null when
        // none was set.
        return null;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }
}
