package com.lormedex.feizao.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.WebViewActivity;

import java.util.HashMap;

/**
 * Base of the app's screens. onCreate sets the layout (getLayoutRes), then calls initMembers,
 * initWidgets, setEventsListeners and initData in that order. Messages sent through sendMsg and
 * sendEmptyMsg reach handleMessage on the main thread.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected String TAG = getClass().getSimpleName();
    protected Activity mActivity;
    protected Handler mHandler;
    // the status bar in the app's colour; a subclass clears it before super.onCreate
    protected boolean isSystemBarTint = true;
    protected Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BaseFragmentActivity.this.handleMessage(msg);
            }
        };
        if (isSystemBarTint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.a_text_color_ff0071));
        }
        setContentView(getLayoutRes());
        initMembers();
        initWidgets();
        setEventsListeners();
        initData(savedInstanceState);
    }

    protected abstract int getLayoutRes();

    protected void initMembers() {
    }

    protected void initWidgets() {
    }

    protected void setEventsListeners() {
    }

    protected void initData(Bundle bundle) {
    }

    protected void handleMessage(Message msg) {
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        if (mHandler != null) {
            mHandler.postDelayed(runnable, delayMillis);
        }
    }

    public void sendMsg(Message msg) {
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    public void sendMsg(Message msg, long delayMillis) {
        if (mHandler != null) {
            mHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    public void sendEmptyMsg(int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }

    public void sendEmptyMsgDelayed(int what, long delayMillis) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Opens url in the app's web page; its result comes back to onActivityResult under requestCode.
     * notShare false lets the page offer sharing.
     */
    public void openWebPage(String url, boolean notShare, int requestCode) {
        HashMap<String, String> webInfo = new HashMap<>();
        webInfo.put("url", url);
        webInfo.put("isnotshare", String.valueOf(notShare));
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webinfo", webInfo);
        startActivityForResult(intent, requestCode);
    }
}
