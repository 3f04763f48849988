// Stand-in for TwoWayView's widget.SpacingItemDecoration (not served by any registry): spacing
// around each item, half of it on each side, so neighbouring items are a full spacing apart.
package org.lucasr.twowayview.widget;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int verticalSpacing;
    private final int horizontalSpacing;

    public SpacingItemDecoration(int verticalSpacing, int horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    /** Called by RecyclerView (through the item's adapter position) for every item's offsets. */
    @Override
    @SuppressWarnings("deprecation")
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int horizontal = horizontalSpacing / 2;
        int vertical = verticalSpacing / 2;
        outRect.set(horizontal, vertical, horizontalSpacing - horizontal, verticalSpacing - vertical);
    }
}
