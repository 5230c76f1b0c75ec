/*
 * Turns touches on the preview area into either a tap or a horizontal drag, both reported to a
 * listener. DOWN records the start x and clears the drag flag. Each MOVE checks the distance from
 * that point against the system touch slop, and once past it every move reports the offset as a
 * fraction of the view width. UP counts as a tap only when no drag happened. Without a listener,
 * all events fall through to RelativeLayout's default handling.
 */
package com.lormedex.feizao.live.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 视频区域：点一下交给 onPreviewTouch，横向拖动把拖过的宽度比例交给 onOffsetChanged
 */
public class CameraPreviewRelativeView extends RelativeLayout {

    private final int touchSlop;
    private CameraPreviewListener listener;
    private float downX;
    private boolean dragging;

    public CameraPreviewRelativeView(Context context) {
        this(context, null);
    }

    public CameraPreviewRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(CameraPreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                // DOWN must be consumed, or the later MOVE and UP events of the gesture are not
                // delivered to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // The flag stays set until the next DOWN, so moving back inside the slop keeps
                // reporting. Example: a width of 1080 px and dx of 270 gives 0.25; a leftward drag
                // gives a negative value.
                dragging = dragging || Math.abs(dx) > touchSlop;
                if (dragging && getWidth() > 0) {
                    listener.onOffsetChanged(dx / getWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A drag consumes UP without calling onPreviewTouch.
                return dragging || listener.onPreviewTouch(event);
            default:
                return true;
        }
    }

    public interface CameraPreviewListener {
        boolean onPreviewTouch(MotionEvent event);

        boolean onOffsetChanged(float scrollPercent);
    }
}
