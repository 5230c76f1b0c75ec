/*
 * Static helpers for a combo gift banner. They pick the background and highlight drawables by gift
 * count, and build property animators that are returned unstarted with their duration set, for the
 * caller to start. A count of 66 or more gets the big background and a highlight.
 */
package com.lormedex.feizao.live.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.lormedex.feizao.R;
import com.lormedex.feizao.model.GiftEffectViewData;

/**
 * 连击礼物条的背景和动画
 */
public class GiftEffectAnimHelper {

    // 一次送出这么多个起算大礼：换背景、加高光
    private static final int BIG_GIFT_NUM = 66;

    public static int getBackgroundRes(GiftEffectViewData data) {
        // Example: a giftNum of 66 gets the big background, and 65 gets the normal one.
        return data.giftNum >= BIG_GIFT_NUM ? R.drawable.bg_live_gift_effect_big : R.drawable.bg_live_gift_effect;
    }

    /**
     * @return 高光图，没有高光时 -1
     */
    public static int getHighlightRes(GiftEffectViewData data) {
        return data.giftNum >= BIG_GIFT_NUM ? R.drawable.bg_live_gift_effect_light : -1;
    }

    // 连击数放大再还原
    public static ObjectAnimator createScaleAnimator(View view) {
        // The keyframes are evenly spaced, so the peak scale of 1.6 comes at 150 ms and size is
        // back to normal at 300 ms.
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.6f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.6f, 1f)).setDuration(300);
    }

    // 高光闪两下
    public static ObjectAnimator createStarAnimator(View view) {
        // Five alpha keyframes make two fade-in and fade-out cycles of 500 ms each, ending fully
        // transparent.
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f, 0f, 1f, 0f).setDuration(1000);
    }

    public static ObjectAnimator createAlphaAnimator(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(200);
    }

    // 从左侧滑入
    public static ObjectAnimator createEnterAnimator(View view) {
        // Starts half the screen width to the left. On a 1080 px wide screen it slides from -540
        // to 0.
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -view.getResources().getDisplayMetrics().widthPixels / 2f, 0f)
                .setDuration(300);
    }
}
