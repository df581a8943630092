// Stand-in for the NetEase UIKit (com.netease.nim.uikit): a source library that is not served.
package com.netease.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Draws one custom message in the chat screen; registered per attachment class with
 * NimUIKit.registerMsgItemViewHolder.
 */
public abstract class MsgViewHolderBase {
    protected View view;
    protected Context context;
    protected IMMessage message;

    /** Background of the content when the logged-in account sent the message. */
    protected abstract int rightBackground();

    protected abstract int getContentResId();

    /** Looks up the content's views in view. */
    protected abstract void inflateContentView();

    /** Fills the content's views from message. */
    protected abstract void bindContentView();

    /**
     * Stand-in internal, used by the chat screen: inflates and binds the row for one message.
     */
    public View getView(Context context, IMMessage message, boolean mine) {
        this.context = context;
        this.message = message;
        view = LayoutInflater.from(context).inflate(getContentResId(), null);
        inflateContentView();
        bindContentView();
        if (mine)
            view.setBackgroundResource(rightBackground());
        return view;
    }
}
