/*
 * Shows a menu list inside a layout chosen by the subclass, with a presenter that supplies the
 * items and handles taps. onCreateView inflates the layout, sets up a vertical list, builds the
 * presenter from the fragment arguments and starts it. The presenter then calls back through the
 * MoreListView methods, and loadData fills the list and hides the spinner. onResume and onPause
 * bracket each visible period: onResume records the time, and onPause reports the seconds since
 * then. Every hook that touches the presenter relies on onCreateView having already run.
 */
package net.alsatro.english.ui.fragment.navigator.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.alsatro.arabic.R
import net.alsatro.english.MoreListView
import net.alsatro.english.MorePresenter
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.model.settings.MenuItem
import net.alsatro.english.ui.adapter.AboutUsAdapter
import net.alsatro.english.ui.fragment.BaseFragment
import net.alsatro.english.util.Utils

/**
 * idRes is the layout inflated in onCreateView. It should contain the progress bar and the list
 * looked up there; if either is missing, its field stays null and the calls on it are skipped.
 */
abstract class BaseMoreFragment(
    private val idRes: Int
): BaseFragment(), MoreListView {
    private lateinit var morePresenter: MorePresenter
    /**
     * Wall-clock milliseconds taken at the last onResume, which onPause turns into time spent on
     * the screen.
     */
    private var timestamp: Long = 0
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(idRes, container, false)
        progressBar = view.findViewById(R.id.progressBar)

        recyclerView = view.findViewById(net.alsatro.english.R.id.about_recyclerview)
        recyclerView?.setHasFixedSize(false)
        recyclerView?.layoutManager = LinearLayoutManager(activity)

        // With no arguments bundle, modal is false and the title is null. With a bundle that lacks
        // "title", the more_title string is used.
        morePresenter = MorePresenter(
            activity,
            this,
            arguments?.getBoolean("IS_MODAL") ?: false,
            arguments?.getString("title", getString(net.alsatro.english.R.string.more_title))
        )
        morePresenter.onStart()

        AnalyticsController.recordScreenName(
            activity,
            "More-10005",
            "MORE_MENU"
        )

        return view
    }

    override fun showItem(menuItem: MenuItem) {
        morePresenter.onClickMenuItem(menuItem)
    }

    override fun loadData(menuItems: List<MenuItem>) {
        // Taps in the adapter go to the same presenter handler as showItem.
        recyclerView?.adapter = AboutUsAdapter(menuItems, morePresenter::onClickMenuItem)
        recyclerView?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        progressBar?.visibility = View.GONE
    }

    override fun changeFragment(fragment: Fragment) {
        // Left empty intentionally.
    }

    override fun onPause() {
        super.onPause()
        // Reports this screen's fixed ids together with the seconds elapsed since the matching
        // onResume.
        AlJazeeraApplication.getInstance().setNavigationTracker(
            "10005",
            "More",
            "MORE_MENU",
            Utils.getTimeSpentInSeconds(timestamp),
            0.0
        )
    }

    override fun onResume() {
        super.onResume()
        morePresenter.onResume()
        timestamp = System.currentTimeMillis()
    }

    override fun onDestroy() {
        super.onDestroy()
        morePresenter.onDestroy()
    }
}
