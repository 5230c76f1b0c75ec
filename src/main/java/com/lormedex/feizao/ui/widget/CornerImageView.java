package com.lormedex.feizao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar picture in a list row.
 */
public class CornerImageView extends ImageView {

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
