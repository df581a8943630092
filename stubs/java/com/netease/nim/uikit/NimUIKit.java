// Stand-in for the NetEase UIKit (com.netease.nim.uikit): a source library that is not served. Only
// what SessionHelper needs: register the chat screen's actions and view holders, and open a chat.
package com.netease.nim.uikit;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NimUIKit {
    static final List<Class<? extends BaseAction>> actions = new ArrayList<Class<? extends BaseAction>>();
    static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders =
            new HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>>();

    /**
     * Adds an action to the row of every chat screen. Each screen makes its own instance (no-arg
     * constructor), bound to its session. Registering a class again changes nothing.
     */
    public static void registerAction(Class<? extends BaseAction> action) {
        if (!actions.contains(action))
            actions.add(action);
    }

    /**
     * Custom messages whose attachment is of this class are drawn by a new instance of viewHolder.
     */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attachment,
                                                 Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attachment, viewHolder);
    }

    /**
     * Opens the chat screen with an account (P2P) or a team (Team).
     */
    public static void startChatting(Context context, String account, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(MessageActivity.EXTRA_ACCOUNT, account);
        intent.putExtra(MessageActivity.EXTRA_TYPE, sessionType);
        context.startActivity(intent);
    }
}
