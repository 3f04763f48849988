/*
 * Chooses which watch screen to show and then puts it in its own place in the container. If the
 * cached video data has expired, it first looks up the location by IP in a coroutine, then picks
 * AlternativeWatchFragment for blocked countries or WatchFragment otherwise. The page view and
 * screen name are recorded on every onCreateView. onResume restyles the shared toolbar.
 */
package net.alsatro.english.ui.fragment.navigator.watch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.alsatro.english.R
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.CacheExpirationController
import net.alsatro.english.controller.GeoBlockController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.ui.fragment.BaseFragment
import net.alsatro.english.util.replaceFragmentAllowingStateLoss

class TransitiveFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_transitive, container, false)
        // When the cache has expired, the replacement waits until the location lookup returns;
        // otherwise it happens at once using the current geo state.
        if (CacheExpirationController.cacheVideoHasExpired()) {
            updateLocation()
        } else {
            transitiveWatch()
        }
        // tracking page view
        AnalyticsController.trackerView(
                view.context, "Watch", "Watch")

        AnalyticsController.recordScreenName(
                activity,
                "Watch-10003",
                "WATCH")
        return view
    }

    override fun onResume() {
        super.onResume()
        // Done in onResume so the toolbar styling is applied again each time this fragment returns
        // to the foreground.
        customToolbar()
    }

    //Custom Toolbar for the Menu View
    private fun customToolbar(): ToolbarController? {
        val toolbarController = baseActivity?.toolbarController
        toolbarController?.let {
            it.toolbar?.visibility = View.VISIBLE
            // Uses the "title" argument when present, falling back to the watch_title string; with
            // no arguments the title is null.
            val mTitleString = it.arguments?.getString("title", it.resources.getString(R.string.watch_title))
            it.setTitleListener(mTitleString)
            it.setBackgroundToolbar(it.resources.getColor(R.color.navigation_bar_text_color))
            it.setBackgroundNavigationAlphaListener(0)
        }
        return toolbarController
    }

    private fun updateLocation(): Job = launch {
        // Completes before transitiveWatch, so the blocked-country check runs after the lookup.
        GeoBlockController.getLocationIP()
        transitiveWatch()
    }

    private fun transitiveWatch() {
        val fragment: BaseFragment = if (GeoBlockController.isCountryBlocked()) AlternativeWatchFragment()
                       else WatchFragment()

        // No replacement happens if the fragment has no activity when this runs, for example after
        // the coroutine finishes.
        activity?.let {
            it.replaceFragmentAllowingStateLoss(R.id.container, fragment)
        }
    }
}
