package com.lormedex.feizao.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down whole seconds on the main thread: onTick gets the seconds left, from duration - 1
 * down to 1, then onFinish runs.
 */
public abstract class CountDownTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int time;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            time--;
            if (time > 0) {
                onTick(time);
                handler.postDelayed(this, 1000);
            } else {
                onFinish();
            }
        }
    };

    public CountDownTimer(int duration) {
        time = duration;
    }

    public abstract void onTick(int time);

    public abstract void onFinish();

    public void start() {
        handler.postDelayed(tick, 1000);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }
}
