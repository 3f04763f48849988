/*
 * Logs a search click event, then opens the search screen with the given text, which may be null,
 * as an extra.
 */
package net.alsatro.english.controller

import android.content.Intent
import net.alsatro.english.activity.SearchActivity
import net.alsatro.english.base.AlJazeeraApplication
import timber.log.Timber

object SearchController {
    private val TAG = SearchController::class.java.simpleName
    fun sendToSearch(text: String?) {
        AnalyticsController.trackerEvent("OnClick_Search")
        Timber.tag(TAG).d("sendToSearch: $text")
        val context = AlJazeeraApplication.instance
        val intent = Intent(context, SearchActivity::class.java)
        intent.putExtra("SEARCH_NAME", text)
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
