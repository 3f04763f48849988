package net.alsatro.english.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.alsatro.english.ui.fragment.navigator.BrowseFragment
import net.alsatro.english.ui.fragment.navigator.NewsFragment
import net.alsatro.english.ui.fragment.navigator.watch.WatchFragment

/**
 * A single shared receiver. Fragments register themselves through these fields, and messages for
 * an unset fragment are dropped.
 */
object AljazeeraNotificationReceiver : BroadcastReceiver() {

    var watchFragment: WatchFragment? = null
    var newsFragment: NewsFragment? = null
    var browserFragment: BrowseFragment? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Only "user_message" broadcasts are handled. Intents with no "operation" extra or an
        // unlisted operation are ignored.
        if ("user_message" == intent.action) {
            val intentData = intent.getStringExtra("operation")
            if (intentData != null) {
                when (intentData) {
                    "NEWS_ERROR_FLAG" ->
                        newsFragment?.onFail(intent.getStringExtra("ERROR_DATA_RESPONSE"))
                    "BROWSE_ERROR_FLAG" ->
                        browserFragment?.onFail(intent.getStringExtra("ERROR_DATA_RESPONSE"))
                    "REFRESH_BROWSE_FLAG" ->
                        browserFragment?.update(intent.getStringExtra("BROWSE_DATA_RESPONSE"))
                    "REFRESH_WATCH_FLAG" ->
                        watchFragment?.update(intent.getStringExtra("WATCH_DATA_RESPONSE"))
                    "WATCH_ERROR_FLAG" ->
                        watchFragment?.onFail(intent.getStringExtra("ERROR_DATA_RESPONSE"))
                    "destroy" ->
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                }
            }
        }
    }
}
