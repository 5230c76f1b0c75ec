package com.lormedex.feizao.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments that build their page themselves: getLayoutRes is inflated into
 * mRootView, then initMembers, initWidgets, setEventsListeners and initData run in that order.
 * Messages sent with sendMsg, from any thread, reach handleMessage on the main thread.
 */
public abstract class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();
    protected Activity mActivity;
    protected View mRootView;
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseFragment.this.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutRes(), container, false);
        initMembers();
        initWidgets();
        setEventsListeners();
        initData(savedInstanceState);
        return mRootView;
    }

    protected abstract int getLayoutRes();

    protected abstract void initMembers();

    protected abstract void initWidgets();

    protected abstract void setEventsListeners();

    protected abstract void initData(Bundle savedInstanceState);

    protected void handleMessage(Message msg) {
    }

    protected void sendMsg(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * Back pressed in the host; true when the fragment has handled it.
     */
    public boolean onBackPressed() {
        return false;
    }
}
