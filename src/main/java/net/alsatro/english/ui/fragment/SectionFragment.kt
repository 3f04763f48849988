/*
 * Shows one news section, picked by the "guid" argument, as a scrolling list, or as a grid on
 * tablets, with optional ad slots and a header view. onCreateView builds the views, then calls
 * getFavoriteList, which checks the favorite state and calls loadSectionResponse. That method
 * fetches the section in a coroutine and hands the result to setAdapter, or to failLoadSection if
 * nothing comes back. The scroll listener records the deepest scroll reached, onResume starts a
 * timer, and onPause reports the time spent and that depth.
 */
package net.alsatro.english.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import kotlinx.coroutines.launch

import net.alsatro.english.R
import net.alsatro.english.api.AJApiService
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.UserController
import net.alsatro.english.dao.FavoriteDao
import net.alsatro.english.model.News
import net.alsatro.english.model.responses.SectionResponseModel
import net.alsatro.english.ui.adapter.CollectionAdapter
import net.alsatro.english.ui.include.IncludeErrorTryAgain
import net.alsatro.english.ui.widget.recyclerView.AutofitRecyclerView
import net.alsatro.english.ui.widget.recyclerView.MarginDecoration
import net.alsatro.english.util.Utils

import timber.log.Timber

class SectionFragment : BaseFragment() {

    /**
     * Used as the grid column count on tablets and as the factor that turns the ad row offsets
     * into item offsets.
     */
    private val spanCount = 3
    /**
     * Highest scroll depth seen so far, in percent; it only rises and is reported in onPause.
     */
    private var scrollPercentage = 0.0
    /**
     * Sum of every dy received, in both directions, which gives the net offset from the top that
     * is passed to the toolbar alpha listener.
     */
    private var keepPositionDy: Int = 0
    private var timestamp = 0L
    private var recyclerView: AutofitRecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var mGuid :String? = null
    private var mTitle : String? = null
    private var mTopicTitle : String? = null
    /**
     * Assigned in onCreateView; failLoadSection reads it, so it must not run before the view
     * exists.
     */
    private lateinit var includeErrorTryAgain: IncludeErrorTryAgain
    /**
     * Handed to CollectionAdapter in setAdapter, whose non-null assertion depends on onCreateView
     * having run first.
     */
    private var header : View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_section, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        progressBar = view.findViewById(R.id.articleProgressBar)

        if (ScreenController.isTablet()) {
            recyclerView?.layoutManager = GridLayoutManager(activity?.applicationContext, spanCount)
        }

        recyclerView?.addItemDecoration(MarginDecoration())
        recyclerView?.setHasFixedSize(true)

