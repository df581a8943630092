// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK needs NetEase's cloud to log in
// and carry messages. This one keeps every account's messages in memory for the whole process.
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;

public class NIMClient {
    private static final String CHANNEL = "nim_message";
    private static Context context;
    private static boolean notification;
    private static StatusBarNotificationConfig notificationConfig;

    /**
     * Called once by the Application's onCreate.
     */
    public static void init(Context context) {
        NIMClient.context = context.getApplicationContext();
    }

    /**
     * The services keep their state in static fields, so a fresh instance serves as well as one kept.
     */
    public static <T> T getService(Class<T> clazz) {
        try {
            return clazz.getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
    }

    public static void toggleNotification(boolean on) {
        notification = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }

    /**
     * Stand-in internal, called by MsgService: shows a status-bar notification for a message received
     * by the logged-in account. A tap opens the configured entrance with the message in the extra
     * "com.netease.nim.EXTRA.NOTIFY_CONTENT" (an ArrayList of one IMMessage).
     */
    public static void notifyMessage(IMMessage message, String text) {
        if (!notification || context == null || notificationConfig == null
                || notificationConfig.notificationEntrance == null) {
            return;
        }
        ArrayList<IMMessage> messages = new ArrayList<IMMessage>();
        messages.add(message);
        Intent intent = new Intent(context, notificationConfig.notificationEntrance);
        intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getFromAccount())
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true);
        // 每个会话一条通知
        manager.notify(message.getSessionId().hashCode(), builder.build());
    }
}
