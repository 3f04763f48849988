// Stand-in for TwoWayView's widget.StaggeredGridLayoutManager (not served by any registry): hands
// on to RecyclerView's own StaggeredGridLayoutManager (2 columns until setNumColumns), with
// TwoWayView's orientation enum, a language direction ("rtl" lays the columns out right to left)
// and LayoutParams that also carry a tile's row and column span (a tile as wide as the grid spans
// every column; narrower tiles take one column).
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.lucasr.twowayview.TwoWayLayoutManager;

public class StaggeredGridLayoutManager extends androidx.recyclerview.widget.StaggeredGridLayoutManager {
    private static final int DEFAULT_COLUMNS = 2;

    private int layoutDirection = View.LAYOUT_DIRECTION_INHERIT;

    public StaggeredGridLayoutManager(Context context) {
        super(DEFAULT_COLUMNS, VERTICAL);
    }

    public void setNumColumns(int columns) {
        setSpanCount(Math.max(1, columns));
    }

    /** "rtl" or "ltr"; anything else keeps the list's own direction. */
    public void setLanguageDirection(String direction) {
        layoutDirection = "rtl".equalsIgnoreCase(direction) ? View.LAYOUT_DIRECTION_RTL
                : "ltr".equalsIgnoreCase(direction) ? View.LAYOUT_DIRECTION_LTR
                : View.LAYOUT_DIRECTION_INHERIT;
        requestLayout();
    }

    public void setOrientation(TwoWayLayoutManager.Orientation orientation) {
        setOrientation(orientation == TwoWayLayoutManager.Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
    }

    @Override
    public int getLayoutDirection() {
        return layoutDirection != View.LAYOUT_DIRECTION_INHERIT ? layoutDirection : super.getLayoutDirection();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams((ViewGroup.MarginLayoutParams) super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new LayoutParams(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    /** An item's layout params, with the rows and columns its tile spans. */
    public static class LayoutParams extends androidx.recyclerview.widget.StaggeredGridLayoutManager.LayoutParams {
        public int rowSpan = 1;
        public int colSpan = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
