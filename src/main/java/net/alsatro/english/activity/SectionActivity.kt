/*
 * Shows a section screen: sets up the base layout and its toolbar, hosts a SectionFragment that
 * gets this activity's intent extras as its arguments, and prepares the bottom navigation bar.
 */
package net.alsatro.english.activity

import android.os.Bundle
import android.view.MenuItem
import net.alsatro.english.R
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.ui.fragment.SectionFragment
import net.alsatro.english.util.replaceFragment

class SectionActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)
        // The toolbar is a fragment in the layout; if it is missing or is not a ToolbarController,
        // toolbarController becomes null and the setup calls are skipped.
        toolbarController = (supportFragmentManager.findFragmentById(R.id.article_toolbar)
                as? ToolbarController)?.apply {
            setAlphaListener(0)
            setLeftButtonEnable(false)
            setRightButtonEnable(true)
        }

        val fragment = SectionFragment().apply {
            arguments = intent.extras
        }
        replaceFragment(R.id.container, fragment)

        setupBottomNavBar()
        resetActiveButtons()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }
}
