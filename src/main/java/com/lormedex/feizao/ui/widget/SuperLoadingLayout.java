/*
 * Wraps exactly one content child and switches between it and three inflated state views (loading,
 * empty and error), so that only the view matching the current state is visible. onFinishInflate
 * takes the child as the success view and adds the state views. After that, setCurrentState and
 * setOnStartLoadDataListener drive updateViewState, which toggles visibility and spins the loading
 * image only while loading. Both of those calls need the views from onFinishInflate to exist
 * first. Setting the listener starts a load at once unless loading or success is already shown,
 * and a tap on the error view reloads through the same listener.
 */
package com.lormedex.feizao.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lormedex.feizao.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SuperLoadingLayout extends FrameLayout {


    //各种基本状态
    public static final int STATE_LOADING = 0;
    public static final int STATE_EMPTY = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_NONE = 4;

    /**
     * Kept only in source and listing no allowed values, so setCurrentState still accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadingState {

    }


    /**
     * Starts as STATE_NONE, which hides every view, including the content, until a state is set.
     */
    private int mCurrentState = STATE_NONE;

    private View loadingView;    //加载中
    private View successView;
    private View emptyView;      //空数据
    private View errorView;      //加载错误

    //各种状态对应的布局id
    private int mLoadingViewId;
    private int mEmptyViewId;
    private int mErrorViewId;

    //加载中状态的图片
    private ImageView loadingImage;
    //加载数据回调
    private OnStartLoadDataListener listener;

    public interface OnStartLoadDataListener {
        public void onStartLoadData();
    }

    /**
     * Rotates the loading image a full turn every 1200 ms, repeating forever at linear speed.
     */
    private ObjectAnimator loadingAnimator;

    public void setOnStartLoadDataListener(OnStartLoadDataListener listener) {
        // A null listener is rejected before anything is stored.
        if (listener == null)
            throw new NullPointerException("OnStartLoadDataListener can not be null,you must trigger the callback");
        //开始加载数据
        this.listener = listener;
        // When loading or success is already showing, the listener is stored but not called.
        if (mCurrentState == STATE_LOADING || mCurrentState == STATE_SUCCESS) {
            return;
        }
        mCurrentState = STATE_LOADING;
        updateViewState();
        listener.onStartLoadData();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public SuperLoadingLayout(Context context) {
        this(context, null);
    }

    public SuperLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SuperLoadingLayout);
        try {
            // The pager_* layouts are used when an attribute is absent.
            mLoadingViewId = typedArray.getResourceId(R.styleable.SuperLoadingLayout_loadingLayout, R.layout.pager_loading);
            mEmptyViewId = typedArray.getResourceId(R.styleable.SuperLoadingLayout_emptyLayout, R.layout.pager_empty);
            mErrorViewId = typedArray.getResourceId(R.styleable.SuperLoadingLayout_errorLayout, R.layout.pager_error);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor no state views are added, so the child shows as laid out.
        if(isInEditMode()) return;
        // Every instance gets this same id, replacing any id given in the layout.
        setId(R.id.loading_pager);
        //成功状态无法改变，所以初始化的时候获取一次即可
        if(getChildCount()==0)
            throw new IllegalArgumentException("SuperLoadingLayout need a successView to show");
        if(getChildCount()>1)
            throw new IllegalStateException("SuperLoadingLayout can host only one direct child");
        // The sole child sits at index 0, because the state views are added only after this.
        successView = getChildAt(0);
        inflateViews();
    }

    private void inflateViews() {
        // Each state view is inflated with no parent and added after the content, so it draws
        // above the content in the frame.
        loadingView = inflate(getContext(), mLoadingViewId, null);
        addView(loadingView);

        emptyView = inflate(getContext(), mEmptyViewId, null);
        addView(emptyView);

        errorView = inflate(getContext(), mErrorViewId, null);
        addView(errorView);
        // The loading layout must contain an iv_loading view, since the animator targets it.
        loadingImage = loadingView.findViewById(R.id.iv_loading);
        loadingAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0, 360);
        loadingAnimator.setDuration(1200);
        loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a listener is set. Otherwise the state switches to loading
                // before the listener is asked to reload.
                if (listener != null) {
                    setCurrentState(STATE_LOADING);
                    listener.onStartLoadData();
                }
            }
        });
        // Applies whatever state is current to the newly added views.
        updateViewState();
    }

    /**
     * A value outside the five constants hides all four views and stops the animator, just like
     * STATE_NONE.
     */
    public void setCurrentState(@LoadingState int state) {
        mCurrentState = state;
        updateViewState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reattaching does not restart the animation; it resumes only when updateViewState next
        // sees STATE_LOADING.
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            loadingAnimator.cancel();
        }
    }

    /**
     * 根据状态显示各自的View
     */
    private void updateViewState() {
        if (mCurrentState == STATE_LOADING) {
            loadingView.setVisibility(VISIBLE);
            loadingAnimator.start();
        } else {
            loadingAnimator.cancel();
            loadingView.setVisibility(GONE);
        }
        // For STATE_LOADING, STATE_EMPTY, STATE_ERROR and STATE_SUCCESS exactly one view is
        // visible; STATE_NONE shows none.
        successView.setVisibility(mCurrentState == STATE_SUCCESS ? VISIBLE : GONE);
        emptyView.setVisibility(mCurrentState == STATE_EMPTY ? VISIBLE : GONE);
        errorView.setVisibility(mCurrentState == STATE_ERROR ? VISIBLE : GONE);
    }

    /**
     * Null until onFinishInflate has run.
     */
    public View getEmptyView() {
        return emptyView;
    }

}
