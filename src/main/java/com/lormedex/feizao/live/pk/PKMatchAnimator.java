/*
 * Plays the match-success animation in a container of two avatars, two long arrows, two small
 * arrows and two match images. bindViews must run first, because it finds the views and works out
 * the arrow offsets from the screen width. On its first call, start builds one AnimatorSet that
 * plays everything together, with start delays setting the order. Later calls reuse that set, and
 * each run resets the positions and visibility. The stages are: avatars scale in over 0–500 ms,
 * avatars and arrows slide over 500–1000, small arrows slide over 1000–1333, the bottom image
 * pulses in over 1250–1583, and the top image pulses out over 1583–1917. The container is hidden
 * again when the set ends.
 */
package com.lormedex.feizao.live.pk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.R;
import com.lormedex.feizao.imageloader.ImageLoader;

/**
 * 匹配成功动画
 */
public class PKMatchAnimator {

    /**
     * Used as translationX, so it counts in pixels and does not scale with the screen.
     */
    private int avatarOffset = 90;
    /**
     * Set in initSizes to 38.7% of the screen width.
     */
    private int arrowOffset;//px
    /**
     * Set in initSizes to 2.2% of the screen width.
     */
    private int smallArrowOffset;//px

    private ViewGroup container;
    private ImageView avatarMe, avatarOther;
    private View arrowMe, arrowOther;
    private View smallArrowMe, smallArrowOther;
    private View matchBottom, matchTop;

    /**
     * Built lazily on the first start and reused afterwards, so the animators are created only
     * once.
     */
    private AnimatorSet animatorSet;

    /**
     * Must be called before start and loadAvatars, since those use the views and offsets set here.
     */
    public void bindViews(ViewGroup container) {
        initSizes();
        this.container = container;
        avatarMe = container.findViewById(R.id.iv_avatar_me);
        avatarOther = container.findViewById(R.id.iv_avatar_other);
        arrowMe = container.findViewById(R.id.iv_arrow_me);
        arrowOther = container.findViewById(R.id.iv_arrow_other);
        smallArrowMe = container.findViewById(R.id.iv_small_arrow_me);
        smallArrowOther = container.findViewById(R.id.iv_small_arrow_other);
        matchBottom = container.findViewById(R.id.iv_pk_match_bottom);
        matchTop = container.findViewById(R.id.iv_pk_match_top);

    }


    /**
     * Offsets are rounded to the nearest pixel. On a screen 1080 px wide, 1080 × 0.387 + 0.5 =
     * 418.46 gives an arrowOffset of 418, and 1080 × 0.022 + 0.5 = 24.26 gives a smallArrowOffset
     * of 24.
     */
    private void initSizes() {
        int parentWidth = FeizaoApp.appContext.getResources().getDisplayMetrics().widthPixels;
        arrowOffset = (int) ((parentWidth * 0.387f) + 0.5f);
        smallArrowOffset = (int) ((parentWidth * 0.022f) + 0.5f);
    }

    /**
     * Runs from time 0 for 500 ms; the view is made visible and offset when the animator is built,
     * and start() offsets it again on each run.
     */
    public ObjectAnimator createScaleIn(final View target, final int translationX) {
        target.setVisibility(View.VISIBLE);
        target.setTranslationX(translationX);//初始位置
        PropertyValuesHolder scaleX,scaleY;
        ObjectAnimator scale;

        // Grows from nothing to full size about the view's pivot, while the view stays at the
        // offset set above.
        scaleX = PropertyValuesHolder.ofFloat("scaleX",0f, 1f);
        scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);

