package net.alsatro.english.controller

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.alsatro.english.base.AlJazeeraApplication
import kotlin.coroutines.CoroutineContext

object WatchController : CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    /**
     * Loads the watch list and broadcasts the result.
     */
    fun loadWatchList() {
        launch {
            // ArticleController stores the response under "APP_WATCH_ARTICLE" with its date.
            val data = ArticleController.loadWatchList()

            val intent = Intent("user_message")
            // Receivers tell the outcomes apart by "operation"; on failure there is no
            // ERROR_DATA_RESPONSE, so the receiver reads null.
            if (data == null) {
                intent.putExtra("operation", "WATCH_ERROR_FLAG")
            } else {
                intent.putExtra("operation", "REFRESH_WATCH_FLAG")
                intent.putExtra("WATCH_DATA_RESPONSE", data)
            }

            LocalBroadcastManager.getInstance(AlJazeeraApplication.instance).sendBroadcast(intent)
        }
    }
}
