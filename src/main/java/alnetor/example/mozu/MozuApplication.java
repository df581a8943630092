package alnetor.example.mozu;

import com.example.mainlibrary.BaseApplication;
import com.netease.nimlib.sdk.NIMClient;

import alnetor.example.mozu.activity.ChatNoticeActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.session.SessionHelper;

/**
 * 应用入口: screen size, the stored context for the preferences, IM and the chat screen's parts.
 */
public class MozuApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        MyGlobal.screenWidth = getResources().getDisplayMetrics().widthPixels;
        MyGlobal.screenHeight = getResources().getDisplayMetrics().heightPixels;
        DemoCache.setContext(this);
        // 通知栏点击进入聊天
        DemoCache.getNotificationConfig().notificationEntrance = ChatNoticeActivity.class;
        NIMClient.init(this);
        SessionHelper.init();
    }
}
