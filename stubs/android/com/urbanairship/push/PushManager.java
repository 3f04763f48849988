// Stand-in for the Urban Airship SDK's PushManager (SDK 8/9 API; not served by any registry):
// keeps the channel id, the device tags (in its own preferences, so that they outlive the process
// as the SDK's do), the user-notifications flag and the notification factory, and posts a push's
// notification through that factory.
package com.urbanairship.push;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager {
    /** Returned by {@link #postNotification} when no notification was posted. */
    public static final int NO_NOTIFICATION = -1;

    private final String channelId;
    private final AtomicInteger nextNotificationId = new AtomicInteger(1000);
    private final SharedPreferences store;
    private volatile boolean userNotificationsEnabled;
    private volatile NotificationFactory notificationFactory;

    public PushManager(Context context, String channelId) {
        this.channelId = channelId;
        this.store = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    public String getChannelId() {
        return channelId;
    }

    public synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(store.getStringSet("tags", Collections.emptySet())));
    }

    public synchronized void setTags(Set<String> newTags) {
        Set<String> tags = new LinkedHashSet<>();
        if (newTags != null) {
            for (String tag : newTags) {
                if (tag != null && !tag.trim().isEmpty()) {
                    tags.add(tag.trim());
                }
            }
        }
        store.edit().putStringSet("tags", tags).apply();
    }

    public boolean isUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public NotificationFactory getNotificationFactory() {
        return notificationFactory;
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    /**
     * Builds the push's notification with the factory and posts it. Returns its id, or
     * {@link #NO_NOTIFICATION} when user notifications are off, there is no factory, or the
     * factory declines (returns null).
     */
    public int postNotification(Context context, PushMessage message) {
        NotificationFactory factory = notificationFactory;
        if (!userNotificationsEnabled || factory == null) {
            return NO_NOTIFICATION;
        }
        int id = nextNotificationId.getAndIncrement();
        Notification notification = factory.createNotification(message, id);
        if (notification == null) {
            return NO_NOTIFICATION;
        }
        NotificationManagerCompat.from(context).notify(id, notification);
        return id;
    }
}
