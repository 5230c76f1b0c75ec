/*
 * Draws its text with a top-to-bottom gradient and a drop shadow. The shadow is set once in the
 * constructor. The gradient is rebuilt in onSizeChanged because it spans from the top padding edge
 * to the height minus the bottom padding, and CLAMP keeps the end colors beyond that span.
 */
package com.lormedex.feizao.ui;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 连击数字：字由上到下黄到橙渐变，带深色阴影
 */
public class ShadowGradientTextView extends TextView {

    private static final int TOP_COLOR = 0xfffff36b;
    private static final int BOTTOM_COLOR = 0xffff8a00;

    public ShadowGradientTextView(Context context) {
        this(context, null);
    }

    public ShadowGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowLayer(4, 2, 2, 0xff7a3300);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getPaint().setShader(new LinearGradient(0, getPaddingTop(), 0, h - getPaddingBottom(),
                TOP_COLOR, BOTTOM_COLOR, Shader.TileMode.CLAMP));
    }
}
