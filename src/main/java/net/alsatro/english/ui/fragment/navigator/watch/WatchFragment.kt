/*
 * Runs the live-stream watch screen: a Brightcove player for the stored live stream, a banner ad,
 * a list of watch articles and a current/next programme schedule. onViewCreated sets up the player
 * first, then the views and tablet layout, and loads data last. The player is replaced by an
 * embedded VideoScreenFragment when it reports an error. Article JSON comes from a cached
 * preference, from WatchController through the notification receiver's reference to this fragment
 * (update or onFail), or from pull-to-refresh, and each path ends in fillData, which rebuilds the
 * collection and reloads the schedule. Between onResume and onPause a Handler re-runs the schedule
 * load every 30 seconds, while the stored id, URL and loaded title are shared by analytics, the
 * full-screen launch and the player.
 */
package net.alsatro.english.ui.fragment.navigator.watch

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brightcove.player.mediacontroller.BrightcoveMediaController
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.gson.Gson

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ArticleController
import net.alsatro.english.controller.OrientationController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.WatchController
import net.alsatro.english.interfaces.OnVideoHandled
import net.alsatro.english.model.CollectionNews
import net.alsatro.english.model.responses.ArticleResponseModel
import net.alsatro.english.model.schedule.Program
import net.alsatro.english.notification.AljazeeraNotificationReceiver
import net.alsatro.english.repository.ProgramRepository
import net.alsatro.english.ui.AdHandler
import net.alsatro.english.ui.adapter.WatchAdapter
import net.alsatro.english.ui.fragment.BaseFragment
import net.alsatro.english.ui.fragment.CollectionNewsFragment
import net.alsatro.english.ui.fragment.VideoScreenFragment
import net.alsatro.english.ui.viewholder.TimeHolderWatch
import net.alsatro.english.ui.widget.NotifyingScrollView
import net.alsatro.english.util.ActivityLaunchHelper
import net.alsatro.english.util.Constants
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils
import net.alsatro.english.util.VideoPlayerController
import net.alsatro.english.util.ViewWatchTablet
import net.alsatro.english.util.findFragmentById
import net.alsatro.english.util.replaceFragmentAllowingStateLoss

import timber.log.Timber

class WatchFragment : BaseFragment(){
    /**
     * Set only by onBrightcoveError; while it stays null, the progress and full-screen calls made
     * through it in renderPrograms and onConfigurationChanged do nothing.
     */
    private var videoScreenFragment: VideoScreenFragment? = null
    /**
     * Last vertical scroll delta of the right_collection list; the list's touch listener
     * re-enables pull-to-refresh only when this is 0.
     */
    private var lastScrollDy = 0
    /**
     * 30 * 1000 = 30000 ms between schedule reloads once the first delayed run has happened.
     */
    private val mProgramTimeInterval = (30 * 1000).toLong()

    /**
     * Created in initProgramHandleController on each resume and set to null in onPause, so every
     * resume posts on a fresh or reused handler.
     */
    private var mHandler: Handler? = null
    /**
     * Set in onResume and read in onPause to report the seconds spent on the screen.
     */
    private var timestamp = 0L;


    /**
     * Id and URL come from preferences in onViewCreated and may be null; the title stays null
     * until the player's loaded callback sets it, so early analytics and full-screen launches
     * carry a null title.
     */
    private var mVideoId: String? = null
    private var mVideoUrl: String? = null
    private var mVideoTitle: String? = null
    /**
     * Assigned in initViews; renderPrograms reads it, so no schedule load may finish before
     * initViews has run.
     */
    private lateinit var timeHolderWatch: TimeHolderWatch
    private var mListContainer: LinearLayout? = null
    private var mVideoPlayerController: VideoPlayerController? = null
    /**
     * Assigned in onViewCreated before configureViewForTablet, setHeightToVideoScreen and
     * createCollection read its sizes.
     */
    private lateinit var viewWatchTablet: ViewWatchTablet

