/*
 * Chat panel action that opens DetailActivity on its red-packet fragment for the current chat
 * account. When that screen returns RESULT_OK, it sends a tip message with push enabled into the
 * session.
 */
package alnetor.example.mozu.session.action;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;

/**
 * 红包
 */

public class HongbaoAction extends BaseAction {
    public HongbaoAction() {
        super(R.drawable.message_plus_gift_selector, R.string.gift);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HONGBAO);
        intent.putExtra("title","红包");
        intent.putExtra("id",getAccount());
        // Started for a result so the outcome is handled in onActivityResult below. The id extra
        // is the account of the current chat.
        getActivity().startActivityForResult(intent, makeRequestCode(100));
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, sends nothing.
        if(resultCode == Activity.RESULT_OK){
            // 构造tip消息
            IMMessage message = MessageBuilder.createTipMessage(getAccount(), getSessionType());
            message.setContent("一条Tip测试消息");

            // 消息配置
            CustomMessageConfig config = new CustomMessageConfig();
            config.enablePush = true; // 是否推送
            message.setConfig(config);

            // 发送
            sendMessage(message);
        }
    }
}
