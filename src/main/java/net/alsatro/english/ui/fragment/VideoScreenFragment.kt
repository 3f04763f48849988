/*
 * Plays a live HLS stream, whose URL is read from preferences, through DemoPlayer onto a
 * SurfaceView. It shows play and controller overlays that hide themselves after a delay.
 * onCreateView wires the views and click handlers, onResume creates the player and starts the
 * handler tasks, onPause pauses playback, and onDestroy releases the player. The surface callbacks
 * attach the player to the drawing surface and detach it. A schedule task fetches the programme
 * list and turns the elapsed part of the current programme into a progress value on the
 * controller. The mute state is decided in onCreateView and applied when the player reaches the
 * ready or ended state.
 */
package net.alsatro.english.ui.fragment

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import kotlinx.coroutines.launch

import java.util.Date

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.VideoControllerView
import net.alsatro.english.model.schedule.Program
import net.alsatro.english.player.DemoPlayer
import net.alsatro.english.player.HlsRendererBuilder
import net.alsatro.english.repository.ProgramRepository
import net.alsatro.english.ui.fragment.navigator.watch.WatchFragment
import net.alsatro.english.util.ActivityLaunchHelper
import net.alsatro.english.util.Constants
import net.alsatro.english.util.DateStringUtils
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.ScheduleHelper

import timber.log.Timber

