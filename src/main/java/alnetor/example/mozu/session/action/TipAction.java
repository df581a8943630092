/*
 * Chat panel action that sends a fixed-text tip message with push enabled to the current session
 * on every click, with no prompt or request before the send.
 */
package alnetor.example.mozu.session.action;

import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import alnetor.example.mozu.R;

public class TipAction extends BaseAction {

    public TipAction() {
        super(R.mipmap.ic_launcher, R.string.tip);
    }

    @Override
    public void onClick() {
        // 构造tip消息
        IMMessage message = MessageBuilder.createTipMessage(getAccount(), getSessionType());
        // The text is fixed, so every click posts the same tip.
        message.setContent("一条Tip测试消息");

        // 消息配置
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = true; // 是否推送
        message.setConfig(config);

        // 发送
        sendMessage(message);
    }
}
