package net.alsatro.english.controller

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import java.util.Calendar
import net.alsatro.english.activity.AppSunsetActivity
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.notification.AppSunsetAlarmReceiver
import net.alsatro.english.util.PreferenceHelper
import timber.log.Timber

object AppSunsetController {

    private val TAG: String = this::class.java.simpleName

    private const val STARTUP_DIALOG_CALL: String = "sunset-dialog-startup-call"
    private const val INTERVAL_DAYS: String = "sunset-dialog-interval-days"

    /**
     * Sets sunset reminder for specific intervals days.
     *
     * @param days interval days for sunset reminder.
     */
    fun setSunsetAlarm(days: Long?) {

        // Rescheduling is skipped only when a stored interval exists, equals days and its alarm is
        // still set. A null days never matches, so it always reschedules with the default.
        if (isSunsetAlarmSet(days)) {
            return
        }

        // A null interval falls back to one day.
        var alarmIntervalDays = 1L

        if (days != null)
            alarmIntervalDays = days

        val context = AlJazeeraApplication.instance
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

        val sunsetIntent = Intent(context, AppSunsetAlarmReceiver::class.java)
        // FLAG_NO_CREATE returns the existing PendingIntent for request code 2003, or null, and
        // never creates one. It is used here only to cancel an earlier sunset alarm.
        var pendingInsSunSunsetIntent = PendingIntent.getBroadcast(context,
                2003, sunsetIntent,
                PendingIntent.FLAG_NO_CREATE)

        if (pendingInsSunSunsetIntent != null) {
            Timber.tag(TAG).d("canceling sunset Alarm")
            alarmManager?.cancel(pendingInsSunSunsetIntent)
        }

        // This reuses request code 2003 and the same intent, so the new alarm keeps the identity
        // that later calls probe and cancel.
        pendingInsSunSunsetIntent = PendingIntent.getBroadcast(context,
                2003, sunsetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        // one day in milliseconds
        val repeatInterval = alarmIntervalDays * 86400000L
        // The first alarm fires one interval from now, not immediately. For example, 3 days gives
        // 259200000 ms for both the first delay and the period. RTC does not wake the device, so a
        // due alarm is delivered at the next wake.
        val calendar = Calendar.getInstance()
        alarmManager?.setRepeating(AlarmManager.RTC,
                calendar.timeInMillis + repeatInterval, repeatInterval, pendingInsSunSunsetIntent)
        Timber.tag(TAG).d("Alarm is set")

        // The interval is stored last so the next call with the same days is treated as already
        // set.
        PreferenceHelper.saveLongPreference(INTERVAL_DAYS, alarmIntervalDays, context)
    }

    /**
     * Checks wheather sunset receiver has been set or not.
     *
     * @param days intervl days for sunset alarm.
     * @return true if alarm is already set else false for not.
     */
    private fun isSunsetAlarmSet(days: Long?): Boolean {

        val context = AlJazeeraApplication.instance
        val appPrefExist = PreferenceHelper.contains(INTERVAL_DAYS, context)

        var daysExist = false

        if (appPrefExist) {

            val existingAlarmDays = PreferenceHelper.getLongPreference(INTERVAL_DAYS, context)

            // A reboot or force-stop clears the alarm and its PendingIntent, so the stored interval
            // counts only while that PendingIntent still exists.
            if (days != null && existingAlarmDays == days && PendingIntent.getBroadcast(context, 2003,
                            Intent(context, AppSunsetAlarmReceiver::class.java), PendingIntent.FLAG_NO_CREATE) != null) {
                daysExist = true
            }
        }

        return daysExist
    }

    /**
     * Shows the update app dialog if the settings contain one.
     * On a startup call a dialog that is not required is shown
     * only if it has not been shown before.
     *
     * @param startupCall is the App loading on startup.
     */
    fun loadSunsetMessage(startupCall: Boolean) {

        // Any failure here is logged and swallowed, so startup continues.
        try {

            val context = AlJazeeraApplication.instance
            val updateApp = AlJazeeraApplication.instance.settingResponse?.data?.updateApp
            val updatePopup = updateApp?.updatePop

            if (startupCall) {

                // A required popup is shown on every startup. An optional one is shown only while
                // STARTUP_DIALOG_CALL is absent. Only its presence is checked, never its value.
                if (updatePopup != null && !updatePopup.isRequired) {

                    val alreadyShown = PreferenceHelper.contains(STARTUP_DIALOG_CALL, context)

                    if (alreadyShown) {
                        return
                    }
                }
            }

            if (updatePopup != null) {

                val intent = Intent(context, AppSunsetActivity::class.java)

                intent.putExtras(bundleOf("type" to updatePopup.type))
                intent.putExtras(bundleOf("date" to updatePopup.expectedDate))
                // NEW_TASK is needed because the context is the application, not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)

                // The flag is also set on non-startup calls, so any earlier display suppresses an
                // optional popup at startup.
                PreferenceHelper.saveBooleanPreference(STARTUP_DIALOG_CALL, true, context)
            }

        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }
}
