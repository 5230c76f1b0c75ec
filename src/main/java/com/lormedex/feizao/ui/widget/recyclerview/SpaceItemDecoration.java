package com.lormedex.feizao.ui.widget.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid whose items each take one column; includeEdge puts the
 * gap along the outer edges too. Or, made with four gaps, those gaps around every item of a list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    // left, top, right, bottom around every item; null for a grid
    private final Rect gaps;

    public SpaceItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.gaps = null;
    }

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.spanCount = 1;
        this.spacing = 0;
        this.includeEdge = false;
        this.gaps = new Rect(left, top, right, bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (gaps != null) {
            outRect.set(gaps);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        setOffsets(outRect, position % spanCount, position < spanCount, spanCount, spacing, includeEdge);
    }

    // the gaps around a cell in the given column
    static void setOffsets(Rect outRect, int column, boolean firstRow, int spanCount, int spacing, boolean includeEdge) {
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = firstRow ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            outRect.top = firstRow ? 0 : spacing;
        }
    }
}
