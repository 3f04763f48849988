/*
 * Hosts the More screen as a modal inside the base layout. It binds the toolbar with a visible but
 * disabled left button and sets up the bottom navigation bar. It then places the tablet or phone
 * variant of the More fragment, chosen by ScreenController.isTablet, in the container with
 * IS_MODAL set to true.
 */
package net.alsatro.english.activity

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import net.alsatro.english.R
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.ui.fragment.navigator.more.BaseMoreFragment
import net.alsatro.english.ui.fragment.navigator.more.MoreFragment
import net.alsatro.english.ui.fragment.navigator.more.MoreTabletFragment
import net.alsatro.english.util.replaceFragment

class EmptyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        /*
          Initialize toolbar
         */
        val fragment = supportFragmentManager.findFragmentById(R.id.article_toolbar)
        toolbarController = fragment as? ToolbarController
        toolbarController?.run {
            setLeftButtonVisibility(View.VISIBLE)
            setLeftButtonEnable(false)
        }

        //Configure bottom nav bar
        setupBottomNavBar()
        resetActiveButtons()

        // Both variants share the BaseMoreFragment type, so the arguments and replacement below do
        // not depend on which one is picked.
        val moreFragment: BaseMoreFragment =
            if (ScreenController.isTablet()) MoreTabletFragment()
            else MoreFragment()

        moreFragment.arguments = bundleOf("IS_MODAL" to true)

        replaceFragment(R.id.container, moreFragment)
    }

}
