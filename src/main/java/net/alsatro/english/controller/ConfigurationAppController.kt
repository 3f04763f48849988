/*
 * Runs the startup sequence after settings load and manages the hourly background sync alarm.
 * loadHomeNews first clears the stored favorites and schedules the sunset reminder. Then, unless
 * the settings demand a required update, it hands control to the caller's navigation lambda and
 * starts the favorites, watch and browse loaders and the refresh alarm, and the sunset dialog
 * check runs last either way. The refresh alarm is keyed by request code 2002 on
 * BackgroundSyncAlarmReceiver, so set and cancel must build the same PendingIntent to find each
 * other.
 */
package net.alsatro.english.controller

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.io.IOException
import java.util.Calendar
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.notification.BackgroundSyncAlarmReceiver
import net.alsatro.english.util.InternalStorage
import net.alsatro.english.util.PreferenceHelper
import timber.log.Timber

/**
 * Controller for app startup and the background refresh alarm.
 */
class ConfigurationAppController {

    companion object {

        private val TAG: String = ConfigurationAppController::class.java.simpleName

        /**
         * Starts the required controllers
         * for the News Activity.
         */
        fun loadHomeNews(intentToNews :() -> Unit) {
            try {
                // Writing null replaces the stored favorites object; an IOException is only logged
                // and startup continues.
                InternalStorage.writeObject(AlJazeeraApplication.instance,
                        "APP_USER_FAVORITES_ARTICLE", null)
           } catch (e: IOException) {
                Timber.tag(TAG).e(e)
            }

            var updatePop = AlJazeeraApplication.instance.settingResponse?.data?.updateApp?.updatePop

            // A null configDays still schedules, with AppSunsetController's one-day default.
            AppSunsetController.setSunsetAlarm(updatePop?.configDays)

            // A required update skips navigation and all loaders, leaving the sunset dialog below
            // as the only thing started.
            if (updatePop == null || !updatePop.isRequired) {
                intentToNews()
                FavoritesNewsController.updateOfflineArticles()
                setBackgroundRefreshAlarm()
                WatchController.loadWatchList()
                BrowseController.loadBrowseList()
            }

            AppSunsetController.loadSunsetMessage(true)
        }

        fun setBackgroundRefreshAlarm() {

            val context = AlJazeeraApplication.instance
            val isBackgroundSyncEnable = PreferenceHelper.getBooleanPreference("background-refresh", context)

            if (!isBackgroundSyncEnable) {
                Timber.tag(TAG).d("Background refresh is disabled.")
                return
            }

            val alarmIntent = Intent(context, BackgroundSyncAlarmReceiver::class.java)
            // FLAG_NO_CREATE only looks up an existing PendingIntent, so a non-null result means
            // the alarm was set before and is left untouched rather than restarted.
            val pendingInsBeforeliveIntent = PendingIntent.getBroadcast(context,
                    2002, alarmIntent,
                    PendingIntent.FLAG_NO_CREATE)

            if (pendingInsBeforeliveIntent != null) {
                Timber.tag(TAG).d("before Alarm is already active")
                return
            }

            val pendingInsLiveIntent = PendingIntent.getBroadcast(context,
                    2002, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT)

            // The first trigger is the current time, so with RTC_WAKEUP the sync fires right away
            // and then every hour.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()

            // repeats every hour
            (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.
                setRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.timeInMillis,
                        AlarmManager.INTERVAL_HOUR,
                        pendingInsLiveIntent)

            Timber.tag(TAG).d("Alarm is set")
        }

        fun cancelBackgroundRefreshAlarm() {

            val context = AlJazeeraApplication.instance
            // If the service is unavailable the alarm cancel is skipped but the PendingIntent
            // itself is still cancelled.
            val manager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

            val alarmIntent = Intent(context, BackgroundSyncAlarmReceiver::class.java)
            // cancel matches on request code 2002 and the same intent target. FLAG_UPDATE_CURRENT
            // creates the PendingIntent if none exists; it is cancelled too, so that
            // setBackgroundRefreshAlarm no longer finds it and sets the alarm again.
            val pendingIntent = PendingIntent.getBroadcast(context,
                    2002, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT)

            manager?.cancel(pendingIntent)
            pendingIntent.cancel()
            Timber.tag(TAG).d("Alarm is cancelled")
        }
    }
}
