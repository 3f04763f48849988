package net.alsatro.english.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import net.alsatro.english.controller.AppSunsetController

import timber.log.Timber

/**
 * Target of the repeating sunset alarm set by AppSunsetController.
 */
class AppSunsetAlarmReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = AppSunsetAlarmReceiver::class.java.simpleName
    }

    /**
     * Not a startup call, so an update popup in the settings is shown every time the alarm fires.
     */
    override fun onReceive(context: Context, intent: Intent) {
        Timber.tag(TAG).d("onReceive: sunset alarm")
        AppSunsetController.loadSunsetMessage(false)
    }
}
