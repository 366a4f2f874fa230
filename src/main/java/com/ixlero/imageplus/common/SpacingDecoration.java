/*
 * Sets each item's insets so that every column ends up the same width with equal gaps. The column
 * is the adapter position modulo the span count, and any layout manager that is not a grid counts
 * as one column.
 */
package com.ixlero.imageplus.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid; with includeEdge the outer edges get it too.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final boolean includeEdge;

    public SpacingDecoration(int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items being removed have no adapter position and keep the offsets already in outRect.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        // With includeEdge, spacing 12 and 3 columns, column 0 gets left 12 and right 4, column 1
        // gets 8 and 8, and column 2 gets 4 and 12, so every gap between cells and at both edges
        // is 12.
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
            outRect.top = position < spanCount ? verticalSpacing : 0;
            outRect.bottom = verticalSpacing;
        } else {
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            // Without edges only rows after the first get a top gap; with 3 columns and spacing 12
            // the left and right insets are 0 and 8, 4 and 4, then 8 and 0.
            outRect.top = position >= spanCount ? verticalSpacing : 0;
        }
    }
}
