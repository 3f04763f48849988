/*
 * A news fragment for either the BROWSE or the WATCH type. It shows a list of article collections,
 * an image pager for the first category, a banner ad and a swipe-to-refresh. loadData first shows
 * JSON cached in preferences. If the update window allows, it also registers this fragment with
 * AljazeeraNotificationReceiver and starts a controller load, whose result arrives through the
 * public update or onFail. A swipe calls ArticleController directly. Every success path goes
 * through fillData, which parses the JSON and hands it to createCollection. The last vertical
 * scroll offset in keepPositionDy is shared by the toolbar alpha, the refresh enabling and the
 * pager's scroll callback.
 */
package net.alsatro.english.ui.fragment.navigator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.relex.circleindicator.CircleIndicator
import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.adapter.OnPageChangeListenerAdapter
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ArticleController
import net.alsatro.english.controller.BrowseController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.SectionIntentController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.controller.WatchController
import net.alsatro.english.model.CollectionNews
import net.alsatro.english.model.News
import net.alsatro.english.model.responses.ArticleResponseModel
import net.alsatro.english.model.responses.Category
import net.alsatro.english.notification.AljazeeraNotificationReceiver
import net.alsatro.english.ui.AdHandler
import net.alsatro.english.ui.adapter.BrowseImageGalleryAdapter
import net.alsatro.english.ui.fragment.BaseFragment
import net.alsatro.english.ui.fragment.CollectionNewsFragment
import net.alsatro.english.ui.widget.CustomSwipeToRefresh
import net.alsatro.english.ui.widget.NotifyingScrollView
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils
import net.alsatro.english.util.ViewWatchTablet
import net.alsatro.english.util.findFragmentById
import timber.log.Timber

class BrowseFragment : BaseFragment() {

    private lateinit var adHandler: AdHandler
    /**
     * Read from the "type" argument in onViewCreated and stays null until then; it picks the
     * loader, the preference keys, the collection factory and the play icon.
     */
    private var mType: BrowseType? = null
    /**
     * Reported to the navigation tracker in onPause.
     */
    private var scrollPercentage: Double = 0.0
    /**
     * The last vertical offset of the scroll view. It lets refresh work only at the top, restores
     * the toolbar alpha on resume and is saved under "curChoice".
     */
    private var keepPositionDy: Int = 0
    /**
     * Set in onResume; onPause turns it into the seconds spent on screen.
     */
    private var timestamp: Long = 0

    enum class BrowseType {BROWSE, WATCH}

