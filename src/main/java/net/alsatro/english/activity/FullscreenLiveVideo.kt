/*
 * Shows one video full screen with the Brightcove player, choosing an ad URL from the caller's
 * source and resuming from a passed playhead position. onCreate copies the launch extras into
 * fields, wires the player's exitFullScreen and progress events, picks the ad and hands it to
 * setupBrightcovePlayer, which asks VideoPlayerController to load the video. On load the player
 * view is shown and either started or seeked first; on error it is hidden and a
 * VideoScreenFragment takes over the container with the same extras. The playhead position is
 * shared state: progress events update it and the exit event posts it back so the caller can
 * continue from there.
 */
package net.alsatro.english.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveVideoView

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.interfaces.OnVideoHandled
import net.alsatro.english.model.responses.SettingsResponseModel
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.ui.fragment.VideoScreenFragment
import net.alsatro.english.util.Constants
import net.alsatro.english.util.Constants.FULL_SCREEN_VIDEO_SOURCE
import net.alsatro.english.util.Constants.FULL_SCREEN_VIDEO_SOURCE.*
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils
import net.alsatro.english.util.VideoPlayerController
import net.alsatro.english.util.replaceFragmentAllowingStateLoss

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * Plays a video full screen with the Brightcove player, falling back to
 * [VideoScreenFragment] when the player reports an error.
 */
class FullscreenLiveVideo : FragmentActivity() {

    private lateinit var brightcoveVideoView: BrightcoveVideoView
    private lateinit var mVideoPlayerController: VideoPlayerController
    /**
     * Starts from the "position" extra and then follows every "progress" event; it is both the
     * seek target on load and the position posted on exit.
     */
    private var mCurrentPlayheadPosition: Int = 0
    private var mVideoId: String? = null
    private var mSource: FULL_SCREEN_VIDEO_SOURCE? = null
    private var mVideoUrl: String? = null
    /**
     * Set in onResume and read in onPause to work out the seconds spent on screen.
     */
    private var timestamp: Long = 0
    /**
     * Replaced by a name built from the video once it loads or fails, so this default is reported
     * only if the activity pauses first.
     */
    private var mScreenTitle: String? = "Full screen video"
    private var mArticleId: String? = null
    private var mArticleTitle: String? = null
    private var mVideoTitle: String? = null
    private var mScreenSource: String? = null
    private var mScreenSourceId: String? = null

