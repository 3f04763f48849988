/*
 * A ViewPager whose swiping can be turned off through pagingEnabled, by refusing both touch
 * handling and touch interception while it is false.
 */
package net.alsatro.english.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import timber.log.Timber

class AdvancedViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    // When false, swiping between pages is ignored
    var pagingEnabled = true

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves the touch to other views, so no page change starts.
        return if (pagingEnabled) super.onTouchEvent(ev) else false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return when(pagingEnabled) {
            true -> try {
                // An exception from the base class is logged and counted as not intercepting.
                super.onInterceptTouchEvent(ev)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
                false
            }
            else -> false
        }
    }

    companion object {
        private val TAG = AdvancedViewPager::class.java.simpleName
    }
}
