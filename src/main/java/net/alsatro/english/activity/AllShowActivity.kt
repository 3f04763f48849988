/*
 * Hosts the view-all screen. onCreate binds the toolbar fragment from the base layout and puts an
 * AllShowFragment in the container; that fragment receives the launching intent's extras. It then
 * sets up the bottom navigation bar and records screen-view analytics, and onPause reports that
 * the user left the same view name.
 */
package net.alsatro.english.activity

import android.os.Bundle
import net.alsatro.english.R
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.ui.fragment.AllShowFragment
import net.alsatro.english.util.replaceFragment

class AllShowActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        /*
          Initialize toolbar
         */
        val fragment = supportFragmentManager.findFragmentById(R.id.article_toolbar)
        // The safe cast leaves toolbarController null when the fragment is missing or of another
        // type, and the run block is then skipped.
        toolbarController = fragment as? ToolbarController
        toolbarController?.run {
            setAlphaListener(0)
            setLeftButtonEnable(false)
            setRightButtonEnable(true)
        }

        /*
          Initialize fragment
         */
        AllShowFragment().run {
            arguments = intent?.extras
            this@AllShowActivity.replaceFragment(R.id.container, this)
        }

        //Configure bottom nav bar
        setupBottomNavBar()
        resetActiveButtons()

        AnalyticsController.trackerView(this, "ViewAll", "ViewAll")
        AnalyticsController.recordScreenName(this, "ViewAll", "ViewAll")
    }

    override fun onPause() {
        super.onPause()
        AnalyticsController.userLeftView("ViewAll")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.overridePendingTransition(
                R.anim.animation_slide_in_from_left,
                R.anim.animation_slide_out_from_left
        )
    }
}
