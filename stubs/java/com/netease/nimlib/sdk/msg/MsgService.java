// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK needs NetEase's cloud to carry
// messages. This one keeps every account's messages, recent contacts and unread counts in memory for
// the whole process.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgService {
    /** Chatting with everyone (the list is on screen): unread counts rise but nothing is notified. */
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";
    /** Chatting with no one. */
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    /** account -> the messages it holds, oldest first */
    private static final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
    /** account -> its recent contacts, latest first */
    private static final Map<String, List<Recent>> recents = new HashMap<String, List<Recent>>();
    private static MsgAttachmentParser parser;
    private static String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private static SessionTypeEnum chattingType = SessionTypeEnum.None;

    public void registerCustomAttachmentParser(MsgAttachmentParser customParser) {
        parser = customParser;
    }

    /**
     * Stores the message for its sender and its receiver (P2P), or for the sender and the logged-in
     * account (team: the stand-in keeps no team members). A message without a sender (nobody logged
     * in) is not sent.
     */
    public void sendMessage(IMMessage message) {
        Message m = (Message) message;
        if (m.fromAccount == null)
            return;
        store(m.fromAccount, m.sessionId, m, false);
        String me = AuthService.getAccount();
        if (m.sessionType == SessionTypeEnum.P2P) {
            if (!m.sessionId.equals(m.fromAccount))
                store(m.sessionId, m.fromAccount, m, true);
        } else if (me != null && !me.equals(m.fromAccount)) {
            store(me, m.sessionId, m, true);
        }
    }

    private static void store(String owner, String contactId, Message m, boolean received) {
        // 附件按 JSON 传递，由注册的解析器还原
        MsgAttachment attachment = m.attachment;
        if (attachment != null && parser != null)
            attachment = parser.parse(attachment.toJson(received));
        Message copy = m.copy(contactId, attachment);
        of(messages, owner).add(copy);

        List<Recent> list = of(recents, owner);
        Recent recent = find(list, contactId, m.sessionType);
        if (recent == null)
            recent = new Recent(contactId, m.sessionType);
        else
            list.remove(recent);
        list.add(0, recent);
        recent.message = copy;

        boolean online = owner.equals(AuthService.getAccount());
        boolean chatting = online && contactId.equals(chattingAccount) && m.sessionType == chattingType;
        if (received && !chatting)
            recent.unreadCount++;
        if (online) {
            MsgServiceObserve.report(MsgServiceObserve.recentContactObservers, Collections.<RecentContact>singletonList(recent));
            if (received) {
                MsgServiceObserve.report(MsgServiceObserve.receiveMessageObservers, Collections.<IMMessage>singletonList(copy));
                if (!chatting && !MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount) && (m.config == null || m.config.enablePush))
                    NIMClient.notifyMessage(copy, copy.content != null ? copy.content : "[自定义消息]");
            }
        }
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        final List<RecentContact> result = recentContacts();
        return new InvocationFuture<List<RecentContact>>() {
            @Override
            public void setCallback(RequestCallback<List<RecentContact>> callback) {
                callback.onSuccess(result);
            }
        };
    }

    static List<RecentContact> recentContacts() {
        return new ArrayList<RecentContact>(of(recents, AuthService.getAccount()));
    }

    public int getTotalUnreadCount() {
        int count = 0;
        for (Recent recent : of(recents, AuthService.getAccount())) {
            count += recent.unreadCount;
        }
        return count;
    }

    /**
     * Names the session on screen: its messages arrive read and unnotified. Naming a session clears
     * its unread count.
     */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        chattingType = sessionType;
        Recent recent = find(of(recents, AuthService.getAccount()), account, sessionType);
        if (recent != null && recent.unreadCount > 0) {
            recent.unreadCount = 0;
            MsgServiceObserve.report(MsgServiceObserve.recentContactObservers, Collections.<RecentContact>singletonList(recent));
        }
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> result = new ArrayList<IMMessage>();
        for (Message m : of(messages, AuthService.getAccount())) {
            if (uuids.contains(m.uuid))
                result.add(m);
        }
        return result;
    }

    /** The logged-in account's messages in one session, oldest first (the chat screen's history). */
    public List<IMMessage> queryMessageList(String sessionId, SessionTypeEnum sessionType) {
        List<IMMessage> result = new ArrayList<IMMessage>();
        for (Message m : of(messages, AuthService.getAccount())) {
            if (m.sessionId.equals(sessionId) && m.sessionType == sessionType)
                result.add(m);
        }
        return result;
    }

    /** The account's list; with no account an empty list that is not kept. */
    private static <T> List<T> of(Map<String, List<T>> map, String account) {
        List<T> list = map.get(account);
        if (list == null) {
            list = new ArrayList<T>();
            if (account != null)
                map.put(account, list);
        }
        return list;
    }

    private static Recent find(List<Recent> list, String contactId, SessionTypeEnum sessionType) {
        for (Recent recent : list) {
            if (recent.contactId.equals(contactId) && recent.sessionType == sessionType)
                return recent;
        }
        return null;
    }

    private static class Recent implements RecentContact {
        final String contactId;
        final SessionTypeEnum sessionType;
        Message message;
        int unreadCount;

        Recent(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getRecentMessageId() {
            return message.uuid;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return message.msgType;
        }

        @Override
        public String getContent() {
            return message.content;
        }

        @Override
        public MsgAttachment getAttachment() {
            return message.attachment;
        }
    }
}
