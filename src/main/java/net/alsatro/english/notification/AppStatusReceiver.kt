/*
 * On receipt, it resets three stored preference flags and then cancels any existing pending
 * service intent aimed at the EventService class in this package, including its alarm.
 */
package net.alsatro.english.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import net.alsatro.english.util.PreferenceHelper

import timber.log.Timber

class AppStatusReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = AppStatusReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        Timber.tag(TAG).d("onReceive: app has been updated")
        PreferenceHelper.saveBooleanPreference("USER_ONBOARD", true, context)
        PreferenceHelper.saveBooleanPreference("APP_SETTING_STATUS_EXPIRED", true, context)
        PreferenceHelper.saveBooleanPreference("UPDATE_POPUP", false, context)
        // The preferences are already saved, so a failure here only skips the cancel and is
        // logged.
        try {
            val eventServiceIntent = Intent()
                    .setClassName(context.packageName, "com.urbanairship.analytics.EventService")
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
            // created just to be cancelled.
            val pendingIntent = PendingIntent.getService(context, 0, eventServiceIntent, PendingIntent.FLAG_NO_CREATE)
            if (pendingIntent != null) {
                ( context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.cancel(pendingIntent)
                pendingIntent.cancel()
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }

    }
}
