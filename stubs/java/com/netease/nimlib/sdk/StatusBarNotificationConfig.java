// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK needs NetEase's cloud.
package com.netease.nimlib.sdk;

import android.app.Activity;

/**
 * 通知栏提醒配置. Without an entrance no notification is shown.
 */
public class StatusBarNotificationConfig {
    /** The activity a tap on a new-message notification opens. */
    public Class<? extends Activity> notificationEntrance;
}
