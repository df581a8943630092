// Stand-in for the NetEase UIKit (com.netease.nim.uikit): a source library that is not served. The
// plainest chat screen: title (id toolbar), the message list, an input with send, and the row of
// registered actions.
package com.netease.nim.uikit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面 for one account (P2P) or team (Team), named by the extras account and type.
 */
public class MessageActivity extends Activity {
    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_TYPE = "type";

    private String account;
    private SessionTypeEnum sessionType;
    private final List<BaseAction> actions = new ArrayList<BaseAction>();
    private ScrollView scrollView;
    private LinearLayout messageList;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_TYPE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setId(R.id.toolbar);
        title.setText(account);
        title.setTextSize(18);
        title.setPadding(30, 30, 30, 30);
        root.addView(title);

        scrollView = new ScrollView(this);
        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(messageList);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(this);
        input = new EditText(this);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text.trim())) {
                    sendMessage(MessageBuilder.createTextMessage(account, sessionType, text));
                    input.setText("");
                }
            }
        });
        inputRow.addView(send);
        root.addView(inputRow);

        LinearLayout actionRow = new LinearLayout(this);
        for (Class<? extends BaseAction> clazz : NimUIKit.actions) {
            final BaseAction action = create(clazz);
            action.setContainer(this, account, sessionType, actions.size());
            actions.add(action);
            TextView button = new TextView(this);
            button.setText(action.getTitleId());
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                }
            });
            actionRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(actionRow);

        setContentView(root);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiver, true);
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 正在聊天：收到的消息直接已读，不弹通知
        NIMClient.getService(MsgService.class).setChattingAccount(account, sessionType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiver, false);
    }

    /**
     * Hands a result to the action whose makeRequestCode made the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Action index i gets request codes with (i + 1) in the bits above the low 8; index 0
        // yields -1 and is dropped, as are codes from other senders.
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size())
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
    }

    /**
     * Stand-in internal, used by BaseAction too: sends a message to this session and shows it.
     */
    public void sendMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message);
        refresh();
    }

    private final Observer<List<IMMessage>> receiver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            refresh();
        }
    };

    /**
     * Unlike the real UIKit, which adds incoming messages to its list, this clears and rebuilds
     * every row from queryMessageList on each send and on each received batch, even one for
     * another session.
     */
    private void refresh() {
        messageList.removeAllViews();
        String me = AuthService.getAccount();
        for (IMMessage message : NIMClient.getService(MsgService.class).queryMessageList(account, sessionType)) {
            boolean mine = message.getFromAccount().equals(me);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = mine ? Gravity.END : Gravity.START;
            params.setMargins(20, 10, 20, 10);

            // A message with an attachment whose class has no registered holder falls through to
            // the plain text row below.
            Class<? extends MsgViewHolderBase> holder = message.getAttachment() == null ? null
                    : NimUIKit.viewHolders.get(message.getAttachment().getClass());
            if (holder != null) {
                messageList.addView(create(holder).getView(this, message, mine), params);
            } else {
                TextView row = new TextView(this);
                if (message.getMsgType() == MsgTypeEnum.tip) {
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    row.setTextColor(Color.GRAY);
                }
                row.setText(message.getMsgType() == MsgTypeEnum.custom ? "[自定义消息]" : message.getContent());
                messageList.addView(row, params);
            }
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /** Actions and view holders are made through their no-arg constructors. */
    private static <T> T create(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(clazz.getName(), e);
        }
    }
}
