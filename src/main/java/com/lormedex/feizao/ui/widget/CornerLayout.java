/*
 * Clips a LinearLayout's whole drawing, children included, to a rectangle whose four corners can
 * each have their own radius, read from layout attributes. The constructor reads the radii,
 * onLayout rebuilds the rounded path from the new bounds minus padding, and draw applies that path
 * as a clip around the normal drawing. When all four radii are zero, the clip is skipped entirely.
 */
package com.lormedex.feizao.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lormedex.feizao.R;
import com.orhanobut.logger.Logger;

public class CornerLayout extends LinearLayout {
    private int topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius;
    private RectF rect;
    private Path clipPath;

    public CornerLayout(Context context) {
        this(context, null);
    }

    public CornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, the framework may call dispatchDraw directly for a ViewGroup with no
        // background, and the clipping draw override below would never run.
        setWillNotDraw(false);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CornerLayout);
        // Each corner defaults to 0 px when its attribute is absent.
        topLeftRadius = array.getDimensionPixelSize(R.styleable.CornerLayout_topLeftRadius, 0);
        topRightRadius = array.getDimensionPixelSize(R.styleable.CornerLayout_topRightRadius, 0);
        bottomLeftRadius = array.getDimensionPixelSize(R.styleable.CornerLayout_bottomLeftRadius, 0);
        bottomRightRadius = array.getDimensionPixelSize(R.styleable.CornerLayout_bottomRightRadius, 0);
        array.recycle();
        rect = new RectF();
        clipPath = new Path();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.d("l:" + l + ",t:" + t + ",r:" + r + ",b:" + b);
        // The rectangle is in the view's own coordinates, so its width is r - l. For example,
        // r=300, l=100 and 10 px padding on each side give left 10 and right 190.
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = r - l - getPaddingRight();
        rect.bottom = b - t - getPaddingBottom();
        // Path radii take an x,y pair per corner in clockwise order from top-left, so each radius
        // is repeated to make circular corners.
        float[] radii = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        clipPath.reset();
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        if(topLeftRadius == 0 && topRightRadius == 0 && bottomLeftRadius == 0 && bottomRightRadius == 0) {
            super.draw(canvas);
        }else{
            // Restoring to the saved count keeps the clip from leaking into whatever is drawn next
            // on the shared canvas.
            int count = canvas.save();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restoreToCount(count);
        }
    }
}
