// Stand-in for TwoWayView's widget.TwoWayView (not served by any registry; the served 0.1.4 is
// ListView-based): a RecyclerView, usable from layouts, with setGridLayout, which sizes a grid
// tile of rows x columns cells.
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context) {
        super(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout params of a tile {@code rows} cells high and {@code columns} cells wide, in
     * {@code lp} (new ones when null). {@code cellHeight} is one cell's height in px (0 or less:
     * the tile wraps its content); {@code margin} is the spacing between cells, which a tile of
     * several rows spans too. A tile as wide as the grid spans every column.
     */
    public StaggeredGridLayoutManager.LayoutParams setGridLayout(int rows, int columns,
            StaggeredGridLayoutManager.LayoutParams lp, float cellHeight, int margin) {
        StaggeredGridLayoutManager.LayoutParams params = lp != null ? lp
                : new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rowSpan = Math.max(1, rows);
        params.colSpan = Math.max(1, columns);
        int spanCount = getLayoutManager() instanceof androidx.recyclerview.widget.StaggeredGridLayoutManager
                ? ((androidx.recyclerview.widget.StaggeredGridLayoutManager) getLayoutManager()).getSpanCount() : 1;
        params.setFullSpan(params.colSpan >= spanCount);
        params.height = cellHeight > 0
                ? Math.round(params.rowSpan * cellHeight) + (params.rowSpan - 1) * margin
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        return params;
    }
}
