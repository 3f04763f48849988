/*
 * Lets a SwipeRefreshLayout refresh on vertical pulls while children keep sideways gestures. Each
 * ACTION_DOWN records the starting x and clears the flag. Once a move drifts past the touch slop
 * horizontally, the rest of that gesture is never intercepted.
 */
package net.alsatro.english.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

/**
 * A SwipeRefreshLayout that leaves horizontal drags to its children (e.g. a ViewPager).
 */
class CustomSwipeToRefresh @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        SwipeRefreshLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var horizontalDrag = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                horizontalDrag = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Vertical movement is not checked, so with a slop of 16 any move of more than 16
                // px in x counts, even a mostly vertical one.
                if (horizontalDrag || abs(ev.x - startX) > touchSlop) {
                    horizontalDrag = true
                    return false
                }
            }
        }
        // Down events and small moves still go to SwipeRefreshLayout so it can start a pull.
        return super.onInterceptTouchEvent(ev)
    }
}
