/*
 * Loads the browse list on a background coroutine and reports the outcome to in-process listeners
 * as a local broadcast on the "user_message" action. The "operation" extra tells receivers whether
 * to read an error or the browse data.
 */
package net.alsatro.english.controller

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.alsatro.english.base.AlJazeeraApplication
import kotlin.coroutines.CoroutineContext

object BrowseController : CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    /**
     * Loads the browse list and broadcasts the result.
     */
    fun loadBrowseList() {
        
            launch {

                // Runs on Dispatchers.Default; a null result selects the error branch.
                val data = ArticleController.loadBrowseList()
                
                var intent: Intent? = null
                if (data == null) {
                    intent = Intent("user_message")
                    intent.putExtra("operation",
                            "BROWSE_ERROR_FLAG")
                    // data is always null here, so this extra carries null; the cast picks the
                    // String overload of putExtra.
                    intent.putExtra("ERROR_DATA_RESPONSE", data as String?)
                } else {
                    intent = Intent("user_message")
                    intent.putExtra("operation",
                            "REFRESH_BROWSE_FLAG")
                    intent.putExtra("BROWSE_DATA_RESPONSE", data)
                }
                
                LocalBroadcastManager.getInstance(AlJazeeraApplication.instance).sendBroadcast(intent)
            }
        }

}
