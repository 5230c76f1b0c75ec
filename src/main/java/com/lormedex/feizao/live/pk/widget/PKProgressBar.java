package com.lormedex.feizao.live.pk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * PK score bar: my share of the two scores from the left, the other side's in the rest. Equal
 * halves while both are 0.
 */
public class PKProgressBar extends View {

    private final Paint myPaint = new Paint();
    private final Paint otherPaint = new Paint();
    private long myScore;
    private long otherScore;

    public PKProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        myPaint.setColor(0xffff3c78);
        otherPaint.setColor(0xff3c8cff);
    }

    public void setProgress(long myScore, long otherScore) {
        this.myScore = myScore;
        this.otherScore = otherScore;
        invalidate();
    }

    /**
     * My part of the width, 0.5 when nobody has scored.
     */
    private float getMyShare() {
        long total = myScore + otherScore;
        return total == 0 ? 0.5f : (float) myScore / total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float split = getWidth() * getMyShare();
        canvas.drawRect(0, 0, split, getHeight(), myPaint);
        canvas.drawRect(split, 0, getWidth(), getHeight(), otherPaint);
    }
}
