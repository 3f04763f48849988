/*
 * Refreshes the cached home feed in the background and reports the outcome with one event on the
 * default EventBus. loadNews returns at once, and the work runs in a coroutine on the IO
 * dispatcher. Subscribers get the event on that background thread unless their ThreadMode moves
 * it.
 */
package net.alsatro.english.controller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.alsatro.english.api.AJApiService
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.util.PreferenceHelper
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

object HomeNewsController : CoroutineScope {

    private val TAG: String = HomeNewsController::class.java.simpleName

    /**
     * The context has no Job, so launched coroutines have no parent that could cancel them, and
     * each loadNews call starts an independent one.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    /**
     * Loads the home feed into "APP_NEWS_ARTICLE" and posts OnSuccess when it changed,
     * OnSameDataLoaded when it equals the stored feed, or Fail when the request failed.
     */
    fun loadNews() {
        launch {
            val event: Any = try {
                val response = AJApiService.loadNewsFeed()
                val application = AlJazeeraApplication.instance
                // The response and the stored feed are compared as whole strings. When they are
                // equal, both preferences are left untouched.
                if (response == PreferenceHelper.getStringPreference("APP_NEWS_ARTICLE", application)) {
                    UIEvent.OnSameDataLoaded()
                } else {
                    PreferenceHelper.saveStringPreference("APP_NEWS_ARTICLE", response, application)
                    // This flag is only ever set to true here, and never cleared.
                    PreferenceHelper.saveBooleanPreference("APP_HOME_UPDATE", true, application)
                    UIEvent.OnSuccess()
                }
            } catch (ex: Exception) {
                Timber.tag(TAG).e(ex)
                UIEvent.Fail()
            }
            // The post sits after the try/catch, so exactly one event goes out per call, whatever
            // the outcome.
            EventBus.getDefault().post(event)
        }
    }
}
