// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK needs NetEase's cloud.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * A message as one account holds it: the session id is the other side (P2P) or the team.
 */
public interface IMMessage extends Serializable {
    String getSessionId();

    SessionTypeEnum getSessionType();

    MsgTypeEnum getMsgType();

    String getFromAccount();

    /**
     * Stand-in: MessageBuilder fills in the logged-in account; setting another one before
     * MsgService.sendMessage plays a message that account sent, delivered by the cloud.
     */
    void setFromAccount(String account);

    String getContent();

    void setContent(String content);

    MsgAttachment getAttachment();

    /** The app sets no remote extension, so this is null. */
    Map<String, Object> getRemoteExtension();

    void setConfig(CustomMessageConfig config);
}
