/*
 * Each addFavor call adds a new heart ImageView of random color at the bottom center. It animates
 * the heart for three seconds up to the top while it sways once sideways and fades out, then
 * removes it. Hearts are independent, so several can float at once.
 */
package com.lormedex.feizao.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormedex.feizao.R;

import java.util.Random;

/**
 * 点赞的心：每次 addFavor 从底部中间飘起一颗，边飘边淡出
 */
public class FavorLayout extends RelativeLayout {

    private static final int[] HEARTS = {R.drawable.ic_favor_red, R.drawable.ic_favor_yellow, R.drawable.ic_favor_blue};
    private static final long FLOAT_DURATION = 3000;

    private final Random random = new Random();

    public FavorLayout(Context context) {
        this(context, null);
    }

    public FavorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFavor() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(HEARTS[random.nextInt(HEARTS.length)]);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);

        // 左右摆动一次，幅度随机
        final float swing = (random.nextFloat() - 0.5f) * getWidth() / 2;
        // The swing above is fixed per heart from the width at call time and lies in [-width/4,
        // width/4); for example, width 400 and a random 0.9 give 80 px to the right.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(FLOAT_DURATION);
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            // t runs from 0 to 1. Y rises until the heart's top meets the layout's top, X follows
            // sin(t·π) and peaks at t 0.5 before returning to center, and alpha falls from 1 to 0.
            heart.setTranslationY(-t * (getHeight() - heart.getHeight()));
            heart.setTranslationX(swing * (float) Math.sin(t * Math.PI));
            heart.setAlpha(1f - t);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing at the end keeps finished hearts from piling up as children.
                removeView(heart);
            }
        });
        animator.start();
    }
}
