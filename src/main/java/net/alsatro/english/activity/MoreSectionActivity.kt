/*
 * Shows the "more" section screen. It inflates its layout, then finds the toolbar fragment and
 * shows its right button and back button. Finally it places a MoreSectionFragment created with
 * false into the container. Both the toolbar's home item and the system back key end in
 * onBackPressed, which adds a slide-from-left transition.
 */
package net.alsatro.english.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import net.alsatro.english.R
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.ui.fragment.MoreSectionFragment
import net.alsatro.english.util.replaceFragment

class MoreSectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_more_section)

        // The safe cast leaves toolbarController null when the fragment is missing or of another
        // type, and the setup below is then skipped.
        this.toolbarController =
            supportFragmentManager.findFragmentById(R.id.article_toolbar) as? ToolbarController
        this.toolbarController?.apply {
            setRightButtonVisibility(View.VISIBLE)
            showBackButton()
        }

        replaceFragment(
            R.id.container,
            MoreSectionFragment.newInstance(false)
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item triggers back navigation, and the event is still passed on to the
        // superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.overridePendingTransition(R.anim.animation_slide_in_from_left, R.anim.animation_slide_out_from_left)
    }
}