    private var rootView: View? = null
    private var adHandler: AdHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On phones the activity is allowed to rotate, and onConfigurationChanged swaps between
        // the landscape video-only layout and the portrait layout.
        if (!ScreenController.isTablet) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        // Keeps the display awake while the live stream screen exists; onDestroy clears the flag.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in a field because initViews reads child views through rootView.
        rootView= inflater.inflate(R.layout.fragment_watch, container, false)
        return rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val brightcoveVideoView = requireView().findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcove_video_view)
        // Attaches the custom controller layout; configureFullScreenButton later searches inside
        // the video view for the full_screen button, so it runs after this.
        if (brightcoveVideoView != null) {
            val mediaController = BrightcoveMediaController(
                requireView().findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcove_video_view),
                R.layout.my_media_controller
            )
            brightcoveVideoView.setMediaController(mediaController)
        }

        mVideoId = PreferenceHelper.getStringPreference("PREF_LIVE_STREAMING_ID", AlJazeeraApplication.getInstance())
        mVideoUrl = PreferenceHelper.getStringPreference("PREF_LIVE_STREAMING", AlJazeeraApplication.getInstance())

        requireView().findViewById<LinearLayoutCompat>(R.id.fragment_watch_video)?.apply {
            setOnClickListener {
                // Taps while the stream is playing are ignored; only a tap on a stopped player is
                // logged as a view and a video click.
                if (mVideoPlayerController != null && mVideoPlayerController?.isPlaying == true) {
                    return@setOnClickListener
                }

                AnalyticsController.trackerView(this@WatchFragment.context, "http://news.example/broadcastschedule", "\u0627\u0644\u0628\u062b \u0627\u0644\u062d\u064a")
                AnalyticsController.logVideoEvent("video_clicked", "", "Live Stream", mVideoId, mVideoTitle, "WATCH", "10003")
            }
        }

        configureFullScreenButton()
        // The live-stream ad break from the settings response is passed only until adCompleted
        // stores the seen flag: first visit, flag false, adBreak is the settings value; after an
        // ad completes, later visits pass null.
        var adBreak: String? = null
        if (!PreferenceHelper.getBooleanPreference("SEEN_VIDEO_ADS_WATCH_SCREEN", requireActivity())) {
            adBreak = AlJazeeraApplication.getInstance().settingResponse?.data?.ads?.videoAds?.liveStream
        }


        mVideoPlayerController = VideoPlayerController(requireView().findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcove_video_view)!!, "", "Live Stream")
        mVideoPlayerController?.setupPlayer(mVideoId, mVideoUrl,adBreak,"WATCH", "10003",object : OnVideoHandled {
            // On load the fallback layout is hidden, the player shown, and the player's list
            // cleared before the new video is added so only this video is queued. requireView
            // throws IllegalStateException if the view is gone, which the catch logs.
            override fun loaded(video: Video) {
                try {
                    mVideoTitle = video.name
                    requireView().findViewById<LinearLayoutCompat>(R.id.video_fragment_layout)?.visibility = View.GONE
                    requireView().findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcove_video_view)?.visibility = View.VISIBLE
                    requireView().findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcove_video_view)?.clear()
                    requireView().findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcove_video_view)?.add(video)
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e)
                }
            }

            // Any player error switches the screen to the fallback fragment.
            override fun error() {
                onBrightcoveError()
            }

            override fun adCompleted() {
                PreferenceHelper.saveBooleanPreference("SEEN_VIDEO_ADS_WATCH_SCREEN", true, AlJazeeraApplication.getInstance())
            }
        })




        viewWatchTablet = ViewWatchTablet(requireActivity())
        val adContainer = view.findViewById<LinearLayout>(R.id.adContainer)
        // Loads the banner for this screen, or hides the ad area when no ad unit is configured
        adHandler = AdHandler {
            context?.let {
                // A null ad unit for "Watch" hides the whole ad area instead of loading a banner.
                val adUnit = Utils.getAdUnitForScreen("Watch")
                if (adUnit == null) {
                    requireView().findViewById<View>(R.id.ad_container)?.visibility = View.GONE
                } else {
                    // Old banners are removed first so repeated calls of this handler do not stack
                    // ad views.
                    adContainer?.removeAllViews()
                    val adView = AdView(it)
                    requireView().findViewById<View>(R.id.ad_container)?.visibility = View.VISIBLE
                    adContainer?.addView(adView)
                    setAdListener(adView)
                    Utils.loadAdUnit(it, adView, adUnit)
                }
            }
        }

        // initViews must come before loadData, because fillData triggers a schedule load that ends
        // in renderPrograms, which uses timeHolderWatch.
        initViews()
        if (ScreenController.isTablet) {
            configureViewForTablet()
        }

        // When OrientationController.orientationLandScapeAndDifferentToTablet returns true,
        // loadData is skipped in this call, and neither the article list nor the registration with
        // the receiver happens here.
        if (!OrientationController.orientationLandScapeAndDifferentToTablet(requireActivity())) {
            loadData()
        }

        if (OrientationController.orientationPortraitAndDifferentToTablet(requireActivity())) {
            setHeightToVideoScreen()
        }
    }

    /**
     * The player is cleared and hidden, the fallback layout shown, and a VideoScreenFragment
     * placed in liveStreamVideoContainer; keeping it in videoScreenFragment lets the schedule
     * progress and orientation changes reach it.
     */
    private fun onBrightcoveError() {
        requireView().findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcove_video_view)?.clear()
        requireView().findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcove_video_view)?.visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.video_fragment_layout)?.visibility = View.VISIBLE

        videoScreenFragment = VideoScreenFragment().apply {
            fitAspect = true
            shouldPause = true
        }

        replaceFragmentAllowingStateLoss(R.id.liveStreamVideoContainer, videoScreenFragment!!)
    }

    private fun configureFullScreenButton() {
        val fullScreenButton = requireView().findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcove_video_view)?.findViewById<Button>(R.id.full_screen)
        fullScreenButton?.setOnClickListener {
            // The inline stream is paused before the full-screen activity starts, so it is not
            // left playing behind it; id, URL and current title travel in the bundle.
            if (mVideoPlayerController != null && mVideoPlayerController?.isPlaying == true) {
                mVideoPlayerController?.pauseContent()
            }
            ActivityLaunchHelper.launchFullscreenLiveVideo(
                ActivityLaunchHelper.getVideoBundle(
                    mVideoId,
                    mVideoUrl,
                    mVideoTitle
                ), "","WATCH", Constants.FULL_SCREEN_VIDEO_SOURCE.WATCH.ordinal, "WATCH", "10003"
            )
        }
    }

    private fun setAdListener(adView: AdView) {
        adView.adListener = object : AdListener() {
            // A failed banner hides the ad area, as when no ad unit exists.
            override fun onAdFailedToLoad(errorCode: Int) {
                requireView().findViewById<View>(R.id.ad_container)?.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        timestamp = System.currentTimeMillis();
        configurationToolbar()
        // Restarts schedule polling each time the screen comes back; onPause stops it.
        initProgramHandleController()
    }

    override fun onPause() {
        super.onPause()
        // Removing the runnable ends the polling loop; clearing the handler makes the next
        // onResume create one again.
        launch {
            mHandler?.removeCallbacks(mRunnable)
            mHandler = null
        }
        // video_exit is logged only if the stream was playing when the screen was left.
        if (mVideoPlayerController != null && mVideoPlayerController?.isPlaying == true) {
            AnalyticsController.logVideoEvent("video_exit", "", "Live Stream", mVideoId, mVideoTitle, "WATCH", "10003")
        }
        requireView().findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcove_video_view)?.pause()
        // Reports the seconds since the timestamp set in onResume.
        AlJazeeraApplication.getInstance().setNavigationTracker("10003", "Watch","WATCH",Utils.getTimeSpentInSeconds(timestamp),0.0);
        AnalyticsController.userLeftView("Watch")
    }

    // The view goes before the fragment does (back stack): update and onFail need it, so the
    // registration that loadData made ends with it.
    override fun onDestroyView() {
        super.onDestroyView()
        AljazeeraNotificationReceiver.watchFragment = null
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = false
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.setOnRefreshListener(null)
        // Clears the receiver's reference again, in case onDestroy runs without a matching
        // onDestroyView, and releases the ad handler.
        AljazeeraNotificationReceiver.watchFragment = null
        adHandler?.destroy()
    }

    private fun configurationToolbar() {
        // Watch screen shows no toolbar title and no left button, with the navigation background
        // fully transparent (alpha 0).
        baseActivity?.toolbarController?.apply {
            setTitleListener("")
            setLeftButtonVisibility(View.GONE)
            setBackgroundNavigationAlphaListener(0)
        }
    }

    private fun initViews() {
        // The now and next info blocks start hidden until schedule data is shown.
        rootView!!.findViewById<View>(R.id.wacth_next_info_container)?.visibility = View.GONE
        rootView!!.findViewById<View>(R.id.wacth_now_info_container)?.visibility = View.GONE

        timeHolderWatch = TimeHolderWatch(rootView!!).apply { init() }
        mListContainer = rootView!!.findViewById(R.id.watch_view_container_list)

        // Pull-to-refresh runs onRefresh, which reloads the watch list without the cache.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.setOnRefreshListener { this.onRefresh() }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.setColorSchemeResources(R.color.primary_color)
        // Pull-to-refresh is only allowed while the scroll view is at the top
        requireView().findViewById<NotifyingScrollView>(R.id.scrollViewWatch)?.onScrollChangedListener = { _, _, scrollY, _, _ ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isEnabled = scrollY == 0
        }
    }

    private fun configureViewForTablet() {
        // Layouts without containerRelativeLayout skip the side panel setup entirely.
        if (requireView().findViewById<RelativeLayout>(R.id.containerRelativeLayout) == null) return

        requireView().findViewById<RelativeLayout>(R.id.containerRelativeLayout)?.layoutParams = LinearLayout.LayoutParams(
            viewWatchTablet.widthPanelLateral, ViewGroup.LayoutParams.MATCH_PARENT)

        requireView().findViewById<RecyclerView>(R.id.right_collection)?.layoutManager = LinearLayoutManager(activity)
        // Any touch on the side list disables pull-to-refresh; an ACTION_DOWN while the list's
        // last scroll delta is 0 re-enables it. Returning false leaves the event to the
        // RecyclerView's own scrolling.
        requireView().findViewById<RecyclerView>(R.id.right_collection)?.setOnTouchListener { v, event ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isEnabled = false
            if (event.action == MotionEvent.ACTION_DOWN && lastScrollDy == 0) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isEnabled = true
                v.performClick()
            }
            false
        }

        requireView().findViewById<TextView>(R.id.titleTextView)?.apply {
            applyBoldStyle()
        }

        requireView().findViewById<RecyclerView>(R.id.right_collection)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Kept for the touch listener above: a non-zero delta means the list was moving,
                // so a new touch should not start a refresh.
                lastScrollDy = dy
            }
        })
    }

    // Reloads the programme schedule and schedules itself again
    private val mRunnable: Runnable = object : Runnable {
        // First run comes 3000 ms after onResume, then every 30000 ms: resume at 0 s gives runs at
        // 3 s, 33 s, 63 s and so on until onPause.
        override fun run() {
            executeScheduleTask()
            mHandler!!.postDelayed(this, mProgramTimeInterval)
        }
    }

    private fun renderPrograms(programs: List<Program>) {
        // The first two entries are used as current and next programme; with one or no programme
        // the schedule header is hidden and the error view shown. setData returns a progress value
        // that is passed as an Int to the fallback player, if there is one.
        if (programs.size >= 2) {
            timeHolderWatch.hideSchedulePlaceHolder()
            mListContainer?.removeAllViews()

            val progress = timeHolderWatch.setData(programs[0], programs[1])
            videoScreenFragment?.setVideoControllerProgress(progress.toInt())
        } else {
            hideScheduleHeader()
        }
    }

    private fun loadData() {
        // The check reads the cached JSON on the calling thread; the value used is read again on
        // the IO dispatcher before fillData builds the list from it.
        if (PreferenceHelper.getStringPreference(
                "APP_WATCH_ARTICLE",
                requireActivity()
            ) != null
        ) {
            launch {
                val data = withContext(Dispatchers.IO) {
                    PreferenceHelper.getStringPreference(
                        "APP_WATCH_ARTICLE",
                        AlJazeeraApplication.getInstance()
                    )
                }
                fillData(data)
            }
        }

        // When allowUpdate accepts the stored home update date, the fragment registers itself with
        // the notification receiver before loadWatchList starts, so the result can reach update or
        // onFail.
        if (AlJazeeraApplication.allowUpdate(
                PreferenceHelper.getStringPreference("APP_HOME_DATE_UPDATE", requireActivity()), 1)
        ) {
            AljazeeraNotificationReceiver.watchFragment = this
            WatchController.loadWatchList()
        }
    }

    /**
     * Entry point for a fresh watch list from outside; handled exactly like cached data.
     */
    fun update(response: String) {
        fillData(response)
    }

    /**
     * A failed remote load keeps the current content, stops the spinner after the delay and shows
     * the request error message.
     */
    fun onFail(response: String?) {
        Timber.tag(TAG).e(response)
        pauseSwipeRefreshLayout()
        showErrorRequestMessage()
    }

    private fun pauseSwipeRefreshLayout() {
        launch {
            // The spinner stops one second after the call, not immediately, unless the view is
            // gone by then.
            delay(1000)
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = false
        }
    }

    private fun fillData(response: String?) {
        // Existing article containers are removed first, so each call replaces the list. A null or
        // empty response leaves the container empty and only stops the spinner.
        baseActivity?.removeAllArticleContainers(requireView().findViewById<LinearLayout>(R.id.watch_collection_container))
        if (!response.isNullOrEmpty()) {
            val articleResponse = Gson().fromJson(response, ArticleResponseModel::class.java)
            val collection = CollectionNews.createCategoryForWatchFragment(articleResponse?.categories,
                requireView().findViewById(R.id.watch_collection_container)
            )
            createCollection(collection)
            showProgressBar(false)
            // Every successful fill also reloads the schedule, independent of the 30-second
            // polling.
            executeScheduleTask()
        }
        pauseSwipeRefreshLayout()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Phone landscape hides the scroll content and toolbar and lets the video fill the screen,
        // also hiding the fallback player's full-screen control; portrait restores all of it and
        // the fixed video height.
        if (OrientationController.orientationLandScapeAndDifferentToTablet(requireActivity())) {
            requireView().findViewById<NotifyingScrollView>(R.id.scrollViewWatch)?.visibility = View.GONE
            requireView().findViewById<LinearLayoutCompat>(R.id.fragment_watch_video)?.layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            baseActivity?.toolbarController?.toolbar?.visibility = View.GONE
            videoScreenFragment?.setVisibilityFullScreen(View.GONE)
        } else if (OrientationController.orientationPortraitAndDifferentToTablet(requireActivity())) {
            setHeightToVideoScreen()
            requireView().findViewById<NotifyingScrollView>(R.id.scrollViewWatch)?.visibility = View.VISIBLE
            baseActivity?.toolbarController?.toolbar?.visibility = View.VISIBLE
            videoScreenFragment?.fullScreen = false
            videoScreenFragment?.setVisibilityFullScreen(View.VISIBLE)
        }
    }

    private fun setHeightToVideoScreen() {
        // The video area gets the full width and the height computed by ViewWatchTablet.
        requireView().findViewById<LinearLayoutCompat>(R.id.fragment_watch_video)?.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                viewWatchTablet.heightVideo
            )
    }

    private fun onRefresh() {
        launch {
            // Reloads directly through ArticleController instead of the WatchController and
            // receiver path used by loadData.
            val data = ArticleController.loadWatchList()
            // A null result stops the spinner, shows the error message and leaves the current
            // content in place.
            if (data == null) {
                pauseSwipeRefreshLayout()
                showErrorRequestMessage()
            } else {
                fillData(data)
            }
        }
    }

    private fun initProgramHandleController() {
        // An existing handler is reused; each call posts one more delayed run of mRunnable.
        if (mHandler == null) {
            mHandler = Handler()
        }
        mHandler!!.postDelayed(mRunnable, 3000)
    }

    private fun executeScheduleTask() {
        // Fetches the scheduled programmes, then renders them in the same coroutine once they
        // arrive.
        launch {
            val scheduledPrograms = ProgramRepository.getScheduledPrograms()
            renderPrograms(scheduledPrograms)
        }
    }

    private  fun hideScheduleHeader() {
        // The schedule block is replaced by the error view; its retry button starts a refresh,
        // hides the error view and shows the progress bars until fillData hides them.
        requireView().findViewById<View>(R.id.fragment_schedule)?.visibility = View.GONE

        requireView().findViewById<View>(R.id.include_errror)?.also {
            it.visibility = View.VISIBLE
            it.findViewById<View>(R.id.tryAgainButton)?.setOnClickListener {
                onRefresh()
                requireView().findViewById<View>(R.id.include_errror)?.visibility = View.GONE
                showProgressBar(true)
            }
        }
    }

    private fun createCollection(collectionObject: CollectionNews) {
        // The collection goes into the child CollectionNewsFragment only if that fragment is
        // present, under the cache key used by loadData.
        val fragment = findFragmentById(R.id.collection_fragment) as? CollectionNewsFragment
        fragment?.run {
            createContainer(collectionObject,"APP_WATCH_ARTICLE", this@WatchFragment.getString(R.string.watch_title), "")
        }

        // The first category's title is shown upper-cased with the default locale; with no
        // category the title text becomes null.
        val category = collectionObject.categories?.firstOrNull()
        requireView().findViewById<TextView>(R.id.titleTextView)?.text = category?.title?.uppercase(Locale.getDefault())


        // The side list adapter is set only when the first category has content, sized from the
        // tablet panel width and height.
        category?.content?.let { content ->
            requireView().findViewById<RecyclerView>(R.id.right_collection)?.adapter =
                WatchAdapter(content, viewWatchTablet.widthPanelLateral, viewWatchTablet.height,getString(R.string.watch_title))
        }
    }
    /**
     * Runs in a coroutine and returns its Job; true hides the collection and shows both progress
     * bars, false does the reverse.
     */
    private fun showProgressBar(show: Boolean) = launch {
        if (show) {
            requireView().findViewById<LinearLayout>(R.id.watch_collection_container)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.watch_progressbar)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.latest_update_progressbar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.watch_collection_container)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.watch_progressbar)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.latest_update_progressbar)?.visibility = View.GONE
        }
    }
    companion object {
        /**
         * Log tag used with Timber in this fragment.
         */
        val TAG: String = WatchFragment::class.java.simpleName
    }
}
