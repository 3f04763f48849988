package net.alsatro.english.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import net.alsatro.english.controller.BrowseController
import net.alsatro.english.controller.HomeNewsController
import net.alsatro.english.controller.WatchController

import timber.log.Timber

/**
 * Target of the hourly background refresh alarm set by ConfigurationAppController.
 */
class BackgroundSyncAlarmReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = BackgroundSyncAlarmReceiver::class.java.simpleName
    }

    /**
     * Reloads the home feed and the watch and browse lists the app prefetches at start into their
     * caches; open screens are told through the controllers' events and broadcasts.
     */
    override fun onReceive(context: Context, intent: Intent) {
        Timber.tag(TAG).d("onReceive: background refresh")
        HomeNewsController.loadNews()
        WatchController.loadWatchList()
        BrowseController.loadBrowseList()
    }
}