    companion object {

        private val TAG = BrowseFragment::class.java.simpleName


        /**
         * The enum is stored as a Serializable under "type", which onViewCreated reads back with a
         * safe cast.
         */
        fun newInstance(type: BrowseType): BrowseFragment {
            return BrowseFragment().apply {
                arguments = bundleOf("type" to type)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_browse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<CustomSwipeToRefresh>(R.id.swipe_container)?.setColorSchemeResources(R.color.navigation_bar_text_color)
        requireView().findViewById<CustomSwipeToRefresh>(R.id.swipe_container)?.setOnRefreshListener {
            onTypeRefresh()
        }
        // A missing or wrong-typed argument leaves mType null instead of throwing.
        mType = arguments?.getSerializable("type") as? BrowseType
        val mAdContainer = view.findViewById<LinearLayout>(R.id.adContainer)
        requireView().findViewById<NotifyingScrollView>(R.id.browse_scrollView).run {
            // The third lambda parameter is the vertical offset. Every scroll saves it, fades the
            // toolbar and allows pull-to-refresh only when the offset is 0.
            onScrollChangedListener = { _, _, y, _, _ ->
                keepPositionDy = y
                baseActivity?.toolbarController?.setBackgroundNavigationAlphaListener(y)
                enableOrDisableSwipeRefreshLayout(y)
            }
        }
        setHeightToViewPager()
        loadData()

        // The lambda builds the banner only while a context exists. A null ad unit for "Browse"
        // hides the whole ad area. Otherwise any earlier AdView is removed first, so repeated
        // calls never stack banners.
        adHandler = AdHandler {
            context?.let { ctx ->
                val adUnit = Utils.getAdUnitForScreen("Browse")
                if (adUnit == null) {
                    requireView().findViewById<View>(R.id.ad_container)?.visibility = View.GONE
                } else {
                    mAdContainer?.removeAllViews()
                    val mAdView = AdView(ctx)
                    requireView().findViewById<View>(R.id.ad_container)?.visibility = View.VISIBLE
                    mAdContainer?.addView(mAdView)
                    setAdListener(mAdView)
                    Utils.loadAdUnit(ctx, mAdView, adUnit);
                }
            }
        }
    }

    private fun setAdListener(mAdView: AdView) {
        mAdView.adListener = object : AdListener() {
            // A failed load collapses the ad area so no empty gap is left.
            override fun onAdFailedToLoad(errorCode: Int) {
                requireView().findViewById<View>(R.id.ad_container)?.visibility = View.GONE
            }
        }
    }

    private fun setHeightToViewPager() {
        val viewWatchTablet = ViewWatchTablet(requireActivity())
        // Integer math on the screen width. A 1050 px tablet gives 1050*9/21 = 450 px, and a 1080
        // px phone gives 1080*3/4 = 810 px.
        val height = if (ScreenController.isTablet()) viewWatchTablet.width * 9 / 21 else viewWatchTablet.width * 3 / 4
        val viewPagerFrameLayout = requireView().findViewById<RelativeLayout>(R.id.map_layout)
        viewPagerFrameLayout?.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, height
        )

    }

    /**
     * Only BROWSE changes the toolbar. The title comes from a "title" argument or falls back to
     * the browse title. The alpha is reapplied from keepPositionDy so the toolbar matches the
     * scroll position on return.
     */
    private fun customToolbar() {
        when {
            mType == BrowseType.BROWSE -> {
                baseActivity?.toolbarController?.apply {
                    setTitleListener(arguments?.getString("title", resources.getString(R.string.browse_title)))
                    setIconLeft(ToolbarController.ICON_SEARCH)
                    setAlphaListener(keepPositionDy)
                }
            }

        }
    }

    private fun enableOrDisableSwipeRefreshLayout(dy: Int) {
        // Refresh is enabled only when dy is exactly 0, meaning the content sits at the very top
        // and is not mid page-swipe.
        requireView().findViewById<CustomSwipeToRefresh>(R.id.swipe_container)?.isEnabled = dy == 0
    }

    /**
     * Passed by reference to the pager adapter and opens the tapped item as an article with the
     * browse labels.
     */
    private fun onClick(newsCover: News, categoryTitle: String) {
        SectionIntentController.goToArticleDetail(
            requireActivity(), newsCover, "article", categoryTitle,
            getString(R.string.browse_title), "", "BROWSE"
        )
    }

    override fun onResume() {
        super.onResume()
        timestamp = System.currentTimeMillis()
        customToolbar()
        AnalyticsController.trackerView(context, "News", "Browse")
        AnalyticsController.recordScreenName(activity, "Browse-10004", "BROWSE")
        // Reapplies the refresh state for the saved offset after the fragment returns.
        enableOrDisableSwipeRefreshLayout(keepPositionDy)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsController.userLeftView("Browse")
        AlJazeeraApplication.getInstance().setNavigationTracker(
            "10004",
            "Browse",
            "BROWSE",
            Utils.getTimeSpentInSeconds(timestamp), scrollPercentage
        )
    }

    override fun onDestroy() {
        baseActivity?.toolbarController?.setRightButtonVisibility(View.GONE)
        super.onDestroy()
        // The view is usually already gone at this point
        view?.findViewById<ViewPager>(R.id.browse_pager)?.adapter = null
        view?.findViewById<CustomSwipeToRefresh>(R.id.swipe_container)?.isRefreshing = false
        view?.findViewById<CustomSwipeToRefresh>(R.id.swipe_container)?.setOnRefreshListener(null)
        // Clears the static registration made in loadData, so the receiver no longer points at
        // this destroyed fragment.
        AljazeeraNotificationReceiver.browserFragment = null
        adHandler.destroy()
    }

    private fun hideProgressBar() {
        launch {
            // Swaps the loading spinner for the content container; fillData calls it once a
            // non-empty response has been handled.
            requireView().findViewById<LinearLayout>(R.id.browse_view_container)?.visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.browse_progressbar)?.visibility = View.GONE
        }
    }

    private fun onTypeRefresh() {
        launch {
            // BROWSE loads the browse list; any other value of mType, null included, loads the
            // watch list.
            val response = if (mType != BrowseType.BROWSE) {
                ArticleController.loadWatchList()
            } else {
                ArticleController.loadBrowseList()
            }
            // A null response counts as failure: the spinner is cleared after the delay and an
            // error is shown. On success fillData schedules the same clearing.
            if (response == null) {
                refreshingSwipeLayout()
                showErrorRequestMessage()
            } else {
                fillData(response)
            }
        }

    }

    /**
     * Logs the message, stops the refresh spinner after its delay and shows the error message.
     */
    fun onFail(response: String) {
        Timber.tag(TAG)
            .e(response)
        refreshingSwipeLayout()
        showErrorRequestMessage()

    }

    private fun refreshingSwipeLayout() {

        launch {
            // Keeps the refresh spinner visible for at least one second before clearing it, unless
            // the view is gone by then.
            delay(1000)
            view?.findViewById<CustomSwipeToRefresh>(R.id.swipe_container)?.isRefreshing = false
        }

    }

