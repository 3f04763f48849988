/*
 * Sends app analytics to two backends. Chartbeat view and engagement calls are launched on the IO
 * dispatcher, and their exceptions are only logged. Firebase events are built as Bundles and go
 * through logFirebaseEvent, which appends device class and connectivity before logging. The
 * singleton keeps one piece of shared state: the NavigationTracker last passed to
 * setNavigationItem. Later events read it as their "from" source and fall back to fixed labels
 * until it is first set. For an event's from fields to name a screen, setNavigationItem must
 * already have been called for that screen.
 */
package net.alsatro.english.controller

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.chartbeat.androidsdk.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.model.ArticleDataEvent
import net.alsatro.english.model.NavigationTracker
import net.alsatro.english.util.Utils
import org.json.JSONObject
import timber.log.Timber

/**
 * The coroutine context is only Dispatchers.IO with no Job, so launched work has no parent and
 * nothing here cancels it. Because IO is a thread pool, separate launches may reach Tracker in a
 * different order than they were called.
 */
object AnalyticsController : CoroutineScope {
    private val TAG = AnalyticsController::class.java.simpleName
    const val EVENT_ARTICLE_VIEW = "articleView"
    private const val EVENT_NAVIGATE = "screen_navigate"
    private const val EVENT_AUDIO_PLAYBACKS = "audioPlaybacks"
    private const val EVENT_VIDEO_PLAYBACK = "videoPlaybacks"
    private const val EVENT_VIDEO_SESSION = "videoSession"
    private const val EVENT_AUDIO_SESSION = "audioSession"
    private const val EVENT_ARTICLE = "article"
    private const val EVENT_APP_FEATURE = "appFeatures"
    const val EVENT_TAB_VIEW_TOPSTORIES = "TOP_STORIES"
    const val APP_FEATURE_ON_CLICK_PRIVACY = "Click ShowPrivacy Privacy Screen"
    const val APP_FEATURE_ON_CLICK_AGREE = "Click Agree Privacy Screen"

    /**
     * Null until the first setNavigationItem call, which is its only writer. recordVideoPlayback,
     * recordArticleOpened and recordFeatureAccess read it for their fromID and fromTitle fields.
     */
    var currentNavigationItem: NavigationTracker? = null
        private set

    /**
     * Passed to every launch so that a Chartbeat exception is written to the log instead of
     * reaching the thread's uncaught-exception handler.
     */
    private val handler = CoroutineExceptionHandler { _, exception ->
        Timber.tag(TAG).e(exception)
    }
    override val coroutineContext: CoroutineDispatcher
        get() = Dispatchers.IO
    /**
     * Computed once when the object is first initialised. Every Firebase event then carries this
     * value for the life of the process.
     */
    private var DEVICE_CLASS = "phone"
    init {
        if (ScreenController.isTablet()) DEVICE_CLASS = "tablet"
    }

    /**
     * Authors and sections are reset to empty before tracking, so values set by an earlier
     * trackerArticleView are not attached to this plain view. The returned Job is not awaited by
     * this method.
     */
    fun trackerView(context: Context?, id: String, title: String) = launch(handler) {
        Tracker.setAuthors("")
        Tracker.setSections("")
        Tracker.trackView(context, id, title)
        Timber.tag(TAG).d("Chartbeat: trackView ID: $id --- title: $title")
    }

    /**
     * Runs asynchronously like trackerView. If both are called back to back for the same id, the
     * Tracker calls are not guaranteed to arrive in call order.
     */
    fun userLeftView(id: String) = launch(handler) {
        Tracker.userLeftView(id)
        Timber.tag(TAG).d("Chartbeat: userLeftView ID: $id")
    }

    fun userTyped() = launch(handler) {
        Tracker.userTyped()
        Timber.tag(TAG).d("Chartbeat: userTyped: ")
    }

    fun userInteracted() = launch(handler) {
        Tracker.userInteracted()
        Timber.tag(TAG).d("Chartbeat: userInteracted: ")
    }

    /**
     * Sections and the view are always set, but setAuthors runs only when the event has a non-null
     * author.
     */
    fun trackerArticleView(context: Context, event: ArticleDataEvent) = launch(handler) {
        event.author?.let {
            Tracker.setAuthors(it)
        }
        Tracker.setSections(event.section)
        Tracker.trackView(context, event.viewId, event.title)
        Timber.tag(TAG).d("Chartbeat: trackerArticleView ID: ${event.viewId} --- title: ${event.title}")
    }


