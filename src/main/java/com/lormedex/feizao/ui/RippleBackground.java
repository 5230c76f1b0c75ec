/*
 * Draws up to three expanding, fading circles behind its children while one animator runs from 0
 * to 1 over a second. Each frame invalidates, and dispatchDraw works out every ring from the
 * animator's fraction. startRippleAnimation first stops any running round, so only one animator
 * exists at a time.
 */
package com.lormedex.feizao.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按钮背后的水波纹：每次 startRippleAnimation 放出一轮向外扩散、渐隐的圆圈
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffd24d);
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        stopRipple();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(RIPPLE_DURATION);
        animator.addUpdateListener(animation -> invalidate());
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator != null && animator.isRunning()) {
            float fraction = animator.getAnimatedFraction();
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            for (int i = 0; i < RIPPLE_COUNT; i++) {
                // 后一圈比前一圈晚出发
                float progress = (fraction * (RIPPLE_COUNT + 1) - i) / 2;
                // Ring i's progress is (fraction·4 − i)/2, so each ring lasts half the round and
                // starts a quarter after the last. At fraction 0.5, ring 1 is at 0.5, with half of
                // maxRadius and alpha 80, while rings 0 and 2 are at 1 and 0 and are skipped.
                if (progress > 0 && progress < 1) {
                    paint.setAlpha((int) (160 * (1 - progress)));
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * progress, paint);
                }
            }
        }
        // Circles are drawn first so the children appear over them.
        super.dispatchDraw(canvas);
    }
}
