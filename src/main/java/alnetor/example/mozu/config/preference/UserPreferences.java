package alnetor.example.mozu.config.preference;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 消息提醒设置。The toggle is kept in SharedPreferences; the status bar config is an SDK object
 * and lives for the process.
 */
public class UserPreferences {
    private static final String KEY_SB_NOTIFY_TOGGLE = "sb_notify_toggle";
    private static StatusBarNotificationConfig statusConfig;

    public static boolean getNotificationToggle() {
        return Preferences.getSharedPreferences().getBoolean(KEY_SB_NOTIFY_TOGGLE, true);
    }

    public static StatusBarNotificationConfig getStatusConfig() {
        return statusConfig;
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        statusConfig = config;
    }
}
