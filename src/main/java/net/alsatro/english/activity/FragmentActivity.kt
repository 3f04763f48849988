/*
 * Shows one top-level screen in the container and keeps the bottom navigation in step with it. The
 * screen is chosen from intent extras at creation and changed later by fragment-change events
 * handled on the main thread. mFragmentKey holds the current choice, getFragmentForKey turns it
 * into a fragment, and replaceFragment swaps that fragment in after a short delay and highlights
 * the button. Each path must assign mBottomNavigationButton before calling replaceFragment,
 * because replaceFragment reads it.
 */
package net.alsatro.english.activity

import android.os.Bundle
import android.content.res.Configuration
import android.view.View
import androidx.fragment.app.Fragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.alsatro.english.R
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.ui.fragment.navigator.BrowseFragment
import net.alsatro.english.ui.fragment.navigator.BrowseFragment.BrowseType
import net.alsatro.english.ui.fragment.navigator.NewsFragment
import net.alsatro.english.ui.fragment.navigator.more.MoreFragment
import net.alsatro.english.ui.fragment.navigator.more.MoreTabletFragment
import net.alsatro.english.ui.fragment.navigator.watch.TransitiveFragment
import net.alsatro.english.ui.widget.BottomNavigation.BottomNavigationButtons
import net.alsatro.english.util.Constants
import net.alsatro.english.util.replaceFragmentAllowingStateLoss
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentActivity : BaseActivity() {
    private var mFragmentKey: Constants.KEY_FRAGMENT? = null
    /**
     * Declared lateinit, so reading it before any assignment throws; onCreate and every handled
     * event branch set it first.
     */
    private lateinit var mBottomNavigationButton: BottomNavigationButtons

    private fun getFragment(): Fragment? {
        return getFragmentForKey(mFragmentKey, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)

        this.toolbarController = supportFragmentManager.findFragmentById(R.id.article_toolbar) as? ToolbarController
        this.toolbarController?.apply {
            setLeftButtonEnable(false)
            setLeftButtonVisibility(View.GONE)
        }
        setupBottomNavBar()

        // Callers must supply both KEY_FRAGMENT and ACTIVE_BOTTOM_BUTTON_TAB. Without the key the
        // activity finishes at once and shows nothing.
        if (intent.extras != null && intent.extras!!.containsKey(KEY_FRAGMENT)) {
            mFragmentKey = intent.extras?.get(KEY_FRAGMENT) as? Constants.KEY_FRAGMENT
            mBottomNavigationButton = intent.extras?.get(ACTIVE_BOTTOM_BUTTON_TAB) as BottomNavigationButtons
            replaceFragment(getFragment())
        } else {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // The activity is about to become visible.
        isActive = true
    }

    override fun onStop() {
        super.onStop()
        // The activity is no longer visible (it is now "stopped")
        isActive = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Builds a new fragment for the current key, so getFragmentForKey picks the tablet or
        // phone More screen again.
        replaceFragment(getFragment())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UIEvent.FragmentChangeMessageEvent) {
        // The key is stored even when the else branch ignores it. For example, a top_stories event
        // swaps nothing, but a later configuration change then shows NewsFragment.
        mFragmentKey = event.keyFragment
        mFragmentKey?.let {
            when (it) {
                Constants.KEY_FRAGMENT.browse -> {
                    mBottomNavigationButton = BottomNavigationButtons.BROWSE
                    replaceFragment(getFragment())
                }
                Constants.KEY_FRAGMENT.watch -> {
                    mBottomNavigationButton = BottomNavigationButtons.WATCH
                    replaceFragment(getFragment())
                }
                Constants.KEY_FRAGMENT.more -> {
                    mBottomNavigationButton = BottomNavigationButtons.MORE
                    replaceFragment(getFragment())
                }
                Constants.KEY_FRAGMENT.favourites -> {
                    mBottomNavigationButton = BottomNavigationButtons.MY_FEED
                    replaceFragment(getFragment())
                }
                else -> {}
            }
        }
    }

    /**
     * Both more and about_us give the More screen. Both logout and profile return whatever already
     * sits in the container, which may be null; replaceFragment then does nothing. A null or
     * unlisted key falls back to NewsFragment.
     */
    private fun getFragmentForKey(keyFragment: Constants.KEY_FRAGMENT?, activity: FragmentActivity): Fragment? {
        if (keyFragment != null) {
            when (keyFragment) {
                Constants.KEY_FRAGMENT.watch -> return TransitiveFragment()
                Constants.KEY_FRAGMENT.browse -> return BrowseFragment.newInstance(BrowseType.BROWSE)
                Constants.KEY_FRAGMENT.more,
                Constants.KEY_FRAGMENT.about_us -> return if (ScreenController.isTablet()) MoreTabletFragment() else MoreFragment()
                Constants.KEY_FRAGMENT.logout,
                Constants.KEY_FRAGMENT.profile -> return activity.supportFragmentManager.findFragmentById(R.id.container)

                Constants.KEY_FRAGMENT.top_stories -> return NewsFragment()
                else -> {}
            }
        }
        return NewsFragment()
    }

    private fun replaceFragment(fragment: Fragment?) {
        if (fragment != null) {
            // The button is highlighted at once, while the fragment swap runs 500 ms later in a
            // coroutine.
            launch {
                delay(500)
                fragment.apply {
                    // Keeps an existing arguments bundle and only supplies an empty one when none
                    // was set.
                    arguments = arguments ?: Bundle()
                    this@FragmentActivity.replaceFragmentAllowingStateLoss(R.id.container, this)
                }
            }
            setActiveButton(mBottomNavigationButton)
        }
    }

    companion object {
        const val KEY_FRAGMENT = "key_fragment"
        const val ACTIVE_BOTTOM_BUTTON_TAB = "active_bottom_button_tab"

        /**
         * A single static flag shared by all instances. It is set in onStart and cleared in
         * onStop.
         */
        @JvmField
        var isActive = false
    }
}
