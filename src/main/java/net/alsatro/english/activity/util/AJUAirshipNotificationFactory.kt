/*
 * An Airship notification factory that turns a push message into a big-text notification. It
 * returns null, so no notification is shown, when the alert is missing or empty or the app is in
 * the foreground. newFactory builds an instance and copies the icon, accent colour and channel
 * from the config options onto it.
 */
package net.alsatro.english.activity.util

import android.app.Notification
import android.content.Context

import androidx.core.app.NotificationCompat

import com.urbanairship.AirshipConfigOptions
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.NotificationFactory

class AJUAirshipNotificationFactory(context: Context) :
    NotificationFactory(context) {
    override fun createNotification(message: PushMessage, notificationId: Int): Notification? {
        // This is true both for a null alert (null != false) and for an empty one.
        if (message.alert?.isEmpty() != false) {
            // Don't display empty alerts
            return null
        }
        val airship = UAirship.shared()
        // BigTextStyle lets the expanded notification show the whole alert text, not just one
        // truncated line.
        return if (airship.analytics.isAppInForeground) {
            // Suppress the notification if we're in the foreground
            null
        } else createNotificationBuilder(
            message,
            notificationId,
            NotificationCompat.BigTextStyle().bigText(message.alert)
        )
            .build()
    }

    companion object {
        /**
         * Creates a AJUAirshipNotificationFactory.
         *
         * @param context The context.
         * @param options AirshipOptions for this instance.
         * @return A AJUAirshipNotificationFactory instance.
         */
        fun newFactory(
            context: Context,
            options: AirshipConfigOptions
        ): AJUAirshipNotificationFactory {
            val factory = AJUAirshipNotificationFactory(context)
            // A zero icon id means no icon is configured, so the factory keeps its current small
            // icon.
            if (options.notificationIcon != 0) {
                factory.setSmallIconId(options.notificationIcon)
            }
            // The colour and channel are copied unconditionally, even when they are unset in the
            // options.
            factory.setColor(options.notificationAccentColor)
            factory.setNotificationChannel(options.notificationChannel)
            return factory
        }
    }
}