class VideoScreenFragment : BaseFragment(), SurfaceHolder.Callback,
        AudioManager.OnAudioFocusChangeListener, DemoPlayer.Listener {
    /**
     * When true, onResume pauses right after preparePlayer has set playWhenReady.
     */
    var shouldPause: Boolean = false
    /**
     * Switches the icons and makes the full-screen button finish the activity instead of opening
     * the full-screen player.
     */
    var fullScreen: Boolean = false
    private var videoSurface: SurfaceView? = null
    private var liveStreamingButton: Button? = null
    private var mVideoProgressBar: ProgressBar? = null
    /**
     * Invoked with the root view at the end of onCreateView; whether it is set also decides
     * isMuted.
     */
    var onVideoFragmentLoaded: ((View) -> Unit)? = null
    private var player: DemoPlayer? = null
    /**
     * Set when a new player is created and cleared after prepare, so each player instance is
     * prepared once.
     */
    private var playerNeedsPrepare: Boolean = false
    private var fullScreenButton: ImageView? = null
    private var mControllerView: LinearLayout? = null
    private var mPlayButton: ImageButton? = null
    private var videoControllerView: VideoControllerView? = null
    /**
     * When set before onCreateView, the container is resized to a 16:9 box.
     */
    var fitAspect = false
    private var mVideoContainer: FrameLayout? = null
    /**
     * Delay in milliseconds before the overlay controls hide.
     */
    private val mActiveVideoController = 3500
    private var isMuted: Boolean = true

    /**
     * Shared by the schedule runnable and the control-hide timer; initVideoControllerHandler and
     * cancel replace it or set it to null.
     */
    var mHandler: Handler? = null
    val mProgramTimeInterval: Long = 30 * 1000

    companion object {
        val TAG: String = VideoScreenFragment::class.java.simpleName
        /**
         * Builds "name/version (Linux;Android release) ...". The version stays "?" if the package
         * lookup fails.
         */
        fun getUserAgent(context: Context, applicationName: String): String {
            var versionName = "?"
            try {
                val packageName = context.packageName
                val info = context.packageManager.getPackageInfo(packageName, 0)
                versionName = info.versionName
            } catch (e: PackageManager.NameNotFoundException) {
            }

            return (applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                    + ") ExoPlayerLib/1.5.5")
        }
    }

    /**
     * Reading this shows the progress bar as a side effect; a missing preference yields an empty
     * Uri.
     */
    private val urlStream: Uri
        get() {
            mVideoProgressBar?.visibility = View.VISIBLE
            val stringPreference = PreferenceHelper.getStringPreference(
                "PREF_LIVE_STREAMING",
                AlJazeeraApplication.instance.baseContext
            )
            return if (stringPreference != null) Uri.parse(stringPreference) else Uri.Builder().build()
        }


    /**
     * Creates a new builder on each read; preparePlayer reads it only when it creates a new
     * player.
     */
    private val rendererBuilder: HlsRendererBuilder
        get() {
            return HlsRendererBuilder(
                activity, getUserAgent(
                    activity!!,
                    "ExoPlayerDemo"
                ), urlStream.toString()
            )
        }

    /**
     * Fetches the schedule in a coroutine and passes it to scheduleTaskComplete, then posts
     * mRunnable on mHandler after mProgramTimeInterval.
     */
    private val mRunnablePrograms = Runnable {
        launch {
            val programDeferred = ProgramRepository.getScheduledPrograms()
            scheduleTaskComplete(programDeferred)
        }
        mHandler?.postDelayed(mRunnable, mProgramTimeInterval)
    }

    /**
     * With at least two programmes, the first one is taken as current and the start of the second
     * marks its end. Otherwise only an immediate update is scheduled.
     */
    fun scheduleTaskComplete(programmes: List<Program>) {
        val programSize = programmes.size
        val instance = AlJazeeraApplication.instance
        if (programSize >= 2) {
            try {
                // schedule the next program update
                val startDate = programmes[0].startDate!!
                val scheduleDate = DateStringUtils.convertEpochToDate(startDate)
                val startSeconds =
                    DateStringUtils.setTime(programmes[0].startDate!!, programmes[0].startTime)

                ScheduleHelper.scheduleUpdate(instance, scheduleDate)
                val totalSeconds = System.currentTimeMillis() / 1000
                // Length of the current programme, from its start time to the next programme's
                // start time.
                val totalScheduleSeconds = DateStringUtils.convertFulTimeInSeconds(
                    DateStringUtils.restTime(programmes[0].startTime!!, programmes[1].startTime!!)
                )
                // Minutes elapsed since the current programme started.
                val elapsedMinutes = (totalSeconds - startSeconds).toDouble() / 60
                val sumMinutes = totalScheduleSeconds.toDouble() / 60
                var sum = 0.0
                // sum is length divided by elapsed time, so percent = 100/sum =
                // 100*elapsed/length. For example, 60 minutes long with 15 elapsed gives sum 4 and
                // percent 25. If no time has elapsed, sum is the length in minutes, so 60 gives 1.
                sum = if (elapsedMinutes > 0) {
                    sumMinutes / elapsedMinutes
                } else {
                    totalScheduleSeconds.toDouble() / 60
                }
                var percent = 100
                if (sum > 0) {
                    percent = (100.toDouble() / sum).toInt()
                }
                if (videoControllerView != null) {
                    videoControllerView!!.setProgress(percent)
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        } else {
            ScheduleHelper.scheduleUpdate(instance, Date())
        }
    }

    override fun onResume() {
        super.onResume()
        // The handler is created only if none exists, and the schedule runnable is posted with no
        // delay.
        if (mHandler == null) mHandler = Handler()
        mHandler?.postDelayed(mRunnablePrograms, 0L)
        preparePlayer()
        initVideoControllerHandler()
        if (shouldPause) {
            pauseLiveStream()
        }
    }

    override fun onPause() {
        super.onPause()
        pauseLiveStream()
    }

    private fun pauseLiveStream() {
        player?.playerControl?.pause()
        videoControllerView?.updatePausePlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    private fun releasePlayer() {
        // Setting player to null afterwards makes the next preparePlayer build a fresh instance.
        if (player != null) {
            player!!.release()
        }
        player = null
    }

    /**
     * Lets the host show or hide the full-screen button.
     */
    fun setVisibilityFullScreen(vis: Int) {
        fullScreenButton?.visibility = vis
    }

    fun setVideoControllerProgress(value: Int) {
        videoControllerView?.setProgress(value)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_video_screen, container, false)
        mVideoContainer = view.findViewById<FrameLayout>(R.id.videoSurfaceContainer)
        liveStreamingButton = view.findViewById(R.id.live_streaming_btn)
        liveStreamingButton?.applyPlainStyle()
        // Runs after mVideoContainer is assigned, which setNewVideoBounds needs.
        if (fitAspect) setNewVideoBounds()
        videoSurface = view.findViewById(R.id.videoSurface)
        mControllerView = view.findViewById(R.id.video_controller)
        mPlayButton = view.findViewById(R.id.pauseButton)
        mVideoProgressBar = view.findViewById(R.id.watch_video_progressBar)
        fullScreenButton = view.findViewById(R.id.fullScreenButton)
        if (fullScreen) {
            fullScreenButton?.setImageResource(R.drawable.icon_full_screen_watch)
            mPlayButton?.setImageResource(R.drawable.icon_pause_watch)
        }

        // Registers this fragment so surfaceCreated can hand the surface to the player.
        videoSurface?.holder?.addCallback(this)
        videoControllerView =
            VideoControllerView(activity!!.applicationContext, view)

        // In full-screen mode the button closes the activity. Inline, it pauses playback and opens
        // the full-screen player with the stream id and URL from preferences.
        fullScreenButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (fullScreen) {
                    activity?.finish()
                } else {
                    player?.playerControl?.pause()
                    videoControllerView?.updatePausePlay()
                    val id = PreferenceHelper.getStringPreference(
                        "PREF_LIVE_STREAMING_ID",
                        activity!!
                    )
                    val url = PreferenceHelper.getStringPreference(
                        "PREF_LIVE_STREAMING",
                        activity!!
                    )
                    ActivityLaunchHelper.launchFullscreenLiveVideo(
                        ActivityLaunchHelper.getVideoBundle(
                            id,
                            url,
                            "Live Stream"
                        ),
                        "",
                        "WATCH",
                        Constants.FULL_SCREEN_VIDEO_SOURCE.WATCH.ordinal,
                        arguments?.getString("source_type"),
                        arguments?.getString("source_id")
                    )
                }
            }
        })

        // Each touch toggles both overlays and restarts the hide timer; returning false leaves the
        // event unconsumed.
        view.setOnTouchListener { v, _ ->
            if (mPlayButton != null) {
                mPlayButton!!.visibility = if (mPlayButton!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            mControllerView?.visibility = if (mControllerView?.visibility == View.VISIBLE) View.GONE else View.VISIBLE

            initVideoControllerHandler()

            v.performClick()
            return@setOnTouchListener false
        }
        liveStreamingButton?.textSize = 20.0F
        liveStreamingButton?.applyBoldStyle()
        // isMuted is true exactly when onVideoFragmentLoaded is set.
        isMuted = if (onVideoFragmentLoaded != null) {
            onVideoFragmentLoaded?.invoke(view)
            true
        } else false

        return view
    }

    private fun handlePlayerVolume() {
        if (isMuted) {
            stopBackgroundAudio()
        } else {
            startBackgroundAudio()
        }
    }

    /**
     * Builds the player only if none exists, prepares it once, then attaches the surface and
     * starts playback.
     */
    private fun preparePlayer() {
        if (player == null) {
            player = DemoPlayer(rendererBuilder)
            player?.addListener(this)
            playerNeedsPrepare = true
            videoControllerView?.setMediaPlayer(player!!.playerControl)
            videoControllerView?.setEnabled(true)
        }
        if (playerNeedsPrepare) {
            player?.prepare()
            playerNeedsPrepare = false
        }
        // The surface may be null before surfaceCreated, which attaches it later.
        player?.setSurface(videoSurface?.holder?.surface)
        player?.playWhenReady = true
        videoControllerView?.updatePausePlay()
    }

    /**
     * Drops any pending hide on the old handler, creates a new handler, and schedules the hide
     * after mActiveVideoController milliseconds.
     */
    private fun initVideoControllerHandler() {
        if (mHandler != null) {
            mHandler?.removeCallbacks(mRunnable)
            mHandler = null
        }
        mHandler = Handler()
        mHandler?.postDelayed(mRunnable, mActiveVideoController.toLong())
    }

    /**
     * Hides both overlays, then cancel clears the handler so the hide runs once per timer.
     */
    private val mRunnable = Runnable {
        mPlayButton?.visibility = View.GONE
        mControllerView?.visibility = View.GONE

        cancel()
    }

    /**
     * Removes any pending hide and sets mHandler to null, so onResume or a touch creates a new
     * one.
     */
    private fun cancel() {
        if (mHandler != null) {
            mHandler!!.removeCallbacks(mRunnable)
        }
        mHandler = null
    }

    override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Mute state is applied only for the ready and ended playback states.
        if (playbackState == DemoPlayer.STATE_READY || playbackState == DemoPlayer.STATE_ENDED) {
            handlePlayerVolume()
        }
    }

    override fun onError(e: Exception) {
        Timber.tag(TAG).e(e)
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
    }

    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
        // The progress bar is hidden once the surface has dimensions.
        mVideoProgressBar?.visibility = View.GONE
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        mVideoProgressBar?.visibility = View.VISIBLE
        player?.setSurface(holder.surface)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Clears the surface before returning, because the surface is no longer usable after this
        // callback.
        player?.blockingClearSurface()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setNewVideoBounds()
        // Locks portrait only on phones, inside WatchFragment, and when a player exists and is not
        // playing, since a null player does not compare equal to false.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) if (!ScreenController.isTablet && parentFragment is WatchFragment && player?.playerControl?.isPlaying == false) activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onAudioFocusChange(focusChange: Int) {
    }

    private fun startBackgroundAudio() {
        // Unmuting and muting both do nothing when there is no player.
        player?.let {
            it.setMute(false)
        }
    }

    private fun stopBackgroundAudio() {
        player?.let {
            it.setMute(true)
        }
    }

    private fun setNewVideoBounds() {
        if (mVideoContainer == null) return
        val layoutParams: ViewGroup.LayoutParams? = mVideoContainer!!.layoutParams
        val params: RelativeLayout.LayoutParams? = layoutParams as? RelativeLayout.LayoutParams
        val display: Point = ScreenController.getDisplay(activity!!)
        params?.width = display.x
        // Keeps a 16:9 ratio; for example, a width of 1080 gives a height of 607. Nothing changes
        // unless the params are RelativeLayout.LayoutParams.
        params?.height = (display.x / 1.77777777777).toInt()
    }
}
