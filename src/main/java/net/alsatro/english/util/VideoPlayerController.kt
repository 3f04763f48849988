/*
 * Wraps a Brightcove video view so that a video can be resolved either from the Brightcove catalog
 * by id or directly from a URL, with Google IMA ads requested from a per-video ad tag. setupPlayer
 * is the entry point. It checks its input, ignores a repeat of the same id, URL and ad tag, and
 * registers the IMA plugin and event handlers. It then hands the resolved Video to the
 * OnVideoHandled delegate, which does the actual playback. Player and ad events go to
 * AnalyticsController with the article and source screen. Ad completion is stored in preferences
 * for each video, so once a video's ads finish, later setups skip its ads.
 */
package net.alsatro.english.util

import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveVideoView
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.interfaces.OnVideoHandled
import net.alsatro.english.repository.PreferenceRepository

import timber.log.Timber

/**
 * Article id and title are used only as context for analytics events.
 */
class VideoPlayerController(private val videoView: BrightcoveVideoView,
                            private var mArticleId: String?,
                            private var mArticleTitle: String?) {
    companion object {
        private val TAG = VideoPlayerController::class.java.simpleName
        private const val TAG_URL = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=%2F15018773%2Feverything2&ciu_szs=300x250%2C468x60%2C728x90&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=dummy&correlator=[timestamp]&cmsid=133&vid=10XWSh7W4so&ad_rule=1"
        private const val ERROR_CODE = "error_code"
        private const val ERROR_MESSAGE = "message"
    }

    /**
     * Read once at construction by configureCredentials; if either is missing, only URL playback
     * is possible.
     */
    private var mAccountId: String? = null
    private var mPolicyKey: String? = null
    private var mSourceScreen: String? = null
    private var mSourceScreenId: String? = null

    /**
     * Last requested id, URL and ad tag; checkIfPlayerIsInProgress compares against these and
     * overwrites them.
     */
    private var mVideoId: String? = null
    private var mVideoUrl: String? = null
    private var mVideoTitle: String? = null
    internal var mVideoAdUrl: String? = null
    private var mDelegate: OnVideoHandled? = null

    init {
        // Runs before any setupPlayer call, so this instance keeps the credentials that were in
        // settings when it was created.
        configureCredentials()
    }

    /** The video id, or for a video given by URL alone its URL. */
    private fun getUniqueId(): String = (if (mVideoId.isNullOrEmpty()) mVideoUrl else mVideoId).toString()

    /**
     * Set when IMA reports adsManagerLoaded and cleared by destroyAdsManager.
     */
    internal var mAdsManager: AdsManager? = null
    private var mIsAdBreakStarted: Boolean = false

    /**
     * An ad break counts as playing even while the content view itself is not playing.
     */
    val isPlaying: Boolean get() {
        return (mIsAdBreakStarted || videoView.isPlaying)
    }

    /**
     * Pauses ad playback through the IMA manager only; does nothing while no manager is loaded.
     */
    fun pauseContent() = mAdsManager?.pause()

    fun setupPlayer(videoId: String?, videoUrl: String?, videoAdUrl: String?, sourceScreen: String?, sourceScreenId: String?, delegate: OnVideoHandled?) {
        mSourceScreen = sourceScreen
        mSourceScreenId = sourceScreenId
        mDelegate = delegate

        // Fails only when both id and URL are null or empty; either one alone is enough to
        // continue.
        if(videoId == null || videoId.isEmpty()) {
            if(videoUrl == null || videoUrl.isEmpty()) {
                // Show error the user can't watch videos.
                onPlayerFail(Constants.EVENTS.ANALYTICS_ERROR_CODES.BC_VIDEO_ID_URL_NOT_PROVIDED)
                return
            }
        }

        // Storing the new values here must happen before setupGoogleIMA, because getUniqueId and
        // the ad request read them.
        if(checkIfPlayerIsInProgress(videoId, videoUrl, videoAdUrl)) {
            return
        }

        // Done before the credential check, so URL-only videos also get ads and analytics
        // handlers.
        setupGoogleIMA()

        // Without credentials the catalog cannot be queried, so a video given only by id fails
        // here.
        if (mAccountId.isNullOrEmpty() || mPolicyKey.isNullOrEmpty()) {
            if(videoUrl.isNullOrEmpty()) {
                // Show error the user can't watch videos.
                onPlayerFail(Constants.EVENTS.ANALYTICS_ERROR_CODES.BC_ACCOUNT_INFO_NOT_FOUND)
            }
            else {
                playVideoWithUrl()
            }
            return
        }

        // When both are given, the id wins; the URL is then used only by the VIDEO_NOT_FOUND
        // fallback.
        if (videoId != null && videoId.isNotEmpty()) {
            Catalog(videoView.eventEmitter, mAccountId, mPolicyKey).findVideoByID(videoId, object : VideoListener() {
                override fun onVideo(video: Video) {
                    // Stored so that later analytics events carry the title; URL-only videos never
                    // get one.
                    mVideoTitle = video.name
                    mDelegate?.loaded(video)
                }

                override fun onError(error: String) {
                    mDelegate?.error()
                }
            })
        } else {
            if(videoUrl != null && videoUrl.isNotEmpty()) {
                playVideoWithUrl()
            }
        }
    }

    private fun configureCredentials() {
        // Any missing level of the settings leaves both values null.
        val brightcove = PreferenceRepository.getSettingPreferences()?.data?.services?.brightcove
        mAccountId = brightcove?.accountId
        mPolicyKey = brightcove?.policyKey
    }

    private fun checkIfPlayerIsInProgress(videoId: String?, videoUrl: String?, videoAdUrl: String?): Boolean{
        // Kotlin == compares nulls as equal, so a second call with the same null id, same URL and
        // same null ad tag also counts as already started.
        return if(mVideoId == videoId && mVideoUrl == videoUrl && mVideoAdUrl == videoAdUrl) {
            Timber.tag(TAG).d("checkIfPlayerIsInProgress, the given properties have been started yet")
            true
        }
        else{
            mVideoId = videoId
            mVideoUrl = videoUrl
            mVideoAdUrl = videoAdUrl
            false
        }
    }

    private fun playVideoWithUrl() {
        // Callers reach this only with a non-empty mVideoUrl, which the non-null assertion relies
        // on.
        val myVideo = Video.createVideo(mVideoUrl!!)
        // Account id may be null here when credentials were missing.
        myVideo.properties["pubId"] = mAccountId
        mDelegate?.loaded(myVideo)
    }

    private fun setupGoogleIMA(){
        // Completion is persisted per video (getUniqueId), so a video whose ads finished once skips
        // ad setup on later plays, including after restarts.
        if (isAdsCompleted()){
            Timber.tag(TAG).d("advertisement has being previously completed")
            return
        }

        // Registers the IMA plugin on the player's event emitter.
        GoogleIMAComponent(videoView, videoView.eventEmitter, true)

        // Handlers added with on fire for every matching event; those added with once fire a
        // single time for this setup.
        videoView.eventEmitter.run {

            on("didPlay") {
                logVideoEvent(Constants.EVENTS.VIDEO_EVENTS.KEY_EVENT_VIDEO_STARTED)
            }

            on("completed") {
                logVideoEvent(Constants.EVENTS.VIDEO_EVENTS.KEY_EVENT_VIDEO_COMPLETED)
            }

            on("adPaused") {
                logVideoEvent(Constants.EVENTS.VIDEO_EVENTS.KEY_EVENT_VIDEO_AD_PAUSED)
            }

            on("adResumed") {
                logVideoEvent(Constants.EVENTS.VIDEO_EVENTS.KEY_EVENT_VIDEO_AD_RESUMED)
            }

            on("adStarted") {
                Timber.tag(TAG).d("advertisement started")
            }

            on("adError") {
                Timber.tag(TAG).d("advertisement error")
            }

            on("didFailToPlayAd") {
                Timber.tag(TAG).d("advertisement failed to play")
            }

            // Error events without a string error code are ignored.
            on("error") {
                (it.properties[ERROR_CODE] as? String)?.apply {
                    // A video id missing from the catalog falls back to the direct URL, if there is
                    // one, and is logged; the catalog's own error reports it to the delegate.
                    when (this){
                        "VIDEO_NOT_FOUND" -> {
                            if (!mVideoUrl.isNullOrEmpty()) playVideoWithUrl()
                            val eventMessage = it.properties[ERROR_MESSAGE] as? String
                            AnalyticsController.logErrorEvent(Constants.EVENTS.KEY_ERROR, Constants.EVENTS.VALUE_ERROR_BRIGHTCOVE_FAILED, Constants.EVENTS.ANALYTICS_ERROR_CODES.BC_VIDEO_ID_NOT_FOUND, mVideoId, eventMessage)
                        }
                        else -> {
                            // Any other error code is reported to the delegate and analytics as it
                            // stands.
                            onPlayerFail(this)
                        }
                    }
                }
            }

            on("adCompleted") {
                Timber.tag(TAG).d("advertisement completed ${it.type}")
                // Runs for each ad; completion is persisted only when the break ends, through
                // destroyAdsManager.
                mDelegate?.adCompleted()
            }

            // Registered with once, so only the first ad break of this setup sets the flag and
            // logs.
            once("adBreakStarted") {
                mIsAdBreakStarted = true
                logVideoEvent(Constants.EVENTS.VIDEO_EVENTS.KEY_EVENT_VIDEO_AD_STARTED)
                Timber.tag(TAG).d("advertisement break started")
            }

            once("adBreakCompleted") {
                mIsAdBreakStarted = false
                logVideoEvent(Constants.EVENTS.VIDEO_EVENTS.KEY_EVENT_VIDEO_AD_COMPLETED)
                Timber.tag(TAG).d("advertisement break completed")
                // Destroying the manager also records this video's ads as completed.
                destroyAdsManager()
            }

            once("adsManagerLoaded") {
                // The safe cast leaves the manager null if the property is absent, and
                // configureAdsManager then does nothing.
                mAdsManager = it.properties["adsManager"] as? AdsManager
                configureAdsManager()
            }

            // Supplies the ad tag from mVideoAdUrl to IMA; respond hands the filled event back so
            // the plugin continues with the request.
            once("adsRequestForVideo") { event ->
                val adsRequest = ImaSdkFactory.getInstance().createAdsRequest()
                adsRequest.adTagUrl = mVideoAdUrl
                event.properties[GoogleIMAComponent.ADS_REQUESTS] = arrayListOf(adsRequest)
                respond(event)
            }
        }
    }

    private fun logVideoEvent(eventName: String){
        // Every event carries both article and video context; fields not yet known are passed as
        // null.
        AnalyticsController.logVideoEvent(eventName, mArticleId, mArticleTitle, mVideoId, mVideoTitle, mSourceScreen, mSourceScreenId)
        Timber.tag(TAG).d(eventName)
    }

    private fun configureAdsManager(){
        mAdsManager?.run {
            addAdErrorListener(AdErrorEvent.AdErrorListener {
                Timber.tag(TAG).d("advertisement error ${it.error.message}")
            })
            addAdEventListener(AdEvent.AdEventListener { event ->
                Timber.tag(TAG).d("advertisement event ${event.type}")
                // Both this and adBreakCompleted can call destroyAdsManager; the null check there
                // makes the second call do nothing.
                if (event.type == AdEvent.AdEventType.ALL_ADS_COMPLETED) {
                    destroyAdsManager()
                }
            })
        }
    }

    private fun onPlayerFail(errorCode: String?) {
        mDelegate?.error()
        // The id is logged when present, otherwise the URL.
        AnalyticsController.logErrorEvent(Constants.EVENTS.KEY_ERROR, Constants.EVENTS.VALUE_ERROR_BRIGHTCOVE_FAILED, errorCode, mVideoId ?: mVideoUrl, null)
    }

    private fun saveAdsCompleted(){
        Timber.tag(TAG).d("saving ads completed for ${getUniqueId()}")
        // The preference key is the video id, or the URL for URL-only videos, so completion is
        // tied to that value.
        PreferenceHelper.saveBooleanPreference(getUniqueId(), true, AlJazeeraApplication.getInstance())
    }

    private fun isAdsCompleted(): Boolean {
        val isAdCompleted = PreferenceHelper.getBooleanPreference(getUniqueId(),
                AlJazeeraApplication.getInstance())
        Timber.tag(TAG).d("ads completed $isAdCompleted for ${getUniqueId()}")
        return isAdCompleted
    }

    fun destroyAdsManager(){
        // Saving and destroying happen only when a manager exists, so repeated calls are harmless.
        if (mAdsManager != null) {
            saveAdsCompleted()
            mAdsManager?.destroy()
            mAdsManager = null
            Timber.tag(TAG).d("manager destroyed")
        }
    }
}
