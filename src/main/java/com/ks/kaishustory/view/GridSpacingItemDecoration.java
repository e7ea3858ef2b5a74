package com.ks.kaishustory.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps of spacingDp between the cells of a grid of spanCount columns (none at the outer
 * edges), every column keeping the same width.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    /**
     * spanCount must be at least 1. The gap is turned into px with the system density.
     */
    public GridSpacingItemDecoration(int spanCount, int spacingDp) {
        this.spanCount = spanCount;
        this.spacing = Math.round(spacingDp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, keeps the offsets it was
        // given.
        if (position < 0) {
            return;
        }
        // With spanCount 3 and spacing 30 px, columns get left/right 0/20, 10/10 and 20/0. Each
        // loses 20 px, so all columns stay equally wide.
        int column = position % spanCount;
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Only rows after the first get a top gap.
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
