/*
 * Shows a filtered list of favorite entries in a recycler view inside a swipe-refresh container,
 * or an empty-state message when nothing is left to show. Entries arrive through newInstance
 * before the view exists, or later through notifyDataSetChanged, and both routes go through
 * setItemList. onViewCreated sets up the list and a scroll listener that switches pull-to-refresh
 * on or off and records the deepest scroll reached. onShow starts a timer, and onHide reports the
 * time spent and that scroll depth to analytics.
 */
package net.alsatro.english.ui.fragment.personaltitle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.fragment.ALJPersonalBaseFragment
import net.alsatro.english.base.helper.applyThinStyle
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.model.FavoritesNews
import net.alsatro.english.ui.adapter.ArticlePersonalTitleAdapter
import net.alsatro.english.ui.widget.recyclerView.AutofitRecyclerView
import net.alsatro.english.ui.widget.recyclerView.MarginDecoration
import net.alsatro.english.util.Utils

class ArticlesPersonalTitleFragment : ALJPersonalBaseFragment() {
    /**
     * The same list instance is handed to the adapter and is only ever cleared and refilled in
     * place, never reassigned.
     */
    val favoriteNews = mutableListOf<FavoritesNews>()
    private var adapter: ArticlePersonalTitleAdapter? = null
    /**
     * Milliseconds stamped by onShow and read by onHide; it stays 0 if onHide runs before any
     * onShow.
     */
    private var timestamp: Long = 0
    /**
     * Highest scroll percentage seen so far; only the scroll listener raises it, and nothing here
     * resets it between show and hide cycles.
     */
    private var scrollPercentage = 0.0
    /**
     * Clears first, so null or fully filtered input leaves an empty list. For example, input
     * holding a video, an article with isCollection 1 and a plain article with isCollection 0
     * keeps only the last.
     */
    private fun setItemList(favorites: List<FavoritesNews>?) {
        favoriteNews.clear()
        val news = favorites?.filter {
            it.mediaType == "article" && it.isCollection == 0
        }
        if (!news.isNullOrEmpty()) favoriteNews.addAll(news)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_topics_personal_title, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each step looks the recycler view up again, and the safe call skips the step if the
        // layout has no such id.
        requireView().findViewById<AutofitRecyclerView>(R.id.topics_recycler_view)?.setHasFixedSize(true)
        requireView().findViewById<AutofitRecyclerView>(R.id.topics_recycler_view)?.addItemDecoration(MarginDecoration())
        requireView().findViewById<AutofitRecyclerView>(R.id.topics_recycler_view)?.itemAnimator = DefaultItemAnimator()
        // Holds whatever newInstance or an earlier notifyDataSetChanged stored before the view was
        // built.
        if (favoriteNews.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.emptyTextView)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.empty_state_container)?.visibility = View.GONE
            // The adapter is created only when there is something to show, so after an empty
            // first load notifyDataSetChanged creates it.
            adapter = ArticlePersonalTitleAdapter(favoriteNews)
            adapter?.parentFragment = this
            requireView().findViewById<AutofitRecyclerView>(R.id.topics_recycler_view)?.adapter = adapter
            requireView().findViewById<AutofitRecyclerView>(R.id.topics_recycler_view)?.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // A top of 0 or more means the first visible row is not pushed above the
                    // list's edge, so refresh is enabled only then. An empty list counts as 0.
                    val scrollAmount =
                        if (recyclerView.childCount == 0) 0
                        else recyclerView.getChildAt(0).top
                    setRefreshComponentEnabled(scrollAmount >= 0)
                    val scrolledOffFromTop = recyclerView.computeVerticalScrollOffset()
                    val visibleHeight = recyclerView.computeVerticalScrollExtent()
                    // Offset over scrollable distance. With range 3000, extent 1000 and offset
                    // 500, this gives 100 × 500 / 2000 = 25. When the content exactly fits and the
                    // offset is 0, the float division gives NaN, which fails the comparison below.
                    val scrollPercentage =
                        (100f * scrolledOffFromTop / (recyclerView.computeVerticalScrollRange() - visibleHeight))
                    // Keeps only the maximum, so scrolling back up never lowers the reported
                    // depth.
                    if (scrollPercentage > this@ArticlesPersonalTitleFragment.scrollPercentage) {
                        this@ArticlesPersonalTitleFragment.scrollPercentage = scrollPercentage.toDouble()
                    }
                }
            })
        } else {
            showEmptyState()
        }
        requireView().findViewById<TextView>(R.id.emptyTextView)?.applyThinStyle()
        // The callback runs only after the view is fully set up, so anything it calls that uses
        // requireView finds the view.
        fragmentCallback?.invoke(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is already gone once onDestroyView has run
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = false
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.setOnRefreshListener(null)
        // Drops the adapter's back-reference to this fragment.
        adapter?.parentFragment = null
    }

    /**
     * Needs a live view, because requireView throws otherwise. Tablets show the two-message
     * container, and other devices show only the single text view.
     */
    fun showEmptyState() {
        if (ScreenController.isTablet()) {
            requireView().findViewById<TextView>(R.id.emptyTextView)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.empty_state_container)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.personal_tile_lower_message_txt)?.applyThinStyle()
            requireView().findViewById<TextView>(R.id.personal_tile_upper_message_txt)?.applyThinStyle()
            requireView().findViewById<TextView>(R.id.personal_tile_upper_message_txt)?.text =
                resources.getString(R.string.empty_follow_articles)
            val params =
                requireView().findViewById<TextView>(R.id.personal_tile_upper_message_txt)?.layoutParams
            if (params is RelativeLayout.LayoutParams) {

                // Left is -60dp and bottom is 50dp, converted to pixels. Top and right reuse the
                // text view's current pixel position, which is 0 before it has been laid out.
                params.setMargins(
                    Utils.dpToPx(-60, activity!!),
                    requireView().findViewById<TextView>(R.id.personal_tile_upper_message_txt)?.top ?: 0,
                    requireView().findViewById<TextView>(R.id.personal_tile_upper_message_txt)?.right ?: 0,
                    Utils.dpToPx(50, activity!!)
                )
                requireView().findViewById<TextView>(R.id.personal_tile_upper_message_txt)?.setLayoutParams(params)
            }
        } else {
            requireView().findViewById<TextView>(R.id.emptyTextView)?.text =
                getString(R.string.empty_follow_articles)
            requireView().findViewById<TextView>(R.id.emptyTextView)?.applyThinStyle()
            requireView().findViewById<TextView>(R.id.emptyTextView)?.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.empty_state_container)?.visibility = View.GONE
        }

    }

    /**
     * All three refresh overrides use requireView, so they throw if called while the fragment has
     * no view.
     */
    override fun setRefreshAction(refreshAction: SwipeRefreshLayout.OnRefreshListener) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.setOnRefreshListener(refreshAction)
    }

    override fun setRefreshComponentEnabled(enabled: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isEnabled = enabled
    }

    override fun showRefreshIndicator() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = true
    }

    fun notifyDataSetChanged(favoriteNews: List<FavoritesNews>) {
        setItemList(favoriteNews)
        adapter?.notifyDataSetChanged()
        // A shown page follows the new contents: its list (with an adapter, if it was first shown
        // empty) or its empty state.
        if (view == null) return
        // When the list is empty, it returns the Unit from showEmptyState and stops here.
        if (this.favoriteNews.isEmpty()) return showEmptyState()
        requireView().findViewById<TextView>(R.id.emptyTextView)?.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.empty_state_container)?.visibility = View.GONE
        // This path sets only the adapter and does not add a scroll listener.
        if (adapter == null) {
            adapter = ArticlePersonalTitleAdapter(this.favoriteNews)
            adapter?.parentFragment = this
            requireView().findViewById<AutofitRecyclerView>(R.id.topics_recycler_view)?.adapter = adapter
        }
    }

    override fun onHide() {
        AnalyticsController.userLeftView("10013")
        // Time spent is measured from the timestamp set in onShow, and the identifier matches the
        // one onShow reports.
        AlJazeeraApplication.getInstance().setNavigationTracker(
            "10013",
            "MY_FEED_ARTICLES",
            "MY_FEED_ARTICLES",
            Utils.getTimeSpentInSeconds(timestamp),
            scrollPercentage
        )
    }

    override fun onShow() {
        timestamp = System.currentTimeMillis()
        AnalyticsController.trackerView(
            activity,
            "10013",
            "MY_FEED_ARTICLES"
        )
    }

    companion object {
        /**
         * Filtering happens on the new instance before any view exists, and onViewCreated later
         * reads the result.
         */
        fun newInstance(favoriteNews: List<FavoritesNews>) =
            ArticlesPersonalTitleFragment().apply {
                setItemList(favoriteNews)
            }
    }

}
