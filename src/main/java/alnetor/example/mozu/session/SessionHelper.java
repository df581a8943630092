/*
 * Registers the app's chat extensions with the IM SDK once at startup and then opens chat screens.
 * The parser and the gift view holder must be registered before gift messages arrive, or those
 * messages can't be decoded or shown as gifts. Both start methods go through the same UI kit call
 * and differ only in the session type.
 */
package alnetor.example.mozu.session;

import android.content.Context;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import alnetor.example.mozu.session.action.GiftAction;
import alnetor.example.mozu.session.action.HongbaoAction;
import alnetor.example.mozu.session.action.TipAction;
import alnetor.example.mozu.session.extension.CustomAttachParser;
import alnetor.example.mozu.session.extension.GiftAttachment;
import alnetor.example.mozu.session.viewholder.MsgViewHolderGift;

/**
 * 会话: sets up the chat screen and opens it.
 */
public class SessionHelper {

    /**
     * Called by the Application after NIMClient.init: the attachment parser, the gift view holder
     * and the chat panel's actions.
     */
    public static void init() {
        // Incoming custom attachments are handed to CustomAttachParser, which turns them into gift
        // or snap-chat attachments according to their type field.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NimUIKit.registerMsgItemViewHolder(GiftAttachment.class, MsgViewHolderGift.class);
        NimUIKit.registerAction(GiftAction.class);
        NimUIKit.registerAction(HongbaoAction.class);
        NimUIKit.registerAction(TipAction.class);
    }

    public static void startP2PSession(Context context, String account) {
        NimUIKit.startChatting(context, account, SessionTypeEnum.P2P);
    }

    public static void startTeamSession(Context context, String teamId) {
        NimUIKit.startChatting(context, teamId, SessionTypeEnum.Team);
    }
}