    /**
     * Logs straight to Firebase with no parameters, on the caller's thread. It bypasses
     * logFirebaseEvent, so device_class and connectivity are not added and exceptions are not
     * caught here.
     */
    fun trackerEvent(event: String) {
        FirebaseAnalytics.getInstance(AlJazeeraApplication.getInstance()).logEvent(event, null)
    }


    /**
     * With no navigation item yet, both from fields read "Notification". A fresh random session ID
     * is made on every call and the duration is always "N/A". A null videoDataObject leaves the to
     * and url values null in the bundle.
     */
    fun recordVideoPlayback(videoDataObject: JSONObject?) {
        val itemID = currentNavigationItem?.itemID ?: "Notification"
        val fromTitle = currentNavigationItem?.itemTitle ?: "Notification"
        logFirebaseEvent(
            EVENT_VIDEO_PLAYBACK, bundleOf(
                "fromID" to itemID,
                "fromTitle" to fromTitle,
                "toID" to videoDataObject?.optString("videoId"),
                "toTitle" to videoDataObject?.optString("caption"),
                "videoSessionID" to UUID.randomUUID().toString(),
                "videoUrl" to videoDataObject?.optString("url"),
                "videoDuration" to "N/A"
            )
        )
    }

    /**
     * Reads article.guid and article.header.caption. The caption becomes "" when the header exists
     * but lacks it, and null when there is no header.
     */
    fun recordArticleOpened(articleData: JSONObject?, type: String?) {
        val itemID = currentNavigationItem?.itemID ?: "Notification"
        val fromTitle = currentNavigationItem?.itemTitle ?: "Notification"
        val article = articleData?.optJSONObject("article")
        val header = article?.optJSONObject("header")
        logFirebaseEvent(
            EVENT_ARTICLE, bundleOf(
                "fromID" to itemID,
                "fromTitle" to fromTitle,
                "toID" to article?.optString("guid"),
                "type" to type,
                "toTitle" to header?.optString("caption", "")
            )
        )

    }

    /**
     * The title comes from the "#cdata-section" key of the title object. The percentage is rounded
     * to two places, half-even, on the exact binary value of the double: 0.125 becomes "0.12" and
     * 87.5 becomes "87.50".
     */
    fun recordArticleScrollPercentage(type: String?, percentage: Double, articleData: JSONObject?) {
        val article = articleData?.optJSONObject("article")
        val articleTitle =
            article?.optJSONObject("title")?.optString("#cdata-section")
        val bundle = bundleOf(
            "type" to type,
            "articleID" to article?.optString("guid"),
            "article_section" to article?.optString("section"),
            "articleTitle" to articleTitle,
            "viewedPercentage" to BigDecimal(percentage).setScale(2, RoundingMode.HALF_EVEN)
                .toString()
        )
        // Each keyword list is joined with commas and passed through
        // Utils.limitScreenNameForFirebase. A missing array omits its key, while an empty array
        // stores the result for "".
        val keywords = article?.optJSONObject("keywords")
        val places = keywords?.optJSONArray("places")
        places?.let {
            val data = (0 until it.length()).map { i ->
                it.optString(i)
            }.joinToString(",")
            bundle.putString("article_places", Utils.limitScreenNameForFirebase(data))
        }
        // People entries are objects whose "name" is used. A non-object entry yields null, which
        // joinToString writes as "null", so [{"name":"A"}, 5] gives "A,null".
        val people = keywords?.optJSONArray("people")
        people?.let {
            val data = (0 until it.length()).map { i ->
                it.optJSONObject(i)?.optString("name")
            }.joinToString(",")
            bundle.putString("article_people", Utils.limitScreenNameForFirebase(data))
        }
        // otherTopics sits on the article itself, not under keywords, but is joined the same way
        // as people.
        val otherTopics = article?.optJSONArray("otherTopics")
        otherTopics?.let {
            val data = (0 until it.length()).map { i ->
                it.optJSONObject(i)?.optString("name")
            }.joinToString(",")
            bundle.putString("article_topics", Utils.limitScreenNameForFirebase(data))
        }
        logFirebaseEvent(
            EVENT_ARTICLE_VIEW, bundle
        )

    }

