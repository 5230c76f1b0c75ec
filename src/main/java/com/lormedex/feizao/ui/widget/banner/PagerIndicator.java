/*
 * Draws one dot per page in a horizontal row and reports a tap on a dot with its page index.
 * setTotal rebuilds every dot and selects page 0. setSelectPosition repaints all dots: white for
 * the chosen one, half-transparent black for the rest.
 */
package com.lormedex.feizao.ui.widget.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 轮播的页码圆点，选中的为白色，点击圆点回调其位置
 */
public class PagerIndicator extends LinearLayout {

    /**
     * The size is in pixels; with margins of DOT_SIZE / 2 = 6 on each side, dot centers sit 24 px
     * apart.
     */
    private static final int DOT_SIZE = 12;

    private OnItemClickListener listener;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTotal(int total) {
        removeAllViews();
        for (int i = 0; i < total; i++) {
            // A final copy of the index lets each click listener keep its own position.
            final int position = i;
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(DOT_SIZE, DOT_SIZE);
            params.leftMargin = params.rightMargin = DOT_SIZE / 2;
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(position);
                }
            });
            addView(dot, params);
        }
        setSelectPosition(0);
    }

    public void setSelectPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every dot gets its own drawable, and a position outside 0 to count-1 leaves all dots
            // grey.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? 0xffffffff : 0x80000000);
            getChildAt(i).setBackground(dot);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
