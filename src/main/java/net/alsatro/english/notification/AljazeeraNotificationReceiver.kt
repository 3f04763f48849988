/*
 * Routes local broadcasts to whichever fragments have registered themselves in this singleton's
 * fields, picking the target and the update or failure call from a flag extra. Because it is an
 * object, every caller shares one instance and one set of fragment references, and those
 * references are held until something overwrites or clears them.
 */
package net.alsatro.english.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.alsatro.english.ui.fragment.navigator.BrowseFragment
import net.alsatro.english.ui.fragment.navigator.NewsFragment
import net.alsatro.english.ui.fragment.navigator.watch.WatchFragment
import net.alsatro.english.util.Constants

object AljazeeraNotificationReceiver : BroadcastReceiver() {

    /**
     * A null fragment means broadcasts meant for it are dropped silently by the safe calls below.
     */
    var watchFragment: WatchFragment? = null
    var newsFragment: NewsFragment? = null
    var browserFragment: BrowseFragment? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (Constants.USER_BROADCAST_MESSAGE == intent.action) {
            val intentData = intent.getStringExtra(Constants.USER_BROADCAST_FLAG)
            // A missing flag extra, or a flag with no matching branch, ends the call with no
            // effect.
            if (intentData != null) {
                when (intentData) {
                    Constants.NEWS_ERROR_FLAG ->
                        newsFragment?.onFail(intent.getStringExtra(Constants.ERROR_DATA_RESPONSE))
                    Constants.BROWSE_ERROR_FLAG ->
                        browserFragment?.onFail(intent.getStringExtra(Constants.ERROR_DATA_RESPONSE))
                    Constants.REFRESH_BROWSE_FLAG ->
                        browserFragment?.update(intent.getStringExtra(Constants.BROWSE_DATA_RESPONSE))
                    Constants.REFRESH_WATCH_FLAG ->
                        watchFragment?.update(intent.getStringExtra(Constants.WATCH_DATA_RESPONSE))
                    Constants.WATCH_ERROR_FLAG ->
                        watchFragment?.onFail(intent.getStringExtra(Constants.ERROR_DATA_RESPONSE))
                    // Unregisters the shared instance but leaves the fragment fields set.
                    Constants.USER_INFO.DESTROY ->
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                }
            }
        }
    }
}