    private fun fillData(response: String?) {
        refreshingSwipeLayout()
        // Old article containers are removed before parsing so a reload never duplicates them. A
        // null or empty response therefore leaves the list empty and the progress bar still
        // showing.
        baseActivity?.removeAllArticleContainers(requireView().findViewById(R.id.browse_view_container))

        if (!response.isNullOrEmpty()) {
            try {
                val browseHomeResponseModel = Gson().fromJson(
                    response,
                    ArticleResponseModel::class.java
                )
                // The type string is APP_BROWSE_ARTICLE only for BROWSE and
                // APP_BLOCK_WATCH_ARTICLE otherwise.
                createCollection(
                    browseHomeResponseModel,
                    if (mType == BrowseType.BROWSE) "APP_BROWSE_ARTICLE" else "APP_BLOCK_WATCH_ARTICLE"
                )
            } catch (je: JsonSyntaxException) {
                // Malformed JSON is only logged; hideProgressBar still runs afterwards, so the
                // user sees an empty container instead of a spinner.
                Timber.tag(TAG)
                    .e(je)
            }
            hideProgressBar()
        }
    }

    fun update(responseString: String) {
        fillData(responseString)
    }

    private fun loadData() {
        // The cache check always uses the browse key, even for WATCH. The value actually shown
        // comes from the type-specific key, which is read on the IO dispatcher.
        if (PreferenceHelper.getStringPreference("APP_BROWSE_ARTICLE", requireActivity()) != null) {
            launch {
                val key = if (BrowseType.WATCH == mType) "APP_WATCH_ARTICLE" else "APP_BROWSE_ARTICLE"
                val response = withContext(Dispatchers.IO) {
                    PreferenceHelper.getStringPreference(
                        key,
                        AlJazeeraApplication.getInstance()
                    )
                }
                fillData(response)
            }
        }
        // The network load runs only when allowUpdate accepts the stored browse update date.
        if (AlJazeeraApplication.allowUpdate(
                PreferenceHelper.getStringPreference("APP_BROWSE_DATE_UPDATE", requireActivity()),
                1
            )
        ) {
            // Registered before the request starts, which ties this fragment to the receiver until
            // onDestroy clears it.
            AljazeeraNotificationReceiver.browserFragment = this
            if (mType == BrowseType.WATCH) {
                WatchController.loadWatchList()
            } else {
                BrowseController.loadBrowseList()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putInt("curChoice", keepPositionDy)
        }
    }


    /**
     * If the child CollectionNewsFragment is absent, only the pager is filled. Any exception,
     * including a null field hit by the non-null assertions in setDataToViewPager, is caught and
     * logged here.
     */
    private fun createCollection(browseHomeResponseModel: ArticleResponseModel?, type: String) {
        try {
            val collectionNewsFragment = findFragmentById(
                R.id.collection_fragment
            ) as? CollectionNewsFragment
            val categories = browseHomeResponseModel?.categories
            val collectionNews = getCollectionNews(categories)
            collectionNewsFragment?.createContainer(
                collectionNews,
                type, getString(R.string.browse_title), "Browse"
            )
            // Only the first category feeds the pager; a null or empty list leaves the pager
            // unchanged.
            categories.let {
                if (!it.isNullOrEmpty()) {
                    setDataToViewPager(it.first())
                }
            }
            requireView().findViewById<CustomSwipeToRefresh>(R.id.swipe_container)?.isRefreshing = false
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }

    /**
     * WATCH uses the watch factory; every other value of mType, null included, uses the browse
     * factory.
     */
    private fun getCollectionNews(categories: List<Category>?): CollectionNews {
        return if (mType == BrowseType.WATCH) {
            CollectionNews.createCategoryForWatchFragment(
                categories,
                requireView().findViewById<LinearLayout>(R.id.browse_view_container)
            )
        } else {
            CollectionNews.createCategoryForBrowseFragment(
                categories,
                requireView().findViewById<LinearLayout>(R.id.browse_view_container)
            )
        }
    }

    private fun setDataToViewPager(category: Category) {
        // content, contentType and title must all be non-null, or this throws into the catch in
        // createCollection.
        val adapter = BrowseImageGalleryAdapter(
            category.content!!, category.contentType!!,
            category.title!!, ::onClick
        )
        if (mType == BrowseType.WATCH) {
            adapter.showPlayIcon = true
        }
        requireView().findViewById<ViewPager>(R.id.browse_pager)?.adapter = adapter
        requireView().findViewById<CircleIndicator>(R.id.browse_indicator)?.setViewPager(requireView().findViewById<ViewPager>(R.id.browse_pager))
        // Adding the horizontal page offset to the vertical offset blocks refresh during a swipe.
        // At the top (0), dragging a page 200 px gives 200, which disables refresh; once the page
        // settles the offset is 0 and refresh is enabled again.
        requireView().findViewById<CircleIndicator>(R.id.browse_indicator)?.setOnPageChangeListener(object : OnPageChangeListenerAdapter() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { enableOrDisableSwipeRefreshLayout(keepPositionDy + positionOffsetPixels)
            }
        })
        // Opens on the last page; with 5 items that is index 4.
        requireView().findViewById<ViewPager>(R.id.browse_pager)?.setCurrentItem(adapter.count - 1)
    }

}
