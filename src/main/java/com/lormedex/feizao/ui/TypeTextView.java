/*
 * Types text into the view one character at a time on the main thread. startTypeDelayed resets the
 * state and posts a start task after the delay; that task calls onTypeStart and runs typeNext.
 * typeNext shows one more character every step milliseconds and calls onTypeEnd once the whole
 * text is shown.
 */
package com.lormedex.feizao.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 打字效果：文字一个一个出现，开始和结束时通知监听
 */
public class TypeTextView extends TextView {

    private static final int DEFAULT_STEP = 80;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TypeViewListener listener;
    private CharSequence typeText;
    private int typedCount;
    private int step;

    /**
     * Each run shows the first typedCount characters. For "abc" with step 80 it shows "a" at 0 ms,
     * "ab" at 80 ms and "abc" at 160 ms, then calls onTypeEnd at 240 ms without reposting.
     */
    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            if (typedCount < typeText.length()) {
                typedCount++;
                setText(typeText.subSequence(0, typedCount));
                handler.postDelayed(this, step);
            } else if (listener != null) {
                listener.onTypeEnd();
            }
        }
    };

    public TypeTextView(Context context) {
        this(context, null);
    }

    public TypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTypeViewListener(TypeViewListener listener) {
        this.listener = listener;
    }

    public void startType(CharSequence text) {
        startTypeDelayed(text, DEFAULT_STEP, 0);
    }

    /**
     * @param step  两个字之间的毫秒数
     * @param delay 开始前等待的毫秒数
     */
    public void startTypeDelayed(final CharSequence text, int step, int delay) {
        // Dropping every pending post stops any earlier typing, so two texts never interleave.
        handler.removeCallbacksAndMessages(null);
        // Null becomes empty text, so the first run calls onTypeEnd at once.
        typeText = text == null ? "" : text;
        typedCount = 0;
        this.step = step;
        setText("");
        handler.postDelayed(() -> {
            if (listener != null) {
                listener.onTypeStart();
            }
            typeNext.run();
        }, delay);
    }

    public interface TypeViewListener {
        void onTypeStart();

        void onTypeEnd();
    }
}
