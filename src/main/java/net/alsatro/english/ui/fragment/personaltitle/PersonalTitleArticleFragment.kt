/*
 * Shows a pull-to-refresh grid of the user's saved items, filtered by tab type, with an
 * empty-state message laid out differently on tablets and phones. newInstance stores the type and
 * screen ids and filters the given items into mFavoriteNews. onViewCreated hands that same list to
 * the adapter, whose change callback re-runs onChangeData to toggle the empty state.
 * notifyDataSetChanged refilters and pushes the list to the adapter again. onShow stamps the start
 * time and onHide reports time spent and the deepest scroll percentage, so onShow must run before
 * onHide.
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
import net.alsatro.english.ui.adapter.TopicsPersonalTitleAdapter
import net.alsatro.english.ui.widget.recyclerView.AutofitRecyclerView
import net.alsatro.english.ui.widget.recyclerView.MarginDecoration
import net.alsatro.english.util.Utils

class PersonalTitleArticleFragment : ALJPersonalBaseFragment() {

    /**
     * Drives both the filter and the empty message: "TOPIC" versus any other value, with
     * "PROGRAMMES" also choosing tablet margins.
     */
    private var type: String? = null
    private var screenId: String? = null
    private var screenTitle: String? = null

    /**
     * The same list instance is given to the adapter and later to its notifyDataSetChanged, and
     * setItemList changes it in place.
     */
    private val mFavoriteNews = arrayListOf<FavoritesNews>()
    private var mAdapter: TopicsPersonalTitleAdapter? = null

    /**
     * The shown code only ever raises this value and never resets it between onShow and onHide.
     */
    private var scrollPercentage : Double = 0.0
    private var timestamp : Long = 0

    /**
     * These getters look the view up on every access and return null before onCreateView or after
     * the view is gone, hence the safe calls throughout.
     */
    private val swipe_container get() = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
    private val topics_recycler_view get() = view?.findViewById<AutofitRecyclerView>(R.id.topics_recycler_view)
    private val emptyTextView get() = view?.findViewById<TextView>(R.id.emptyTextView)
    private val empty_state_container get() = view?.findViewById<RelativeLayout>(R.id.empty_state_container)
    private val personal_tile_upper_message_txt get() = view?.findViewById<TextView>(R.id.personal_tile_upper_message_txt)
    private val personal_tile_lower_message_txt get() = view?.findViewById<TextView>(R.id.personal_tile_lower_message_txt)

    companion object {
        fun newInstance(
            type: String,
            screenId: String,
            screenTitle: String,
            favoriteNews: List<FavoritesNews>?
        ): PersonalTitleArticleFragment {
            val fragment = PersonalTitleArticleFragment()
            fragment.type = type
            fragment.screenId = screenId
            fragment.screenTitle = screenTitle
            // Runs before the fragment is attached, so filtering needs no view or context.
            fragment.setItemList(favoriteNews, type)
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the spinner and drops the caller's refresh listener.
        swipe_container?.apply {
            isRefreshing = false
            setOnRefreshListener(null)
        }
        topics_recycler_view?.adapter = null

    }

    // Topics keep collection articles; every other type keeps videos.
    private fun setItemList(news: List<FavoritesNews>?, type: String?) {
        // Clearing first makes repeated calls replace the contents rather than append; a null list
        // leaves it empty.
        mFavoriteNews.clear()
        news?.forEach {
            // For "TOPIC", an article with isCollection 1 is kept and one with isCollection 0 is
            // dropped; any other type keeps only items whose mediaType is "video".
            if (type == "TOPIC") {
                if (it.isCollection == 1 && it.mediaType == "article") {
                    mFavoriteNews.add(it)
                }
            } else {
                if (it.mediaType == "video") {
                    mFavoriteNews.add(it)
                }
            }
        }
    }

    private fun onChangeData() {
        if (mFavoriteNews.isEmpty()) {
            showEmptyState()
        } else {
            emptyTextView?.visibility = View.GONE
            empty_state_container?.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_topics_personal_title, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        emptyTextView?.setTextColor(resources.getColor(android.R.color.white))
        // The adapter's callback re-checks the empty state whenever it reports a change;
        // activity!! requires the fragment to be attached.
        mAdapter =
            TopicsPersonalTitleAdapter(
                R.layout.personal_title_topics_adapter,
                activity!!, mFavoriteNews
            ) { this.onChangeData() }
        topics_recycler_view?.addItemDecoration(MarginDecoration())
        topics_recycler_view?.setHasFixedSize(true)
        topics_recycler_view?.itemAnimator = DefaultItemAnimator()
        topics_recycler_view?.adapter = mAdapter
        topics_recycler_view?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The first visible child's top is at or below zero only when the list is scrolled
                // to its start (or empty, giving 0), so the refresh gesture is enabled only there.
                val topRowVerticalPosition =
                    if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                setRefreshComponentEnabled(topRowVerticalPosition >= 0)

                // Remember the deepest scroll position reached, in percent
                val scrollOffset = recyclerView.computeVerticalScrollOffset()
                val scrollExtent = recyclerView.computeVerticalScrollExtent()
                val scrollRange = recyclerView.computeVerticalScrollRange()
                // With offset 300, extent 1000 and range 1600 this gives 100 * 300 / 600 = 50
                // percent.
                val scrollingPercentage = 100f * scrollOffset / (scrollRange - scrollExtent)
                if (scrollingPercentage > scrollPercentage) {
                    scrollPercentage = scrollingPercentage.toDouble()
                }
            }
        })
        // Sets the initial empty state, since the adapter callback reports only later changes.
        onChangeData()
        // Lets the registered callback receive this fragment once its view is ready.
        fragmentCallback?.invoke(this)
    }

    private fun getTypeMessage(): String {
        return if (type == "TOPIC") {
            (getString(R.string.empty_follow_topics))
        } else {
            getString(R.string.empty_follow_programmes)
        }
    }

    private fun showEmptyState() {
        // Tablets use the two-line container; phones use the single emptyTextView.
        if (ScreenController.isTablet()) {
            emptyTextView?.visibility = View.GONE
            empty_state_container?.visibility = View.VISIBLE
            personal_tile_lower_message_txt?.applyThinStyle()
            personal_tile_upper_message_txt?.applyThinStyle()

            val layoutParams =
                personal_tile_upper_message_txt?.layoutParams as? RelativeLayout.LayoutParams

            // Left and bottom margins come from dp values (-100/80 for PROGRAMMES, -60/75 for
            // TOPIC), while top and right reuse the view's current pixel positions; other types
            // keep the existing params.
            if (type == "PROGRAMMES") {
                layoutParams?.setMargins(
                    Utils.dpToPx(-100, activity!!),
                    personal_tile_upper_message_txt!!.top,
                    personal_tile_upper_message_txt!!.right, Utils.dpToPx(
                        80,
                        activity!!
                    )
                )
            } else if (type == "TOPIC") {
                layoutParams?.setMargins(
                    Utils.dpToPx(-60, activity!!),
                    personal_tile_upper_message_txt!!.top,
                    personal_tile_upper_message_txt!!.right, Utils.dpToPx(
                        75,
                        activity!!
                    )
                )
            }

            personal_tile_upper_message_txt?.layoutParams = layoutParams
            personal_tile_upper_message_txt?.text = getTypeMessage()
        } else {
            emptyTextView?.visibility = View.VISIBLE
            empty_state_container?.visibility = View.GONE
            emptyTextView?.text = getTypeMessage()
            emptyTextView?.applyThinStyle()
        }
    }

    /**
     * Has effect only once the view exists, because swipe_container is null before that.
     */
    override fun setRefreshAction(refreshAction: SwipeRefreshLayout.OnRefreshListener) {
        swipe_container?.apply {
            setOnRefreshListener(refreshAction)
        }
    }

    override fun setRefreshComponentEnabled(enabled: Boolean) {
        swipe_container?.apply {
            isEnabled = enabled
        }
    }

    override fun showRefreshIndicator() {
        swipe_container?.apply {
            isRefreshing = true
        }
    }

    /**
     * Refilters with the stored type, so the caller passes the full unfiltered list.
     */
    fun notifyDataSetChanged(userNewsList: List<FavoritesNews>?) {
        setItemList(userNewsList, type)
        mAdapter?.notifyDataSetChanged(mFavoriteNews)
    }

    override fun onHide() {
        // Requires newInstance to have set screenTitle, or the !! throws.
        AnalyticsController.userLeftView(screenTitle!!)
        AlJazeeraApplication.instance.setNavigationTracker(
            screenId,
            screenTitle,
            screenTitle,
            Utils.getTimeSpentInSeconds(timestamp),
            scrollPercentage
        )
    }

    override fun onShow() {
        timestamp = System.currentTimeMillis()
        AnalyticsController.trackerView(activity, screenTitle!!, screenTitle!!)
    }
}
