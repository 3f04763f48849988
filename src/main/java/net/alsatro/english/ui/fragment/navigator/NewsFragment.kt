/*
 * Shows the home news list, using a single-column RecyclerView with NewsAdapter on phones and a
 * staggered TwoWayView grid with NewsAdapterTablet on tablets. onResume subscribes to the EventBus
 * and asks HomeNewsController to load news, either on the first resume or when a minute has passed
 * since the last answer. Success events re-run JsonToArrayBlockContent in a coroutine, whose
 * non-null blocks reach onToArrayBlockContentFinished and then the adapter of the current device
 * type. Fields kept across reloads (mLastUpdateDate, displayedPhoneData, overalScrollDy and
 * removeAndRecycleExistingViews) decide whether a reload refreshes quietly, scrolls back to the
 * top or shows a "new stories" alert. Events only arrive between onResume and onPause, because the
 * fragment unsubscribes in onPause.
 */
package net.alsatro.english.ui.fragment.navigator

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

import net.alsatro.english.R
import net.alsatro.english.activity.MainActivity
import net.alsatro.english.asycntask.JsonToArrayBlockContent
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ArticleController
import net.alsatro.english.controller.HomeNewsController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.controller.UserController
import net.alsatro.english.dao.FavoriteDao
import net.alsatro.english.interfaces.AppDelegate
import net.alsatro.english.model.BlockContent
import net.alsatro.english.model.article.ArticleOffline
import net.alsatro.english.notification.AljazeeraNotificationReceiver
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.ui.adapter.NewsAdapter
import net.alsatro.english.ui.adapter.NewsAdapterTablet
import net.alsatro.english.ui.fragment.BaseFragment
import net.alsatro.english.ui.widget.BottomNavigation
import net.alsatro.english.ui.widget.CoolBackgroundColorSpan
import net.alsatro.english.util.Constants
import net.alsatro.english.util.DateStringUtils
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils
import net.alsatro.english.util.equalsIgnoreCase
import net.alsatro.english.util.isValid
import net.alsatro.english.util.subscribe
import net.alsatro.english.util.unsubscribe

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.lucasr.twowayview.TwoWayLayoutManager
import org.lucasr.twowayview.widget.SpacingItemDecoration
import org.lucasr.twowayview.widget.StaggeredGridLayoutManager
import org.lucasr.twowayview.widget.TwoWayView

/**
 * Acts as an AppDelegate so it gets media-browser, playback and program callbacks; the four media
 * and playback overrides only pass through to BaseFragment.
 */
class NewsFragment : BaseFragment(), AppDelegate {

    /**
     * Text of the new-stories alert; its text size also sets the badge size, at 0.8 of it, in
     * displayNewStoriesAlert.
     */
    private lateinit var mTextViewNews: TextView
    private var mNewsAdapter: NewsAdapter? = null
    private var mNewsAdapterTablet: NewsAdapterTablet? = null
    /**
     * Set true in onViewCreated and read once by the next onResume, which then always loads news
     * and clears the flag.
     */
    private var mFirstTimeLoad: Boolean = false
    /**
     * Time of the last load answer, whether success, same data or failure; null means no answer
     * yet, which changes how an empty parse result and the interval refresh behave.
     */
    private var mLastUpdateDate: Date? = null
    /**
     * Running sum of vertical scroll deltas, so scrolling back up lowers it again; on phones a
     * positive value makes new data show the alert instead of redrawing at once.
     */
    private var overalScrollDy: Int = 0
    /**
     * Set on each resume so onPause can report the time spent on the screen.
     */
    private var timestamp: Long = 0
    /**
     * Deepest scroll position reached, from 0 to 100; this class only ever raises it, and onPause
     * reports it.
     */
    private var scrollPercentage: Double = 0.0
    /**
     * Cleared only by the same-data event, so the next tablet reload keeps the scroll position;
     * onToArrayBlockContentFinished sets it back to true afterwards.
     */
    private var removeAndRecycleExistingViews: Boolean = true
    /**
     * Last block list handed to either adapter, tablet included; it is the base for change
     * detection, new-guid detection, swipeable guids and screen article loading.
     */
    private var displayedPhoneData: List<BlockContent>? = null