    /**
     * Read again on each access; a null anywhere along the settings chain gives null, which means
     * no ad is chosen.
     */
    private val videoAds: SettingsResponseModel.Advertisement.VideoAds?
        get() = AlJazeeraApplication.instance.settingResponse?.data?.ads?.videoAds

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_video_full_screen)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mCurrentPlayheadPosition = intent.extras?.getInt("position") ?: 0
        mVideoId = intent.extras?.getString("videoId")
        mVideoUrl = intent.extras?.getString("videoUrl")
        mVideoTitle = intent.extras?.getString("videoTitle")
        mArticleId = intent.extras?.getString("articleId")
        mArticleTitle = intent.extras?.getString("articleTitle")
        mScreenSource = intent.extras?.getString("source_type")
        mScreenSourceId = intent.extras?.getString("source_id")
        // The "source" extra is an ordinal of FULL_SCREEN_VIDEO_SOURCE; if extras exist without
        // that key, getInt yields 0 and the first constant is used, and only a null extras bundle
        // leaves mSource null.
        mSource = intent.extras?.getInt("source")?.let { FULL_SCREEN_VIDEO_SOURCE.values()[it] }

        brightcoveVideoView = findViewById(R.id.brightcove_video_view)
        mVideoPlayerController = VideoPlayerController(brightcoveVideoView, mArticleId, mArticleTitle)

        // Back presses emit this same event, so leaving by either route posts the position, logs
        // the exit and finishes here.
        brightcoveVideoView.eventEmitter?.on("exitFullScreen") {
            EventBus.getDefault().post(UIEvent.OnExitFullScreen(mCurrentPlayheadPosition, mVideoId))
            AnalyticsController.logVideoEvent(
                    "video_exit", mArticleId, mArticleTitle, mVideoId, mVideoTitle, mScreenSource, mScreenSourceId)
            finish()
        }

        brightcoveVideoView.eventEmitter?.on("progress") {
            mCurrentPlayheadPosition = it.properties["playheadPosition"] as Int
        }

        val videoAds = videoAds
        var adUrl: String? = null
        // SHOWS and VOD always take their own ad, TOP_STORIES and WATCH take the live stream ad
        // only while the seen flag is unset, and any other source gets none.
        if (videoAds != null && mSource != null) {
            when (mSource!!) {
                SHOWS -> adUrl = videoAds.shows
                VOD -> adUrl = videoAds.vod
                // The live stream ad is only shown until it has been seen once
                TOP_STORIES, WATCH -> if (!PreferenceHelper.getBooleanPreference("SEEN_VIDEO_ADS_WATCH_SCREEN",
                                AlJazeeraApplication.instance))
                    adUrl = videoAds.liveStream
                else -> {
                }
            }
        }
        setupBrightcovePlayer(adUrl)
    }

    override fun onPause() {
        super.onPause()
        // Reports the seconds since the timestamp that onResume set.
        AlJazeeraApplication.instance.setNavigationTracker(Constants.EVENTS.SCREEN_IDS.FULL_SCREEN_VIDEO,
                mScreenTitle, mScreenTitle, Utils.getTimeSpentInSeconds(timestamp), 0.0)
    }

    override fun onResume() {
        super.onResume()
        timestamp = System.currentTimeMillis()
    }

    private fun setupBrightcovePlayer(videoAdUrl: String?) {
        val oldVideoContainer = findViewById<FrameLayout>(R.id.videoSurfaceContainer)
        mVideoPlayerController.setupPlayer(mVideoId, mVideoUrl, videoAdUrl, mScreenSource, mScreenSourceId, object : OnVideoHandled {
            override fun loaded(video: Video) {
                // Hides the fallback container that onBrightcoveError would show.
                oldVideoContainer?.visibility = View.GONE
                brightcoveVideoView.visibility = View.VISIBLE
                brightcoveVideoView.clear()
                brightcoveVideoView.add(video)
                // A position of 0 plays from the start; for example a stored 30000 leads to a seek
                // to 30000 before playback starts.
                if (mCurrentPlayheadPosition > 0) {
                    // Resume playback only once the seek has completed: the listener waits for
                    // didSeekTo and is added before the seek is asked for.
                    brightcoveVideoView.eventEmitter?.once("didSeekTo") { brightcoveVideoView.start() }
                    brightcoveVideoView.seekTo(mCurrentPlayheadPosition)
                } else {
                    brightcoveVideoView.start()
                }
                brightcoveVideoView.eventEmitter?.emit("enterFullScreen")


                mScreenTitle = Utils.getScreenNameForVideo(video, mVideoId)
                AnalyticsController.recordScreenName(this@FullscreenLiveVideo, mScreenTitle, mScreenTitle)
            }

            override fun error() {
                onBrightcoveError(oldVideoContainer)
            }

            // NONE, VOD and SHOWS only log; every other source, a null mSource included, sets the
            // flag that stops onCreate choosing the live stream ad again.
            override fun adCompleted() {
                when (mSource){
                    NONE, VOD, SHOWS -> Timber.tag(TAG).d("adCompleted " + mSource)
                   else-> PreferenceHelper.saveBooleanPreference("SEEN_VIDEO_ADS_WATCH_SCREEN",
                            true, AlJazeeraApplication.instance)
                }
            }
        })
    }

    /**
     * The fragment gets the activity's own extras unchanged, so it sees the same video id, URL and
     * position.
     */
    private fun onBrightcoveError(oldVideoContainer: FrameLayout?) {
        brightcoveVideoView.visibility = View.GONE
        oldVideoContainer?.visibility = View.VISIBLE
        val videoScreenFragment = VideoScreenFragment()
        videoScreenFragment.arguments = intent.extras
        videoScreenFragment.fullScreen = true
        videoScreenFragment.fitAspect = true
        // The state-loss variant lets the swap go through even if the error arrives after the
        // activity's state was saved.
        replaceFragmentAllowingStateLoss(R.id.videoSurfaceContainer, videoScreenFragment)
        // No video loaded, so the screen name is built from the id alone.
        mScreenTitle = Utils.getScreenNameForVideo(null, mVideoId)
        AnalyticsController.recordScreenName(this, mScreenTitle, mScreenTitle)
    }

    override fun onBackPressed() {
        brightcoveVideoView.eventEmitter?.emit("exitFullScreen")
        super.onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Undoes the keep-screen-on flag set in onCreate and empties the player's video list.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        brightcoveVideoView.clear()
    }

    companion object {
        private val TAG = FullscreenLiveVideo::class.java.simpleName
    }
}
