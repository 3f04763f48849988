/*
 * Shows a grid of news items fetched from a watch endpoint, with a loading spinner, an error panel
 * with a retry button, and a notice about blocked streams. onCreateView wires the views, starts
 * the first fetch and makes the retry button repeat it. loadBrowseResponse runs the fetch as a
 * coroutine and either hands the items to setAdapter or shows the error panel. Scrolling adds up
 * vertical deltas and passes the running total to the activity's toolbar controller, and onResume
 * hides that toolbar. A stored preference flag records that the notice was closed, so it stays
 * hidden on later visits.
 */
package net.alsatro.english.ui.fragment.navigator.watch

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import net.alsatro.english.R
import net.alsatro.english.api.AJApiService
import net.alsatro.english.controller.GeoBlockController
import net.alsatro.english.model.News
import net.alsatro.english.ui.adapter.AlternativeCollectionAdapter
import net.alsatro.english.ui.fragment.BaseFragment
import net.alsatro.english.ui.widget.recyclerView.AutofitRecyclerView
import net.alsatro.english.ui.widget.recyclerView.MarginDecoration
import net.alsatro.english.util.PreferenceHelper

class AlternativeWatchFragment : BaseFragment() {

    private var recyclerView: AutofitRecyclerView? = null
    /**
     * Net vertical scroll in pixels, summed from each onScrolled dy. For example, scrolling down
     * 120 and then up 40 leaves 80.
     */
    private var overallScrollDy: Int = 0
    private var progressBar: ProgressBar? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_section, container, false)

        val blockedLiveStreamPopup = view.findViewById<RelativeLayout>(R.id.alert_blocked_stream)
        val button = view.findViewById<Button>(R.id.tryAgainButton)
        val errorView = view.findViewById<RelativeLayout>(net.alsatro.arabic.R.id.include_errror)
        recyclerView = view.findViewById(R.id.recycler_view)
        progressBar = view.findViewById(R.id.articleProgressBar)

        recyclerView?.addItemDecoration(MarginDecoration())
        recyclerView?.setHasFixedSize(true)

        // The close button saves the flag so later views skip the notice. Tapping the notice
        // itself only hides it for this view.
        view.findViewById<ImageView>(R.id.closeNotificationButton).setOnClickListener {
            PreferenceHelper.saveBooleanPreference("LIVE_STREAM_BLOCKED_POPUP", true, context!!)
            blockedLiveStreamPopup?.visibility = View.GONE
        }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //send the scroll to activity
                overallScrollDy += dy
                baseActivity?.toolbarController?.setBackgroundNavigationAlphaListener(overallScrollDy)
            }
        })

        // The first fetch starts here. Its coroutine later updates the error view and list
        // captured in this method.
        loadBrowseResponse(errorView)
        context?.let {
            // The notice appears only while the flag is unset, meaning until the close button has
            // been tapped. bringToFront keeps it drawn above the list.
            if (!PreferenceHelper.getBooleanPreference("LIVE_STREAM_BLOCKED_POPUP", it)) {
                blockedLiveStreamPopup?.apply {
                    setOnClickListener { visibility = View.GONE }
                    setBackgroundColor(resources.getColor(R.color.navigation_bar_color))
                    visibility = View.VISIBLE
                    bringToFront()
                }
            }
        }

        button?.setOnClickListener {
            loadBrowseResponse(errorView)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        customToolbar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter lets the list let go of it and of the news items it holds.
        recyclerView?.adapter = null

    }

    private fun customToolbar() {
        // Runs on every resume, so the shared toolbar is hidden whenever this screen becomes
        // active again.
        baseActivity?.toolbarController?.toolbar?.visibility = View.GONE
    }


    /**
     * The layout choice runs only while a context is attached, but the adapter is set either way.
     * In portrait, a new one-column grid replaces the layout manager. In landscape, the existing
     * manager is kept, and only if it is already a GridLayoutManager does it get a lookup giving
     * every position one span.
     */
    private fun setAdapter(news: List<News>) {
        if (context != null) {
            val configuration = context?.resources?.configuration
            if (configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val gridLayoutManager = recyclerView?.layoutManager as? GridLayoutManager
                gridLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (position == 0) 1 else 1
                    }
                }
            } else {
                recyclerView?.layoutManager = GridLayoutManager(activity, 1)
            }
        }
        val collectionAdapter = AlternativeCollectionAdapter(news)
        recyclerView?.adapter = collectionAdapter
        hideLoading()
    }

    private fun showLoading() {
        progressBar?.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        progressBar?.visibility = View.GONE
    }

    /**
     * Launched as a coroutine, so each call or retry tap starts a new fetch. A null
     * blocked-country URL is sent as an empty string. A null response and any exception both lead
     * to the same outcome: the error panel and the request error message.
     */
    private fun loadBrowseResponse(errorView: RelativeLayout?) = launch {
        errorView?.visibility = View.GONE
        showLoading()
        try {

            val url = GeoBlockController.getBlockedCountryUrl() ?: ""
            val sectionResponse = AJApiService.alternativeWatch(url)
            if (sectionResponse == null) {
                errorView?.visibility = View.VISIBLE
                showErrorRequestMessage()
            } else {
                errorView?.visibility = View.GONE
                // setAdapter hides the spinner on success, and the finally block hides it again on
                // every path, including failures.
                setAdapter(sectionResponse.dataNewsModels)
            }
        } catch (e: Exception) {
            errorView?.visibility = View.VISIBLE
            showErrorRequestMessage()
        } finally {
            // Runs after success, a null response or an exception, so the spinner never stays
            // visible after a fetch ends.
            hideLoading()
        }
    }

    companion object {
        private val TAG = AlternativeWatchFragment::class.java.simpleName
    }

}
