/*
 * Adds the same dp margin on all four sides of every item. Two neighbours are therefore separated
 * by twice the margin.
 */
package net.alsatro.english.ui.widget.recyclerView

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the same margin around every item.
 */
class MarginDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Truncated to whole pixels; at density 2.75 the 4 dp margin becomes 11 px.
        val margin = (MARGIN_DP * parent.resources.displayMetrics.density).toInt()
        outRect.set(margin, margin, margin, margin)
    }

    companion object {
        private const val MARGIN_DP = 4
    }
}
