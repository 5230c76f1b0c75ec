package com.lormedex.feizao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The PK preview's layout, holding both anchors' video views.
 */
public class RatioLayout extends RelativeLayout {

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
