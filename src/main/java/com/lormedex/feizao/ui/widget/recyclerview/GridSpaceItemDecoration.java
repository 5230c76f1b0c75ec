package com.lormedex.feizao.ui.widget.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps for a GridLayoutManager whose items may span columns: an item's column is its span
 * index, and an item spanning the whole row (a banner) stays full width with the gap below it.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpaceItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int column = params.getSpanIndex();
        if (params.getSpanSize() == spanCount) {
            outRect.set(0, 0, 0, spacing);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
        boolean firstRow = lookup.getSpanGroupIndex(position, spanCount) == 0;
        SpaceItemDecoration.setOffsets(outRect, column, firstRow, spanCount, spacing, includeEdge);
    }
}