    /**
     * One listener is shared by whichever list is shown; it tracks scroll depth, feeds toolbar
     * alpha and enables pull-to-refresh only at the top.
     */
    private val onNewsListScrollListener: RecyclerView.OnScrollListener = object
        : RecyclerView.OnScrollListener() {
        // Remembers the last value written to the refresh layout's isEnabled, so the view is only
        // touched when the state flips.
        private var statusEnableRefresh = true

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only downward scrolling hides the alert and can raise the recorded depth.
            if (dy > 0) {
                val alertNewsView = (requireView().findViewById<View>(R.id
                        .alert_new_stories))
                if (alertNewsView != null) {
                    if (alertNewsView.visibility == View.VISIBLE) {
                        hideNewStoriesAlert()
                    }
                }

                val offset = recyclerView.computeVerticalScrollOffset()
                val extent = recyclerView.computeVerticalScrollExtent()
                val range = recyclerView.computeVerticalScrollRange()
                // Depth is offset over the scrollable distance; for example offset 600, range 2000
                // and extent 800 give 100 × 600 / 1200 = 50. When the content fits, the divisor is
                // 0, and float 0/0 gives NaN, which fails the comparison below.
                val percentage = 100.0f * offset.toFloat() /
                        (range - extent).toFloat()
                if (percentage > scrollPercentage) {
                    scrollPercentage = percentage.toDouble()
                }
            }
            // Added in both directions, so the toolbar background alpha follows the net distance
            // from the top.
            overalScrollDy += dy
            baseActivity?.toolbarController?.setBackgroundNavigationAlphaListener(overalScrollDy)

            // The list counts as at its top when it has no children or the first attached child's
            // top edge is at or below the list's top edge.
            val isFirstItemVisible: Boolean = (if (recyclerView.childCount == 0) 0
            else recyclerView.getChildAt(0).top) >= 0

            if (statusEnableRefresh != isFirstItemVisible) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isEnabled =
                        isFirstItemVisible
                statusEnableRefresh = isFirstItemVisible
            }
        }
    }


    override fun onMediaBrowserConnected() {
        super.onMediaBrowserConnected()
    }

    override fun onMediaBrowserConnectionFailed() {
        super.onMediaBrowserConnectionFailed()
    }

    override fun onMediaBrowserSuspended() {
        super.onMediaBrowserSuspended()
    }

    override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
    }

    /**
     * Builds the tablet grid: a column count from getColumns, a right-to-left language direction
     * and vertical orientation.
     */
    private fun getLayoutManager(): StaggeredGridLayoutManager {
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(activity?.baseContext)
        staggeredGridLayoutManager.setNumColumns(getColumns())
        staggeredGridLayoutManager.setLanguageDirection("rtl")
        staggeredGridLayoutManager.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL)
        return staggeredGridLayoutManager
    }

    /**
     * With no settings response the grid falls back to 4 tablet or 2 phone columns. Once a
     * response exists, the news grid entry for the device type must be present, or the !! throws.
     */
    private fun getColumns(): Int {
        val columns: Int
        if (ScreenController.isTablet()) {
            columns = if (AlJazeeraApplication.instance.settingResponse == null) {
                4
            } else AlJazeeraApplication.instance.settingResponse?.data?.grids?.news?.tablet!!.columns
        } else {
            columns = if (AlJazeeraApplication.instance.settingResponse == null) {
                2
            } else AlJazeeraApplication.instance.settingResponse?.data?.grids?.news?.phone!!.columns
        }
        return columns
    }

    /**
     * Takes the parsed blocks from executeJsonToArrayBlockContent. Tablets set the list on the
     * grid adapter directly, while phones refresh favorites and go through displayContent.
     */
    private fun onToArrayBlockContentFinished(items: List<BlockContent>) {

        // An empty result triggers a fetch instead of clearing what is shown, but only before any
        // load has answered: an empty answer only stops the spinner, so it is not fetched again.
        if (items.isEmpty()) {
            if (mLastUpdateDate == null) refreshContents() else showList()
            return
        }

        (activity as? MainActivity)?.run {

            if (ScreenController.isTablet()) {

                mNewsAdapterTablet?.items = items
                // displayedPhoneData must be set before the next two calls, because both read it
                // to build swipeable guids and load screen articles.
                displayedPhoneData = items
                mNewsAdapterTablet?.notifyDataSetChanged()
                prepareSwipeableArticles()
                executeFetchHomeScreenArticles()

                // Unless the reload brought the same data, scroll tracking resets and the grid
                // returns to the top; the flag is then set again for the next reload.
                if (removeAndRecycleExistingViews) {
                    overalScrollDy = 0
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isEnabled = true
                   requireView().findViewById<TwoWayView>(R.id.list_view_tablet)?.smoothScrollToPosition(0)
                }
                removeAndRecycleExistingViews = true

                showList()

            } else {
                // Inside run, this is the activity, so the controller and DAO receive it.
                // Favorites are replaced with the database list only when user info exists.
                if (UserController.hasUserInfo(this)) {
                    val dbFavoriteArticleGuidList: List<String> = FavoriteDao.getFavoriteArticleIds(this)
                    favoriteIds?.clear()
                    favoriteIds?.addAll(dbFavoriteArticleGuidList)
                }

                // favoriteIds must be non-null by now, since displayContent applies !! to it.
                displayContent(items, favoriteIds)
            }
        }
    }


    /**
     * Reads the "skipAudioBlocked" argument, false when absent or when there are no arguments, and
     * passes it as the live-stream flag. It then parses in a coroutine and drops null entries
     * before handing the rest on.
     */
    private fun executeJsonToArrayBlockContent() {
        val arguments = this.arguments
        var shouldShowLiveStreamCard = false
        if (arguments != null) {
            shouldShowLiveStreamCard = arguments.getBoolean("skipAudioBlocked", false)
        }
        launch {
            JsonToArrayBlockContent.toArrayBlockContent(shouldShowLiveStreamCard).let {
                onToArrayBlockContentFinished(it.filterNotNull())
            }
        }
    }

    private fun executeFetchHomeScreenArticles() {
        // Passes the current displayedPhoneData, which is null until the first list is displayed.
        ArticleController.loadScreenArticles(displayedPhoneData)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts a parse as soon as the activity exists, without waiting for a network answer, so
        // any stored content can show before loadNews replies.
        executeJsonToArrayBlockContent()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    /**
     * Shows one of the two lists based on the device type and gives it the shared scroll listener,
     * an adapter and a spacing decoration built from the same margin dimension. It then registers
     * with the application and arms mFirstTimeLoad for the next resume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mTextViewNews = view.findViewById(R.id.textViewNews)
        val closeNotificationButton: ImageView = view.findViewById(R.id.closeNotificationButton)
        // Tapping the alert scrolls the phone list to the top and sends the adapter notify that
        // displayContent held back while the user was scrolled down.
        requireView().findViewById<View>(R.id.alert_new_stories)
                ?.setOnClickListener {
                    requireView().findViewById<RecyclerView>(R.id.list_view)?.smoothScrollToPosition(0)
                    mNewsAdapter?.notifyDataSetChanged()
                    hideNewStoriesAlert()
                }
        closeNotificationButton.setOnClickListener { hideNewStoriesAlert() }

        if (ScreenController.isTablet()) {

            requireView().findViewById<RecyclerView>(R.id.list_view)?.visibility = View.GONE
            requireView().findViewById<TwoWayView>(R.id.list_view_tablet)?.visibility = View.VISIBLE
            requireView().findViewById<TwoWayView>(R.id.list_view_tablet)?.setHasFixedSize(true)
            requireView().findViewById<TwoWayView>(R.id.list_view_tablet)?.addOnScrollListener(onNewsListScrollListener)
            requireView().findViewById<TwoWayView>(R.id.list_view_tablet)?.setLayoutManager(
                    getLayoutManager())
            val margins = resources.getDimension(R.dimen.news_grid__program_margin).toInt()
            requireView().findViewById<TwoWayView>(R.id.list_view_tablet)?.addItemDecoration(
                    VerticalSpaceItemDecorationTablet(margins))
            // The grid adapter starts empty; the cast throws if the host is not a MainActivity.
            mNewsAdapterTablet = NewsAdapterTablet(
                    requireView().findViewById<TwoWayView>(R.id.list_view_tablet),
                    arrayListOf(),
                    activity as MainActivity)
            requireView().findViewById<TwoWayView>(R.id.list_view_tablet)?.adapter = mNewsAdapterTablet
        } else {
            requireView().findViewById<RecyclerView>(R.id.list_view)?.visibility = View.VISIBLE
            requireView().findViewById<TwoWayView>(R.id.list_view_tablet)?.visibility = View.GONE
            val mLayoutManager = LinearLayoutManager(activity,
                    LinearLayoutManager.VERTICAL, false)
            mLayoutManager.isAutoMeasureEnabled = true
            requireView().findViewById<RecyclerView>(R.id.list_view)?.layoutManager = mLayoutManager
            requireView().findViewById<RecyclerView>(R.id.list_view)?.setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.list_view)?.addOnScrollListener(onNewsListScrollListener)
            // Turns off nested scrolling for the phone list.
            requireView().findViewById<RecyclerView>(R.id.list_view)?.isNestedScrollingEnabled = false
            mNewsAdapter = NewsAdapter(this, activity as MainActivity?)
            requireView().findViewById<RecyclerView>(R.id.list_view)?.adapter = mNewsAdapter
            val margins = resources.getDimension(R.dimen.news_grid__program_margin).toInt()
            requireView().findViewById<RecyclerView>(R.id.list_view)
                    ?.addItemDecoration(
                    VerticalSpaceItemDecoration(requireContext(), margins))
            // On phones the article toolbar is hidden here already; onResume hides it again on
            // both device types.
            customToolbar()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.setColorSchemeResources(
                R.color.navigation_bar_text_color)
        // Pull-to-refresh shows the loading state first and then asks for fresh news.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.setOnRefreshListener {
            onLoadingRefresh()
        }
        AlJazeeraApplication.instance.registerListener(this)
        mFirstTimeLoad = true
    }

    private fun customToolbar() {
      (activity?.supportFragmentManager?.findFragmentById(R.id.article_toolbar) as? ToolbarController)?.toolbar?.visibility = View.GONE
    }

    /**
     * Subscribes before any load starts, so the answer events from HomeNewsController can reach
     * this fragment.
     */
    override fun onResume() {
        super.onResume()

        customToolbar()
        timestamp = System.currentTimeMillis()
        val eventBus = EventBus.getDefault()
        eventBus.subscribe(this)
        // The first resume always loads. Later resumes load only after the interval check and also
        // reset removeAndRecycleExistingViews, so such a reload returns the tablet grid to the
        // top.
        if (mFirstTimeLoad) {
            HomeNewsController.loadNews()
        } else if (doTimeIntervalRefresh()) {
            removeAndRecycleExistingViews = true
            PreferenceHelper.saveBooleanPreference("APP_HOME_UPDATE",
                    false, AlJazeeraApplication.instance)
            HomeNewsController.loadNews()
        }
        mFirstTimeLoad = false

        // Static link for the notification receiver, cleared again in onDestroy.
        AljazeeraNotificationReceiver.newsFragment = this

        AnalyticsController.trackerView(context, "20001", "Top Stories")
        // The screen id here matches the one used in onPause.
        AnalyticsController.recordScreenName(activity,
                "Top Stories".toUpperCase(Locale.getDefault()) + "-20001",
                "TOP_STORIES")
        prepareSwipeableArticles()
    }

    private fun doTimeIntervalRefresh(): Boolean {
        // Whole minutes come from integer division: 59,999 ms gives 0 and false, while 60,000 ms
        // gives 1 and true. With no answer yet it is false, and the first resume is covered by
        // mFirstTimeLoad.
        return mLastUpdateDate != null && (Date().time - mLastUpdateDate!!.time) / 60000 >= 1
    }

    /**
     * Collects the blocks whose guid is not in oldData, then builds the alert text from the first
     * one's title and a styled badge. For three new stories the text reads title, "+2" and
     * text_new_more; for one it reads text_new and then the title. With none, the alert is hidden
     * without animation.
     */
    private fun displayNewStoriesAlert(newData: List<BlockContent>,
                                       oldData: MutableList<BlockContent>?) {

        val newStories: MutableList<BlockContent> = mutableListOf()

        for (item in newData) {
            if (isNewGuid(item.guid, oldData)) {
                newStories.add(item)
            }
        }
        val storyNo = newStories.size
        if (storyNo > 0) {
            // Uses the first new block's title content column.
            val spannableTitle = SpannableString(newStories.first().title.contentColumn)
            val spannableText = SpannableString(
                    if (storyNo > 1) "+" + (storyNo - 1) + " " + getString(R.string.text_new_more) else
                        getString(R.string.text_new))
            spannableText.setSpan(
                    CoolBackgroundColorSpan(resources.getColor(
                            R.color.white), resources.getColor(R.color.primary_color),
                            Utils.dpToPx(20, requireContext()), 20F, 20F, 20F),
                    0, spannableText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The badge gets a background span, 80% of the alert text size and bold style across
            // its whole length.
            spannableText.setSpan(AbsoluteSizeSpan((mTextViewNews.textSize * 0.8).toInt()), 0,
                    spannableText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableText.setSpan(StyleSpan(Typeface.BOLD),
                    0, spannableText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            mTextViewNews.text = if (storyNo > 1) TextUtils.concat(
                    spannableTitle, " ", spannableText) else TextUtils.concat(spannableText, " ",
                    spannableTitle)
            showNewStoriesAlert()
        } else requireView().findViewById<View>(R.id.alert_new_stories)?.visibility = View.GONE
    }

    /**
     * Returns early when the alert is already visible, so a second batch of new data does not
     * restart the slide-in.
     */
    private fun showNewStoriesAlert() {
        val alertNewsView: View? = requireView().findViewById(R.id.alert_new_stories)

        if (alertNewsView?.visibility == View.VISIBLE) return

        val ctx = context

        ctx?.let {
            requireView().findViewById<View>(R.id.alert_new_stories)?.setBackgroundColor(it.resources
                    .getColor(R.color.navigation_bar_color))
            requireView().findViewById<View>(R.id.alert_new_stories)?.visibility = View.VISIBLE
            // The height is read after making the view visible; a view not yet laid out reports 0,
            // and the slide then covers no distance.
            val height: Float = requireView().findViewById<View>(R.id.alert_new_stories)?.height?.toFloat() ?: 0f
            val animate = TranslateAnimation(0f, 0f, -height, 0f)
            // Slides down from one height above its place over 1000 ms; fillAfter keeps the final
            // position.
            animate.duration = 1000
            animate.fillAfter = true
            requireView().findViewById<View>(R.id.alert_new_stories)?.startAnimation(animate)
        }
    }

    /**
     * Called when scrolling down, tapping the alert or pressing the close button; it starts a 600
     * ms slide up and sets the alert to GONE.
     */
    private fun hideNewStoriesAlert() {
        val height: Float = requireView().findViewById<View>(R.id.alert_new_stories)?.height?.toFloat() ?: 0f
        val animate = TranslateAnimation(0f, 0f, 0f, -height)
        animate.duration = 600
        animate.fillAfter = true
        requireView().findViewById<View>(R.id.alert_new_stories)?.startAnimation(animate)
        requireView().findViewById<View>(R.id.alert_new_stories)?.visibility = View.GONE
    }

    /**
     * A null old list makes every guid new, because that check runs before the null-guid check.
     * Otherwise a null guid or the custom ad block guid is never new, and any other guid is new
     * only if no old block has an equal guid. For example, old guids A and B with new guids B and
     * C mark only C.
     */
    private fun isNewGuid(guid: String?, oldData: MutableList<BlockContent>?): Boolean {
        if (oldData == null) {
            return true
        }

        if (guid == null || Constants.CUSTOM_AD_BLOCK.equalsIgnoreCase(guid)) {
            return false
        }
        var blockContent: BlockContent? = null

        for (item in oldData) {
            if (item.guid == guid) {
                blockContent = item
                break
            }
        }
        return blockContent == null
    }

    /**
     * A failure still stamps mLastUpdateDate, so the one-minute interval refresh counts from the
     * failed attempt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(failEvent: UIEvent.Fail) {
        mLastUpdateDate = Date()
        if (isAdded) {
            // Pull-to-refresh is turned off after a failure; the scroll listener turns it back on
            // only when the list's at-top state changes.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isEnabled = false
            showErrorRequestMessage()
        }
    }

    /**
     * Success only re-runs the parse. JsonToArrayBlockContent produces the blocks, and the
     * fragment must still be attached to an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(successEvent: UIEvent.OnSuccess) {
        mLastUpdateDate = Date()
        if (activity != null && isAdded) {
            executeJsonToArrayBlockContent()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(successEvent: UIEvent.OnSameDataLoaded) {
        // Same data still re-parses, but the cleared flag keeps the tablet grid's scroll position
        // and swipe state this once.
        removeAndRecycleExistingViews = false
        mLastUpdateDate = Date()
        if (activity != null && isAdded) {
            executeJsonToArrayBlockContent()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(finishScreen: UIEvent.FinishScreen) = baseActivity?.finishScreen()

    /**
     * Does the same view steps as the failure event but leaves mLastUpdateDate unchanged.
     */
    fun onFail(response: String?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isEnabled = false
        showErrorRequestMessage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UIEvent.TabClickEvent) {
        // A home tab click scrolls only the phone list; on tablets that list is GONE.
        if (BottomNavigation.BottomNavigationButtons.HOME == event.bottomNavigationButton) {
            requireView().findViewById<RecyclerView>(R.id.list_view)?.smoothScrollToPosition(0)
        }
    }

    /**
     * The progress bar replaces the list only when the adapter exists and is empty; otherwise the
     * current items stay on screen under the swipe spinner.
     */
    private fun showLoading() {
        if (ScreenController.isTablet()) {
            if (mNewsAdapterTablet != null && mNewsAdapterTablet?.itemCount == 0) {
                requireView().findViewById<TwoWayView>(R.id.list_view_tablet)?.visibility = View.INVISIBLE
                requireView().findViewById<ProgressBar>(R.id.loading_view)?.visibility = View.VISIBLE
            }
        } else {
            if (mNewsAdapter != null && mNewsAdapter?.itemCount == 0) {
                requireView().findViewById<RecyclerView>(R.id.list_view)?.visibility = View.INVISIBLE
                requireView().findViewById<ProgressBar>(R.id.loading_view)?.visibility = View.VISIBLE
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = true
    }

    /**
     * Ends every loading indicator and shows only the list for the current device type.
     */
    private fun showList() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = false
        requireView().findViewById<TextView>(R.id.emtpy_state_view)?.visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.loading_view)?.visibility = View.INVISIBLE
        if (ScreenController.isTablet()) {
            requireView().findViewById<TwoWayView>(R.id.list_view_tablet)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.list_view)?.visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.list_view)?.visibility =
                    View.VISIBLE
            requireView().findViewById<TwoWayView>(R.id.list_view_tablet)?.visibility = View.GONE
        }
    }

    private fun onLoadingRefresh() {
        showLoading()
        refreshContents()
    }

    /**
     * If data equals the shown list (List equality over the blocks), the adapter is reset and
     * redrawn at once. Otherwise, when overalScrollDy is positive, the adapter gets the data but
     * the redraw waits for an alert tap; at the top it redraws directly. Both paths need non-null
     * ids.
     */
    private fun displayContent(data: List<BlockContent>, ids: MutableList<String>?) {
        prepareSwipeableArticles()
        // Refreshes the live program texts that the adapter's live-stream row shows.
        onProgramsLoaded()
        if (displayedPhoneData != null && displayedPhoneData == data) {
            mNewsAdapter?.setData(data, ids!!)
            displayedPhoneData = data
            mNewsAdapter?.notifyDataSetChanged()
            showList()
        } else {
            mNewsAdapter?.setData(data, ids!!)
            if ((overalScrollDy)>0) {
                // A copy of the previous list is passed, so a null previous list makes every item
                // count as new.
                displayNewStoriesAlert(data, displayedPhoneData?.toMutableList())
            } else {
                mNewsAdapter?.notifyDataSetChanged()
            }
            // Stored before the screen articles are loaded, because executeFetchHomeScreenArticles
            // reads this field.
            displayedPhoneData = data
            executeFetchHomeScreenArticles()
            showList()
        }
    }

    private fun prepareSwipeableArticles() {
        // The preference is treated as false when there is no activity.
        val hasSwipeableArticles = activity?.let { PreferenceHelper.getBooleanPreference("swipeable-articles", it) }
                ?: false

        val topStoriesGuids: MutableList<ArticleOffline>? =
                if (hasSwipeableArticles && activity is MainActivity) getGuidsForPhone(displayedPhoneData)
                else null


        // A null list is also written, which clears any guids the activity held before.
        if (activity is MainActivity)
            (activity as MainActivity).topStoriesGuids = topStoriesGuids

    }

    /**
     * Returns null for a null or empty list. Blocks whose storyType matches "Special Coverage" in
     * any case are expanded into their coverage items, and only on phones. Any other block adds
     * its own offline data, and only items with a valid guid are kept. For example, a phone list
     * holding one normal story and one coverage with two valid items gives three entries.
     */
    private fun getGuidsForPhone(blocks: List<BlockContent>?): MutableList<ArticleOffline>? {
        if (blocks.isNullOrEmpty()) return null
        val topStoriesGuids: MutableList<ArticleOffline> = mutableListOf()

        for (content: BlockContent in blocks) {
            if ("Special Coverage".equalsIgnoreCase(content.storyType)) {
                // Special coverage items are skipped on tablets
                if (!ScreenController.isTablet()) {
                    content.newsCoverageItems?.forEach {
                        if (it.guid.isValid()) topStoriesGuids.add(it.dataForOffline)
                    }
                }
            } else {
                if (content.guid.isValid()) topStoriesGuids.add(content.dataForOffline)
            }
        }
        return topStoriesGuids
    }

    private fun refreshContents() {
        // Clears the home-update preference before each load, as onResume's interval reload does.
        PreferenceHelper.saveBooleanPreference("APP_HOME_UPDATE",
                false, AlJazeeraApplication.instance.baseContext)
        HomeNewsController.loadNews()
    }

    override fun onPause() {
        super.onPause()
        // Events sent while paused are not delivered to this fragment.
        EventBus.getDefault().unsubscribe(this)
        AnalyticsController.userLeftView("20001")
        // Reports the time since the resume timestamp and the deepest scroll percentage for this
        // screen.
        AlJazeeraApplication.instance
                .setNavigationTracker("20001", "Top Stories", "TOP_STORIES", Utils.getTimeSpentInSeconds(timestamp),
                        scrollPercentage)
    }

    /**
     * Uses view? because the view may already be gone at this point. It stops the spinner,
     * detaches listeners and adapters from both lists and drops the static link held for the
     * notification receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = false
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.setOnRefreshListener(null)
        view?.findViewById<RecyclerView>(R.id.list_view)?.adapter = null
        view?.findViewById<RecyclerView>(R.id.list_view)?.removeOnScrollListener(onNewsListScrollListener)
        view?.findViewById<TwoWayView>(R.id.list_view_tablet)?.adapter = null
        view?.findViewById<TwoWayView>(R.id.list_view_tablet)?.removeOnScrollListener(onNewsListScrollListener)
        AljazeeraNotificationReceiver.newsFragment = null
        AlJazeeraApplication.instance.unregisterProgramRendererListener(this)
    }

    override fun onProgramsLoaded() {
        // Do this only when running on mobile devices
        if (ScreenController.isTablet()) {
            return
        }

        // Needs at least two rendered programs: index 0 is the current one and index 1 the next.
        if (!isAdded || AlJazeeraApplication.mRenderedPrograms.size < 2) {
            return
        }
        val current = AlJazeeraApplication.mRenderedPrograms[0]
        val next = AlJazeeraApplication.mRenderedPrograms[1]
        AlJazeeraApplication.mCurrentProgramTitle = current.title?.title ?: ""
        val startDate = next.startDate
        val startTime = next.startTime
        if (!startDate.isNullOrEmpty() && !startTime.isNullOrEmpty()) {
            // Subtracts the current time in seconds from DateStringUtils.setTime's result and
            // divides by 60 into whole minutes; 1,500 seconds give 25 minutes. The value is
            // negative once the next program's start has passed.
            val remaining = DateStringUtils.setTime(startDate, startTime) -
                    System.currentTimeMillis() / 1000
            val min = remaining / 60
            AlJazeeraApplication.mCurrentProgramRemainingTime = DateStringUtils.getMinutes(requireContext(),
                    min.toInt()) + " " + resources.getString(R.string.time_remaining)
        }
        // Pushes the new title and remaining time to the live-stream row and the bottom
        // navigation.
        mNewsAdapter?.updateLiveStreamViewHolder()
        baseActivity?.bottomNavigation?.updateCurrentProgram()
    }

    /**
     * Phone spacing: each item gets only a bottom gap of the margin scaled by the density
     * multiplier. On tablets the offsets set by the base call stay.
     */
    private class VerticalSpaceItemDecoration(private val context: Context, private val verticalSpaceHeight: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            if (!ScreenController.isTablet()) {
                outRect.bottom = (Utils.getMultiplierFactorAccordingToDensity(context) * verticalSpaceHeight).toInt()
                outRect.top = 0
                outRect.left = 0
                outRect.right = 0
            }
        }
    }


    /**
     * Tablet grid spacing uses the same value for both axes. Position 0 gets no spacing only when
     * ScreenController reports a phone; every other case uses SpacingItemDecoration's offsets.
     */
    private class VerticalSpaceItemDecorationTablet(verticalSpaceHeight: Int) : SpacingItemDecoration(verticalSpaceHeight, verticalSpaceHeight) {

        override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
            when {
                itemPosition == 0 && !ScreenController.isTablet() -> {
                    outRect.bottom = 0
                    outRect.top = 0
                    outRect.left = 0
                    outRect.right = 0
                }

                else -> super.getItemOffsets(outRect, itemPosition, parent)
            }
        }
    }
}