        scale = ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY);
        scale.setDuration(500);
        scale.setInterpolator(new LinearOutSlowInInterpolator());
        return scale;
    }

    /**
     * Animates translationX from -slideStart to 0 but does not set the start position itself.
     * start passes the negated avatar offset, so avatarMe slides from +90 back to 0, matching
     * where its scale-in left it.
     */
    public ObjectAnimator createSlideIn(final View target, final int slideStart) {
        ObjectAnimator trans = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("translationX", -slideStart, 0f));
        trans.setDuration(500);
        // Waits 500 ms so the slide begins right as the scale-in ends.
        trans.setStartDelay(500);
        trans.setInterpolator(new LinearOutSlowInInterpolator());
        return trans;

    }


    public ObjectAnimator createArrowSlide(final View target, final int slideStart) {
        // Shows the arrow right away at its offset. The 500 ms delay then holds it there while the
        // avatars scale in, and it reaches 0 at 1000 ms.
        target.setTranslationX(slideStart);
        target.setVisibility(View.VISIBLE);
        ObjectAnimator trans = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("translationX", slideStart, 0f));
        trans.setDuration(500);
        trans.setStartDelay(500);
        trans.setInterpolator(new AccelerateDecelerateInterpolator());
        return trans;
    }

    /**
     * The view is placed at its offset here, but it becomes visible only in the animator's start
     * callback. Until then it stays hidden, as the set's start listener leaves it.
     */
    public ObjectAnimator createSmallArrow(final View target, final int slideStart) {
        target.setTranslationX(slideStart);
        ObjectAnimator trans = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("translationX", slideStart, 0f));
        trans.setDuration(333);
        // Starts at 1000 ms, once the long arrows have landed, and ends at 1333 ms.
        trans.setStartDelay(1000);
        trans.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }
        });
        trans.setInterpolator(new LinearOutSlowInInterpolator());
        return trans;
    }


    /**
     * Shrinks from double size to normal while fading in, over 1250–1583 ms, so it overlaps the
     * end of the small-arrow slide.
     */
    public ObjectAnimator createPulseIn(final View target) {
        PropertyValuesHolder scaleX,scaleY,alpha;

        scaleX = PropertyValuesHolder.ofFloat("scaleX", 2f,1f);
        scaleY = PropertyValuesHolder.ofFloat("scaleY", 2f, 1f);
        alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(target, scaleX,scaleY,alpha);
        scale.setStartDelay(1250);
        scale.setDuration(333);
        scale.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }
        });
        return scale;
    }

    /**
     * Starts at 1583 ms, just as the pulse-in ends. It swells from 1.03 to 1.4 while alpha goes
     * 0.2 → 0.5 → 0, so the image ends invisible at about 1917 ms.
     */
    public ObjectAnimator createPulseOut(final View target) {
        PropertyValuesHolder scaleX,scaleY;

        scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.03f, 1.4f);
        scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.03f, 1.4f);
        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY,
                PropertyValuesHolder.ofFloat("alpha", 0.2f, 0.5f, 0f));


        scale.setStartDelay(1583);
        scale.setDuration(334);

        scale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }
        });
        return scale;
    }

    public void start(Animator.AnimatorListener listener) {
        // Builds the set only once; later runs replay the same animators.
        if (animatorSet == null) {
            ObjectAnimator avatarMeScale = createScaleIn(avatarMe, avatarOffset);
            // The two avatars and the two arrows use mirrored signs. Each slide is given the
            // negation of its scale-in offset, so both start from the same place.
            ObjectAnimator avatarOtherScale = createScaleIn(avatarOther, -avatarOffset);
            ObjectAnimator avatarMeSlide = createSlideIn(avatarMe, -avatarOffset);
            ObjectAnimator avatarOtherSlide = createSlideIn(avatarOther, avatarOffset);
            ObjectAnimator arrowMeSlide = createArrowSlide(arrowMe, -arrowOffset);
            ObjectAnimator arrowOtherSlide = createArrowSlide(arrowOther, arrowOffset);
            ObjectAnimator smallArrowMeSlide = createSmallArrow(smallArrowMe, -smallArrowOffset);
            ObjectAnimator smallArrowOtherSlide = createSmallArrow(smallArrowOther, smallArrowOffset);
            ObjectAnimator bottomIn = createPulseIn(matchBottom);
            ObjectAnimator topOut = createPulseOut(matchTop);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(avatarMeScale, avatarOtherScale, avatarMeSlide, avatarOtherSlide,
                    arrowMeSlide, arrowOtherSlide, smallArrowMeSlide, smallArrowOtherSlide,
                    bottomIn, topOut);
        }
        // Drops the listener from any earlier call, so only this caller's listener is told when
        // the run ends.
        animatorSet.removeAllListeners();
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the small arrows and match images before each run, since a previous run
                // left them visible.
                container.setVisibility(View.VISIBLE);
                smallArrowMe.setVisibility(View.INVISIBLE);
                smallArrowOther.setVisibility(View.INVISIBLE);
                matchTop.setVisibility(View.INVISIBLE);
                matchBottom.setVisibility(View.INVISIBLE);
                // the slides start from their offsets on every run, not only on the first
                avatarMe.setTranslationX(avatarOffset);
                avatarOther.setTranslationX(-avatarOffset);
                arrowMe.setTranslationX(-arrowOffset);
                arrowOther.setTranslationX(arrowOffset);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs after cancel(), because Android's Animator calls onAnimationEnd after
                // onAnimationCancel, so the listener hears about cancelled runs too.
                container.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                // Removes itself so a later start does not call this caller's listener again.
                animatorSet.removeListener(this);
            }
        });
        animatorSet.start();
    }


    public void loadAvatars(String urlMe, String urlOther) {
        // Passes the default user drawable for both of the loader's drawable arguments.
        ImageLoader.getInstance().loadImage(FeizaoApp.appContext, avatarMe, urlMe, R.drawable.bg_user_default, R.drawable.bg_user_default);
        ImageLoader.getInstance().loadImage(FeizaoApp.appContext, avatarOther, urlOther, R.drawable.bg_user_default, R.drawable.bg_user_default);

    }

    public void cancel() {
        // Does nothing if start was never called or the set has already finished.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }
}
