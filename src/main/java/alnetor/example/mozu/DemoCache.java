package alnetor.example.mozu;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The application context and the logged-in IM account. The Application calls setContext once at
 * start; Preferences and UserPreferences read their SharedPreferences through it.
 */
public class DemoCache {
    private static Context context;
    private static String account;
    private static StatusBarNotificationConfig notificationConfig;

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    /**
     * 默认的通知栏提醒配置，首次登录时存入 UserPreferences。
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        if (notificationConfig == null)
            notificationConfig = new StatusBarNotificationConfig();
        return notificationConfig;
    }
}
