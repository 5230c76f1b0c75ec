/*
 * Lets the user drag the first child rightward from the left edge to finish the attached activity.
 * Touches reach ViewDragHelper only while scrolling is enabled. An edge drag captures child 0, and
 * releasing it picks a settle target of the full width or zero. computeScroll then drives that
 * settle frame by frame, and onViewPositionChanged finishes the activity once the child's left
 * reaches the layout's width.
 */
package com.lormedex.feizao.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 从左边缘向右滑动关闭页面；拖过三分之一宽度或快速滑动即关闭，否则弹回
 */
public class SwipeBackLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private boolean scrollEnable = true;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sensitivity 1f keeps ViewDragHelper's normal touch slop; the callback decides what may
        // move and where.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        // Only the left edge is tracked, so onEdgeDragStarted is the only way a drag begins.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, touches pass to the children as if this layout were a plain FrameLayout.
        return scrollEnable && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnable) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Claiming the event keeps the rest of the gesture coming here, so the helper sees the
        // whole drag.
        return true;
    }

    @Override
    public void computeScroll() {
        // The helper moves the child one step per frame and reports true until the settle target
        // is reached.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A touch on the child itself never starts a drag; capture happens only in
            // onEdgeDragStarted.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // With no child there is nothing to slide, so the edge drag is ignored.
            if (getChildCount() > 0) {
                dragHelper.captureChildView(getChildAt(0), pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper treat horizontal motion as a drag.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the child between 0 and the width; with width 1080, left -20 becomes 0 and
            // left 1200 becomes 1080.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            // With width 1080, a release at left 361 closes (361 > 360), and a fling faster than
            // ten times the minimum velocity closes at any position.
            boolean close = child.getLeft() > getWidth() / 3 || xvel > dragHelper.getMinVelocity() * 10;
            dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
            // The settle to getWidth() lands here with left equal to the width; isFinishing stops
            // a repeat callback from finishing the activity twice.
            if (left >= getWidth() && activity != null && !activity.isFinishing()) {
                activity.finish();
                // Zero animations skip the exit transition, since the page has already slid off
                // screen.
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
