/*
 * Advances a banner every interval milliseconds on the main thread through a task that reposts
 * itself. The playing flag decides whether resume may schedule that task, so pause only removes
 * the pending post, while stop also clears the flag.
 */
package com.lormedex.feizao.ui.widget.banner;

import android.os.Handler;
import android.os.Looper;

/**
 * 每隔interval毫秒翻到下一页，可暂停、恢复、停止
 */
public class AutoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AutoPlayCallback callback;
    private int interval;
    private boolean playing;

    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            // With one page or none nothing turns, but the task keeps reposting, so paging starts
            // once the count grows.
            if (callback.getCount() > 1) {
                callback.showNext();
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoPlayer(AutoPlayCallback callback) {
        this.callback = callback;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void start(int startPosition) {
        callback.setCurrentPosition(startPosition);
        playing = true;
        resume();
    }

    public void pause() {
        handler.removeCallbacks(nextTask);
    }

    public void resume() {
        // Removing first keeps at most one pending task when resume is called repeatedly.
        pause();
        if (playing) {
            handler.postDelayed(nextTask, interval);
        }
    }

    public void stop() {
        playing = false;
        pause();
    }
}
