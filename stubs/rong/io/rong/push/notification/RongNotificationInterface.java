/*
 * Stand-in for RongCloud Push's RongNotificationInterface: shows a push notification (channel
 * "rc_notification_id", id = hash of the target id). Tapping it broadcasts
 * PushMessageReceiver.ACTION_MESSAGE_CLICKED with the message (push type RONG) to the app's package.
 */
package io.rong.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.rong.push.PushType;

public class RongNotificationInterface {

    private static final String CHANNEL_ID = "rc_notification_id";

    public static void sendNotification(Context context, PushNotificationMessage message, int left) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = message.getTargetId() != null ? message.getTargetId().hashCode() : 0;
        Intent click = new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
                .putExtra(PushMessageReceiver.EXTRA_PUSH_TYPE, PushType.RONG.name());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        builder.setSmallIcon(icon)
                .setContentTitle(message.getTargetUserName())
                .setContentText(message.getPushContent())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }
}
