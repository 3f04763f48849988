/*
 * Shows the search screen. It inflates the shared base layout with the left toolbar button
 * disabled, sets up the bottom navigation and clears its active buttons. It then hosts a
 * SearchFragment built from the intent extras. On every pause and resume it reports leaving or
 * viewing the search screen to AnalyticsController.
 */
package net.alsatro.english.activity

import android.os.Bundle
import net.alsatro.english.R
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.ui.fragment.SearchFragment
import net.alsatro.english.util.addFragment

class SearchActivity : BaseActivity() {

    private var timestamp: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)

        this.toolbarController =
            supportFragmentManager.findFragmentById(R.id.article_toolbar) as? ToolbarController
        this.toolbarController?.apply {
            setLeftButtonEnable(false)
        }

        setupBottomNavBar()
        resetActiveButtons()

        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the existing one, so no duplicate is stacked.
        if (savedInstanceState == null) {
            val bundle: Bundle? = intent.extras
            addFragment(R.id.container, SearchFragment.newInstance(bundle))
        }
    }

    override fun onPause() {
        super.onPause()
        AnalyticsController.userLeftView("Search")
    }

    override fun onResume() {
        super.onResume()
        // This is recorded on each resume, together with the view and screen-name events below,
        // which pair with the userLeftView call in onPause.
        timestamp = System.currentTimeMillis()
        AnalyticsController.trackerView(this, "Search", "Search")
        AnalyticsController.recordScreenName(this, "Search-40000", "SEARCH")
    }

}
