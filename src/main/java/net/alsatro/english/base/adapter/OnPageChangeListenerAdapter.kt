/*
 * Implements every ViewPager page-change callback as an empty method, so an open subclass
 * overrides only the callbacks it needs.
 */
package net.alsatro.english.base.adapter

import androidx.viewpager.widget.ViewPager

open class OnPageChangeListenerAdapter : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }
}
