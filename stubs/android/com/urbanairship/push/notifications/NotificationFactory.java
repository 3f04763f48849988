// Stand-in for the Urban Airship SDK's NotificationFactory (SDK 8/9 API; not served by any
// registry): builds a push's system notification (title, alert, icon, colour, channel). Tapping
// it or swiping it away sends AirshipReceiver.ACTION_NOTIFICATION_OPENED / _DISMISSED to this
// package, carrying the push bundle and the notification id.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

public class NotificationFactory {
    /** The channel used when none is set. */
    public static final String DEFAULT_NOTIFICATION_CHANNEL = "com.urbanairship.default";

    private final Context context;
    private int smallIconId;
    private int color = NotificationCompat.COLOR_DEFAULT;
    private String notificationChannel;

    public NotificationFactory(Context context) {
        this.context = context;
        int appIcon = context.getApplicationInfo().icon;
        this.smallIconId = appIcon != 0 ? appIcon : android.R.drawable.ic_dialog_info;
    }

    public Context getContext() {
        return context;
    }

    public int getSmallIconId() {
        return smallIconId;
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getNotificationChannel() {
        return notificationChannel;
    }

    public void setNotificationChannel(String channel) {
        this.notificationChannel = channel;
    }

    /** The notification for a push, or null to show none. */
    public Notification createNotification(PushMessage message, int notificationId) {
        return createNotificationBuilder(message, notificationId, null).build();
    }

    public NotificationCompat.Builder createNotificationBuilder(PushMessage message, int notificationId,
                                                                NotificationCompat.Style style) {
        String title = message.getTitle();
        if (title == null || title.isEmpty()) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                notificationChannel != null ? notificationChannel : DEFAULT_NOTIFICATION_CHANNEL)
                .setContentTitle(title)
                .setContentText(message.getAlert())
                .setSmallIcon(smallIconId)
                .setColor(color)
                .setAutoCancel(true)
                .setContentIntent(receiverIntent(AirshipReceiver.ACTION_NOTIFICATION_OPENED, message, notificationId))
                .setDeleteIntent(receiverIntent(AirshipReceiver.ACTION_NOTIFICATION_DISMISSED, message, notificationId));
        if (style != null) {
            builder.setStyle(style);
        }
        return builder;
    }

    private PendingIntent receiverIntent(String action, PushMessage message, int notificationId) {
        Intent intent = new Intent(action)
                .setPackage(context.getPackageName())
                .putExtras(message.getPushBundle())
                .putExtra(AirshipReceiver.EXTRA_NOTIFICATION_ID, notificationId);
        // The request code keeps each notification's open and dismiss intents apart.
        int requestCode = notificationId * 2 + (AirshipReceiver.ACTION_NOTIFICATION_OPENED.equals(action) ? 0 : 1);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
