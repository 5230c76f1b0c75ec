/*
 * Runs scrolling danmaku across horizontal channels. DanmuModel reads one message's fields from
 * JSON. A DanmakuChannel shows one message at a time by sliding a TextView from its right edge to
 * just past its left edge in DURATION ms. DanmakuChannelGroup keeps a FIFO queue and hands each
 * waiting message to the first idle channel. When a channel's run ends, the group fills that
 * channel again from the queue.
 */
package com.lormedex.feizao.danmu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 弹幕：一条弹幕占一条空闲的弹幕道，从右到左飘过；道都占满时排队
 */
public class DanmuBase {

    /** 一条弹幕飘过一条道的时长 */
    static final long DURATION = 6000L;

    /**
     * For missing keys, optInt gives btype -1 and optString gives "" for uid, nickname and
     * content.
     */
    public static class DanmuModel {
        public final JSONObject data;
        public final int btype;
        public final String uid;
        public final String nickname;
        public final String content;

        public DanmuModel(JSONObject obj) {
            data = obj;
            btype = obj.optInt("btype", -1);
            uid = obj.optString("uid");
            nickname = obj.optString("nickname");
            content = obj.optString("content");
        }
    }

    /**
     * 一条弹幕道；正在飘的弹幕的 JSON 放在 tag 里，点击时取用
     */
    public static class DanmakuChannel extends FrameLayout {

        private ObjectAnimator animator;
        private Runnable onFree;

        public DanmakuChannel(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * A channel counts as busy exactly while it holds an animator; stop nulls it, and that is
         * what lets DanmakuChannelGroup.next give the channel new work.
         */
        public boolean isRunning() {
            return animator != null;
        }

        protected TextView createText(DanmuModel model) {
            TextView text = new TextView(getContext());
            text.setText(model.nickname + "：" + model.content);
            text.setTextColor(Color.WHITE);
            text.setTextSize(14);
            text.setSingleLine(true);
            text.setPadding(12, 2, 12, 2);
            text.setBackgroundColor(0x66000000);
            return text;
        }

        /**
         * The start position is the channel's current width, so text enters from the right edge
         * only once the channel has been laid out; with a width of 0 it starts at the left edge.
         */
        void show(DanmuModel model, Runnable onFree) {
            this.onFree = onFree;
            final TextView text = createText(model);
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
            setTag(model.data);
            // The text is measured without limits so the end value moves all of it past the left
            // edge: a 300 px channel with 200 px text slides from 300 to -200.
            text.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            animator = ObjectAnimator.ofFloat(text, View.TRANSLATION_X, getWidth(), -text.getMeasuredWidth());
            animator.setDuration(DURATION);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // cancel() also triggers onAnimationEnd, and stop() nulls animator first, so a
                    // cancelled run fails this check and never calls onFree.
                    if (animator == animation) {
                        stop();
                        // onFree runs after stop, so the group's next() already sees this channel
                        // idle and can hand it the next waiting message.
                        DanmakuChannel.this.onFree.run();
                    }
                }
            });
            animator.start();
        }

        void stop() {
            // Clearing the field before cancel is what makes the end listener skip cancelled runs.
            ObjectAnimator running = animator;
            animator = null;
            if (running != null) {
                running.cancel();
            }
            removeAllViews();
            setTag(null);
        }
    }

    /**
     * 广播弹幕道，与普通道一样飘，底色醒目
     */
    public static class BroadcastDanmakuChannel extends DanmakuChannel {

        public BroadcastDanmakuChannel(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected TextView createText(DanmuModel model) {
            TextView text = super.createText(model);
            text.setBackgroundColor(0xccff0071);
            return text;
        }
    }

    /**
     * 一组弹幕道：新弹幕给空闲的道，没有空闲的就排队，道空出来时接着放
     */
    public static class DanmakuChannelGroup {

        private final List<DanmakuChannel> channels = new ArrayList<>();
        private final LinkedList<DanmuModel> waiting = new LinkedList<>();

        public void addChannel(DanmakuChannel channel) {
            channels.add(channel);
        }

        /**
         * Every message is queued first, even when a channel is idle, so messages always go out in
         * arrival order.
         */
        public void addDanmu(DanmuModel model) {
            waiting.offer(model);
            next();
        }

        /**
         * Channels are walked in the order they were added, and one message is polled per idle
         * channel. Earlier channels therefore get new messages first, and the walk stops as soon
         * as the queue is empty.
         */
        private void next() {
            for (final DanmakuChannel channel : channels) {
                if (waiting.isEmpty()) {
                    return;
                }
                if (!channel.isRunning()) {
                    channel.show(waiting.poll(), this::next);
                }
            }
        }

        /**
         * Stopped channels do not call onFree, so they stay idle until the next addDanmu.
         */
        public void clear() {
            waiting.clear();
            for (DanmakuChannel channel : channels) {
                channel.stop();
            }
        }

        /**
         * With the channel list emptied, later addDanmu calls only queue messages and show none.
         */
        public void release() {
            clear();
            channels.clear();
        }
    }
}