    /**
     * A null activity skips the Firebase call, yet the debug line is still logged. Any exception
     * from getInstance or setCurrentScreen is caught and logged.
     */
    fun recordScreenName(activity: Activity?, screenName: String?, screenClass: String?) {
        try {
            activity?.let {
                FirebaseAnalytics.getInstance(it).setCurrentScreen(it, screenName, screenClass)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
        Timber.tag(TAG).d("logFirebaseEvent: recordScreenName: $screenName")
    }


    /**
     * String interpolation writes a missing title or guid as "null", so a title-less article with
     * guid "abc" is recorded as "null-abc" with class "ARTICLE".
     */
    fun recordArticleScreenName(activity: Activity?, articleData: JSONObject?) {
        val article = articleData?.optJSONObject("article")
        val guid = article?.optString("guid")
        val articleTitle =
            article?.optJSONObject("title")?.optString("#cdata-section")
        recordScreenName(activity, "$articleTitle-$guid", "ARTICLE")
    }

    /**
     * This method changes the caller's bundle in place, overwriting any device_class or
     * connectivity key the caller already set. All failures, including in the connectivity check,
     * are caught and logged, so nothing is thrown back to callers.
     */
    fun logFirebaseEvent(eventName: String, bundle: Bundle) {
        try {
            bundle.putString("device_class", DEVICE_CLASS)
            bundle.putString(
                "connectivity",
                if (AlJazeeraApplication.getInstance().isConnectedToInternet) "online" else "offline"
            )
            FirebaseAnalytics.getInstance(AlJazeeraApplication.getInstance())
                .logEvent(eventName, bundle)
            Timber.tag(TAG).d("logFirebaseEvent: eventName: $eventName")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }

    /**
     * The "distribution" key carries the caller's value, as it also does in logBasicEvent,
     * logErrorEvent, logSearchEvent and logSwipeEvent.
     */
    fun logArticleEvent(
        eventName: String,
        value: String?,
        isCollection: Boolean,
        guid: String?,
        title: String?
    ) {
        logFirebaseEvent(
            eventName, bundleOf(
                "distribution" to value,
                "guid" to guid,
                "title" to title,
                "is_collection" to isCollection
            )
        )
    }

    fun logBasicEvent(eventName: String, value: String) {
        logFirebaseEvent(
            eventName, bundleOf(
                "distribution" to value
            )
        )
    }

    /**
     * The video id is stored under the "guid" key, the same key article helpers use for article
     * ids.
     */
    fun logErrorEvent(
        eventName: String,
        value: String?,
        errorCode: String?,
        videoId: String?,
        message: String?
    ) {
        logFirebaseEvent(
            eventName, bundleOf(
                "distribution" to value,
                "error_code" to errorCode,
                "guid" to videoId,
                "error_message" to message
            )
        )
    }

    /**
     * The event name is always "event_browse", with distribution fixed to "search".
     */
    fun logSearchEvent(searchText: String) {
        logFirebaseEvent(
            "event_browse", bundleOf(
                "search_text" to searchText,
                "distribution" to "search"
            )
        )
    }

    /**
     * source and sourceId are stored as fromTitle and fromID, the key names the navigation-based
     * events use.
     */
    fun logVideoEvent(
        eventName: String,
        articleGuid: String?,
        articleTitle: String?,
        videoId: String?,
        videoTitle: String?,
        source: String?,
        sourceId: String?
    ) {
        logFirebaseEvent(
            eventName, bundleOf(
                "guid" to articleGuid,
                "title" to articleTitle,
                "fromTitle" to source,
                "fromID" to sourceId,
                "video_id" to videoId,
                "video_title" to videoTitle
            )
        )
        Timber.tag(TAG)
            .d("logVideoEvent: $eventName guid: $articleGuid title: $articleTitle videoID: $videoId videoTitle: $videoTitle fromID: $sourceId fromTitle: $source")
    }

    /**
     * eventName must not be null. The !! throws before logFirebaseEvent's try block, so that
     * exception reaches the caller. The title is shortened through
     * Utils.limitScreenNameForFirebase only when present.
     */
    fun logSwipeEvent(
        eventName: String?,
        value: String?,
        articleGuid: String?,
        articleTitle: String?
    ) {
        val bundle = bundleOf(
            "guid" to articleGuid,
            "title" to articleTitle?.let { Utils.limitScreenNameForFirebase(it) },
            "distribution" to value
        )
        logFirebaseEvent(
            eventName!!, bundle
        )

    }

    /**
     * The caller supplies the session ID and duration here, and all arguments are non-null
     * Strings.
     */
    fun trackAudioPlayBack(
        fromId: String,
        fromTitle: String,
        toID: String,
        toTitle: String,
        audioSessionID: String,
        audioUrl: String,
        audioDuration: String,
        refData: String
    ) {
        logFirebaseEvent(
            EVENT_AUDIO_PLAYBACKS, bundleOf(
                "fromID" to fromId,
                "fromTitle" to fromTitle,
                "toID" to toID,
                "toTitle" to toTitle,
                "audioSessionID" to audioSessionID,
                "audioUrl" to audioUrl,
                "audioDuration" to audioDuration,
                "refData" to refData

            )
        )
    }

    /**
     * The duration argument is logged as "playbackDuration", not "audioDuration".
     */
    fun trackAudioSession(
        audioId: String,
        audioTitle: String,
        audioUrl: String,
        audioSessionID: String,
        audioDuration: String,
        type: String
    ) {
        logFirebaseEvent(
            EVENT_AUDIO_SESSION, bundleOf(
                "audioID" to audioId,
                "audioTitle" to audioTitle,
                "audioSessionID" to audioSessionID,
                "audioUrl" to audioUrl,
                "playbackDuration" to audioDuration,
                "type" to type

            )
        )
    }

    /**
     * Uses the same event name as recordVideoPlayback but takes every field from the caller and
     * adds refData.
     */
    fun trackVideoPlayBack(
        fromId: String,
        fromTitle: String,
        toID: String,
        toTitle: String,
        videoSessionID: String,
        videoUrl: String,
        videoDuration: String,
        refData: String
    ) {
        logFirebaseEvent(
            EVENT_VIDEO_PLAYBACK, bundleOf(
                "fromID" to fromId,
                "fromTitle" to fromTitle,
                "toID" to toID,
                "toTitle" to toTitle,
                "videoSessionID" to videoSessionID,
                "videoUrl" to videoUrl,
                "videoDuration" to videoDuration,
                "refData" to refData
            )
        )
    }

    /**
     * Both the played time ("playbackDuration") and the full length ("videoDuration") are sent.
     */
    fun trackVideoSession(
        videoId: String,
        videoTitle: String,
        videoUrl: String,
        videoSessionID: String,
        videoPlaybackDuration: String,
        videoDuration: String,
        type: String
    ) {
        logFirebaseEvent(
            EVENT_VIDEO_SESSION, bundleOf(
                "videoID" to videoId,
                "videoTitle" to videoTitle,
                "videoSessionID" to videoSessionID,
                "videoUrl" to videoUrl,
                "playbackDuration" to videoPlaybackDuration,
                "videoDuration" to videoDuration,
                "type" to type
            )
        )
    }

    /**
     * Before any navigation item exists, the fallbacks are "00000" and "Startup", unlike the
     * "Notification" fallback in the video and article events. A null searchTerm is sent as "N/A".
     */
    fun recordFeatureAccess(feature: String?, searchTerm: String?) {
        val itemID = currentNavigationItem?.itemID ?: "00000"
        val itemTitle = currentNavigationItem?.itemTitle ?: "Startup"

        logFirebaseEvent(
            EVENT_APP_FEATURE, bundleOf(
                "type" to feature,
                "fromID" to itemID,
                "fromTitle" to itemTitle,
                "searchTerm" to (searchTerm ?: "N/A")
            )
        )
    }

    /**
     * The navigation event is logged before the tracker is stored, so its previous-screen fields
     * come from the tracker passed in, not from the stored item.
     */
    fun setNavigationItem(navigationTracker: NavigationTracker) {
        val scrollPercentage: BigDecimal? = navigationTracker.scrollPercentage?.let {
            BigDecimal(
                it
            ).setScale(2, RoundingMode.HALF_EVEN)
        }
        // "$scrollPercentage" turns a missing percentage into the text "null"; 0.125 is sent as
        // "0.12".
        logFirebaseEvent(
            EVENT_NAVIGATE, bundleOf(
                "previousScreenId" to navigationTracker.previousScreenID,
                "previousScreen" to navigationTracker.previousScreenTitle,
                "currentScreenId" to navigationTracker.itemID,
                "timeSpent" to navigationTracker.timeSpent,
                "scrollPercentage" to "$scrollPercentage",
                "currentScreen" to navigationTracker.itemTitle
            )
        )

        Timber.tag(TAG)
            .d("$TAG setNavigationItem previousScreenId: ${navigationTracker.previousScreenID}  --- previousScreen: ${navigationTracker.previousScreenTitle}  ---  currentScreenId: ${navigationTracker.itemID}  --- currentScreen: ${navigationTracker.itemTitle}  --- timeSpent: ${navigationTracker.timeSpent} seconds  --- scroll: ${navigationTracker.scrollPercentage}")
        // Stored last, so only events fired after this call use the new screen as their from
        // source.
        currentNavigationItem = navigationTracker
    }
}
