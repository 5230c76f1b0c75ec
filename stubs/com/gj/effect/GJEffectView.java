package com.gj.effect;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the gift-effect renderer's view (not served). It draws no effect: while one plays
 * it shows a plain frame, and its listener hears start at once and end after DURATION ms. Stopping
 * ends it quietly. play and playEffect are the app's other names for startEffect, clear and
 * clearEffect for stopEffect.
 */
public class GJEffectView extends FrameLayout {

    public static final long DURATION = 3000;

    private EffectComposition composition;
    private ValueAnimator animator;

    public GJEffectView(Context context) {
        super(context);
    }

    public GJEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfig(EffectComposition composition) {
        this.composition = composition;
    }

    public void startEffect(Animator.AnimatorListener listener) {
        stopEffect();
        if (composition == null) {
            return;
        }
        setBackgroundColor(Color.argb(0x66, 0xff, 0xc0, 0x40));
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addListener(listener);
        animator.start();
    }

    public void play(Animator.AnimatorListener listener) {
        startEffect(listener);
    }

    public void playEffect(Animator.AnimatorListener listener) {
        startEffect(listener);
    }

    public void stopEffect() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        setBackground(null);
    }

    public void clear() {
        stopEffect();
    }

    public void clearEffect() {
        stopEffect();
    }
}
