package net.alsatro.english.ui.widget.recyclerView

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * A grid whose column count follows its width: as many columns as android:columnWidth fits
 * (DEFAULT_COLUMN_WIDTH_DP when the attribute is not set), at least one.
 */
class AutofitRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RecyclerView(context, attrs, defStyle) {

    private val manager = GridLayoutManager(context, 1)
    private val columnWidth: Int

    init {
        val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.columnWidth))
        columnWidth = array.getDimensionPixelSize(0,
                (DEFAULT_COLUMN_WIDTH_DP * resources.displayMetrics.density).toInt())
        array.recycle()
        layoutManager = manager
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // A layout manager set from outside keeps its own span count.
        if (columnWidth > 0) {
            manager.spanCount = max(1, measuredWidth / columnWidth)
        }
    }

    companion object {
        private const val DEFAULT_COLUMN_WIDTH_DP = 300
    }
}
