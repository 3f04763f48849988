/*
 * Lists links from the app's settings response, using the tablet or phone variant, and opens a
 * tapped link in InAppBrowserActivity with its URL and name. newInstance stores hideToolbar in the
 * arguments. onCreateView then either hides the R.id.fragment view or styles the activity toolbar
 * for this screen. onResume records a start time and logs screen views, and onPause reports
 * seconds elapsed since that time to the navigation tracker.
 */
package net.alsatro.english.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.alsatro.english.R
import net.alsatro.english.activity.InAppBrowserActivity
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.ui.adapter.MoreSectionAdapter
import net.alsatro.english.util.Utils

class MoreSectionFragment : BaseFragment() {
    /**
     * Set in onResume and read in onPause to compute time spent on the screen.
     */
    private var timestamp: Long = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_more_section, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.more_recyclerview)
        val progressView = view.findViewById<ProgressBar>(R.id.more_section_progress_bar)

        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // The let block returns Unit, which is non-null, so the run branch styles the toolbar only
        // when the argument is missing or false.
        arguments?.getBoolean("hideToolbar")
                ?.takeIf { it }
                ?.let {
                    view.findViewById<View>(R.id.fragment).visibility = View.GONE
                } ?: kotlin.run {
            // Nothing happens here when baseActivity or its toolbarController is null.
            baseActivity?.toolbarController?.apply {
                setTitleListener(resources.getString(R.string.more_section))
                setBackgroundToolbar(resources.getColor(R.color.boldTextColor))
                setTitleTextColor(resources.getColor(android.R.color.white))
                setAlphaWithoutScroll(ToolbarController.MAX_ALPHA)
            }
        }

        val isTablet = ScreenController.isTablet()
        val responseModel = AlJazeeraApplication.getInstance().settingResponse

        activity.apply {
            // Settings without a list for this device type make the !! below throw.
            val moreSectionList = if (isTablet) responseModel?.data?.urls?.moreSection?.tablet else responseModel?.data?.urls?.moreSection?.phone
            recyclerView.adapter = MoreSectionAdapter(moreSectionList!!
            ) { url: String?, name: String? -> onClickItem(url, name) }
            // The list comes from already loaded settings, so the progress bar is hidden right
            // away instead of waiting on a load.
            progressView.visibility = View.GONE
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        timestamp = System.currentTimeMillis()
        AnalyticsController.trackerView(context, "MoreSection",
                "MoreSection")

        AnalyticsController.recordScreenName(activity, "MoreSection",
                "MoreSection")
    }

    private fun onClickItem(url: String?, name: String?) {
        startActivity(Intent(activity, InAppBrowserActivity::class.java)
                .apply {
                    putExtra("url", url)
                    putExtra("source_type", "SECTION_WEB_VIEW@")
                    putExtra("title", name)
                })
    }

    override fun onPause() {
        super.onPause()
        // Elapsed time is measured from the timestamp set in the latest onResume.
        AlJazeeraApplication.getInstance().setNavigationTracker("40002", "MoreSection", "MORE_SECTIONS", Utils.getTimeSpentInSeconds(timestamp), 0.0)
        AnalyticsController.userLeftView("MoreSection")

    }

    companion object {
        fun newInstance(hideToolbar: Boolean): MoreSectionFragment = MoreSectionFragment()
                .apply {
                    arguments = bundleOf("hideToolbar" to hideToolbar)
                }
    }
}
