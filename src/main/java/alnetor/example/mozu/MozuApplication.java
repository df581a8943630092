/*
 * Sets up process-wide state at start: it puts the screen size into MyGlobal and the application
 * context into DemoCache. It then points the notification entrance at the chat screen, starts the
 * IM client and the session helpers, and finally starts a location request whose callback fills
 * MyGlobal.city. Other screens read the city and the screen size from MyGlobal afterwards.
 */
package alnetor.example.mozu;

import com.amap.api.location.AMapLocation;
import com.example.mainlibrary.BaseApplication;
import com.netease.nimlib.sdk.NIMClient;

import alnetor.example.mozu.activity.ChatNoticeActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.session.SessionHelper;
import alnetor.example.mozu.tool.LocationTool;

/**
 * 应用入口: screen size, the current city (sent with comments), the stored context for the preferences, IM
 * and the chat screen's parts.
 */
public class MozuApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        MyGlobal.screenWidth = getResources().getDisplayMetrics().widthPixels;
        MyGlobal.screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Preferences.getSharedPreferences dereferences this stored context, so it has to be set
        // before any preference is read or written.
        DemoCache.setContext(this);
        // 通知栏点击进入聊天
        DemoCache.getNotificationConfig().notificationEntrance = ChatNoticeActivity.class;
        NIMClient.init(this);
        SessionHelper.init();
        new LocationTool(this).setBackCall(new LocationTool.locationBackCall() {
            @Override
            public void locationBackCall(AMapLocation aMapLocation) {
                // Only error code 0 counts as a fix. On a null or failed result MyGlobal.city
                // keeps its previous value, which may still be empty, and CityListFragment then
                // shows 全国.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0)
                    MyGlobal.city = aMapLocation.getCity();
            }
        });
    }
}
