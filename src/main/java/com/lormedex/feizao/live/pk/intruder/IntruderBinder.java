/*
 * Binds PK intruder items into a RecyclerView list, showing each one's nickname and avatar and
 * animating only the items marked selected. For a selected item, bindIntruder starts an
 * AnimatorSet that pulses the row and later slides it up. That set is stored both in the shared
 * animatorSet field, which always holds the most recent one, and in the row's holder, so rebinding
 * that row can stop it. The listener must be set with setAnimatorListener before items bind,
 * because each new set picks it up when it starts. Unless profiles are disabled, tapping a row
 * switches the activity to that intruder's room.
 */
package com.lormedex.feizao.live.pk.intruder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.common.statistics.EventTracker;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.live.activities.LiveBaseActivity;
import com.lormedex.feizao.live.pk.PKIntruder;
import com.lormedex.feizao.ui.widget.CornerImageView;

import me.drakeet.multitype.ItemViewBinder;

import tv.guojiang.core.util.ToastUtil;

public class IntruderBinder extends ItemViewBinder {

    private Context context;
    /**
     * When true, holders get no click listener, so tapping a row does nothing.
     */
    private boolean disableProfile;
    /**
     * Attached to every set started after it is assigned; sets already running keep the listener
     * they had.
     */
    private Animator.AnimatorListener animatorListener;
    /**
     * Shared by all rows and replaced on each selected bind; it is null until a selected item has
     * been bound.
     */
    private AnimatorSet animatorSet;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // This binder must only be registered for PKIntruder items, or the casts throw
        // ClassCastException.
        bindIntruder((IntruderViewHolder) holder, (PKIntruder) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        return createViewHolder(layoutInflater, parent);
    }

    /**
     * When profiles are enabled, context must be a LiveBaseActivity, because the row click casts
     * it to one.
     */
    public IntruderBinder(Context context, boolean disableProfile) {
        this.context = context;
        this.disableProfile = disableProfile;
    }

    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    @NonNull
    protected IntruderViewHolder createViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.item_pk_intruder, parent, false);
        return new IntruderViewHolder(view, disableProfile, context);
    }

    protected void bindIntruder(@NonNull IntruderViewHolder holder, @NonNull PKIntruder intruder) {
        // The click listener reads item.rid when it fires, so it uses whichever intruder is bound
        // to the holder at that time.
        holder.item = intruder;
        holder.nickname.setText(intruder.nickname);
        ImageLoader.getInstance().loadImage(context, holder.avatar, intruder.headPic);
        // A recycled view stops the set it played, without its listener, and is back in place.
        if (holder.pulse != null) {
            holder.pulse.removeAllListeners();
            holder.pulse.cancel();
        }
        holder.itemView.setTranslationY(0);
        holder.itemView.setAlpha(1);
        holder.itemView.setScaleX(1);
        holder.itemView.setScaleY(1);
        // Unselected rows stay in the reset state set just above.
        if (intruder.selected) {
            startPulseAnimation(holder.itemView);
            // Must come after the start call, because startPulseAnimation replaces animatorSet
            // with the new set.
            holder.pulse = animatorSet;
        }
    }

    // Pulses the view a few times, then slides it up after a delay
    private void startPulseAnimation(View view) {
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.5f, 1f);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.85f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.85f, 1f);
        // Given one value, the animator runs from the current translationY (0 after the reset) to
        // 66dp above it, converted to pixels.
        PropertyValuesHolder transY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -ToastUtil.dpToPx(66));
        ObjectAnimator pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhA, pvhX, pvhY);
        ObjectAnimator slideAnimator = ObjectAnimator.ofPropertyValuesHolder(view, transY);

        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        // Each run takes 1000 ms. A repeat count of 5 gives 6 runs, or 6000 ms in total, and
        // REVERSE replays the symmetric 1 to 0.5 to 1 curve.
        pulseAnimator.setDuration(500 * 2);
        pulseAnimator.setRepeatCount(5);

        slideAnimator.setDuration(500);
        // The slide runs from 5000 ms to 5500 ms. The set ends at 6000 ms, when the last pulse
        // finishes, and only then does the listener get its end callback.
        slideAnimator.setStartDelay(5 * 1000);

        animatorSet = new AnimatorSet();
        // Both animators start together, and the slide's delay is counted from that start.
        animatorSet.play(pulseAnimator).with(slideAnimator);
        animatorSet.removeAllListeners();
        animatorSet.addListener(animatorListener);
        animatorSet.setTarget(view);
        animatorSet.start();
    }

    /**
     * Stops only the most recently started set, without calling its listener, so no intruder is
     * removed by it. Earlier sets keep running.
     */
    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
    }

    static class IntruderViewHolder extends RecyclerView.ViewHolder {

        TextView nickname;
        CornerImageView avatar;
        PKIntruder item;
        /**
         * The set started for this row, kept here because the shared field moves on to newer sets.
         */
        AnimatorSet pulse;

        IntruderViewHolder(View itemView, boolean disableProfile, Context context) {
            super(itemView);
            nickname = itemView.findViewById(R.id.tv_nickname);
            avatar = itemView.findViewById(R.id.iv_avatar);

            if (!disableProfile) {
                // The rid is looked up at click time, and the event is tracked before the room
                // switch.
                itemView.setOnClickListener(v -> {
                    EventTracker.getInstance().trackEvent("ClickOtherBroadcasterInformation");
                    ((LiveBaseActivity) context).switchRoom(item.rid);
                });
            }
        }

    }
}