        // A retry goes through getFavoriteList, so it re-checks the favorite state before
        // reloading the section.
        includeErrorTryAgain = IncludeErrorTryAgain(::getFavoriteList)
        includeErrorTryAgain.init(view)
        header = inflater.inflate(R.layout.header_collection, recyclerView, false)
        baseActivity?.toolbarController?.setTitleListener(arguments?.getString("TOPIC_TITLE"))

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                keepPositionDy += dy
                baseActivity?.toolbarController?.setAlphaListener(keepPositionDy)
                // Only downward scrolls can raise the recorded depth. For example, offset 500,
                // range 3000 and extent 1000 give 500*100/2000 = 25%.
                if (dy > 0) {
                    val scrollOffset = recyclerView.computeVerticalScrollOffset()
                    val scrollExtent = recyclerView.computeVerticalScrollExtent()
                    val scrollRange = recyclerView.computeVerticalScrollRange()
                    val percentage = (scrollOffset * 100f / (scrollRange - scrollExtent)).toDouble()

                    if (percentage > scrollPercentage) {
                        scrollPercentage = percentage
                    }
                }
            }
        })

        // The "" default applies when the key is absent, so mGuid is null only when there are no
        // arguments.
        mGuid = arguments?.getString("guid", "")
        mTitle = arguments?.getString("category")
        mTopicTitle = arguments?.getString("TOPIC_TITLE")

        getFavoriteList()
        return view
    }

    override fun onPause() {
        super.onPause()
        // Passes the seconds since the timestamp set in onResume and the deepest scroll
        // percentage; null titles show up as "null" in the interpolated keys.
        AlJazeeraApplication.instance.setNavigationTracker(
                "$mTopicTitle-$mGuid",
                "$mTopicTitle-$mGuid",
                "$mTopicTitle@$mTitle",
                Utils.getTimeSpentInSeconds(timestamp), scrollPercentage)
    }

    override fun onResume() {
        super.onResume()
        timestamp = System.currentTimeMillis()
        AnalyticsController.recordScreenName(activity, "$mTopicTitle-$mGuid", "$mTopicTitle@$mTitle")
    }

    fun setAdapter(sectionModel: SectionResponseModel?, isFavorite : Boolean) {
        // Falls back to the toolbar title when no "category" argument was given.
        val toolbarTitle = mTitle ?: baseActivity?.toolbarController?.titleText

        // configure ad
        val adUnit = Utils.getAdUnit(toolbarTitle, true)
        if (adUnit != null) {
            var startingPosition = adUnit.startingPosition
            var elementsToSkip = adUnit.elementsToSkip

            // On tablets, row counts become item counts; for example, a start of 2 and a skip of 4
            // become 6 and 12 with 3 columns.
            if (ScreenController.isTablet()) {
                startingPosition *= spanCount
                elementsToSkip *= spanCount
            }

            val news = sectionModel?.dataNewsModels
            // An ad is inserted only strictly inside the list, so index 0 and index == size are
            // both rejected.
            if (news != null && !news.isEmpty() && startingPosition > 0 && startingPosition < news.size) {
                // The placeholder is marked only by the guid "ad".
                val defaultAd = News().apply {
                    this.guid = "ad"
                }
                news.add(startingPosition, defaultAd)

                // The first placeholder is already inserted; addAdUnit gets a factory, so each
                // further slot gets its own News object.
                Utils.addAdUnit({
                    News().apply {
                        this.guid = "ad"
                    }
                }, news, startingPosition, elementsToSkip)
            }
        }

        // Every argument is asserted non-null, so the header, model, arguments, activity, toolbar
        // title and mGuid must all be present or this throws.
        val adapter = CollectionAdapter(header!!, sectionModel!!, arguments!!, activity!!.applicationContext, isFavorite, baseActivity!!.toolbarController!!.titleText, mGuid!!)

        if (ScreenController.isTablet()) {
            val layoutManager = recyclerView?.layoutManager as? GridLayoutManager
            // Header and ad positions span the full row; every other item takes one cell.
            layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.isHeader(position) || adapter.isAd(position)) {
                        layoutManager?.spanCount ?: 0
                    } else {
                        1
                    }
                }
            }
        }

        recyclerView?.adapter = adapter
        adapter.notifyDataSetChanged()
        hideLoading()
    }

    private fun showLoading() {
        progressBar?.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        progressBar?.visibility = View.GONE
    }

    private fun getFavoriteList() {
        showLoading()
        val context = activity!!.applicationContext

        var isFavorite = false

        if (UserController.hasUserInfo(context)) {
            // Looked up only for users with stored user info; otherwise the section is treated as
            // not a favorite.
            val favorite = FavoriteDao.getFavoriteNewsByGuid(context, arguments?.getString("guid", ""), true)
            isFavorite = favorite != null
        }

        loadSectionResponse(isFavorite)
    }

    fun failLoadSection(){
        // When the fragment is not visible, neither the error view nor the hidden progress bar is
        // applied.
        if(isVisible){
            includeErrorTryAgain.visible()
            hideLoading()
        }
    }

    private fun loadSectionResponse(isFavorite : Boolean) {
        arguments?.also{
            try {
                // For example, "world news" encodes to "world+news", which the replace below turns
                // into "world%20news".
                var guid = URLEncoder.encode(it.getString("guid", ""), "UTF-8")
                // spaces are sent as %20 rather than +
                guid = guid.replace("+", "%20")
                val hasCategoryMenu : Boolean = it.getBoolean("section")

                launch{
                    try{
                        val result  = AJApiService.loadSection(guid, hasCategoryMenu)
                        // A null result counts as a failure; a result is shown only if the
                        // fragment is still visible when it arrives.
                        result?.also { if (isVisible){setAdapter(result, isFavorite) } } ?: run { failLoadSection() }
                    }catch (e : Exception){
                        Timber.tag(TAG).e(e)
                        failLoadSection()
                    }
                }
            }catch (e : UnsupportedEncodingException){
                Timber.tag(TAG).e(e)
            }
        }
    }

    companion object {
        /**
         * Exposes TAG to Java callers as a static field.
         */
        @JvmField
        val TAG: String = SectionFragment::class.java.simpleName
    }

}
