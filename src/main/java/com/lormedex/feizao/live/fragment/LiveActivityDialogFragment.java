/*
 * Shows a web page in a bottom dialog by hosting a WebViewFragment as a child. newInstance stores
 * the url and the anchor-side flag. onCreate passes both to WebViewFragment.newInstance and adds
 * the child into container_url, but only on first creation. onStart makes the window full width
 * and as tall as the screen minus 200dp, closes it on an outside touch and turns off dimming.
 */
package com.lormedex.feizao.live.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lormedex.feizao.R;
import com.lormedex.feizao.android.util.FragmentHelper;
import com.lormedex.feizao.common.Utils;

import tv.guojiang.core.util.ToastUtil;

/**
 * 直播活动弹窗
 */
public class LiveActivityDialogFragment extends DialogFragment {
    public static final String TAG = "LiveActivityDialogFragment";

    public static LiveActivityDialogFragment newInstance(String url, boolean isAnchorSide) {
        Bundle args = new Bundle();
        // Both values are read back in onCreate from the arguments, so a recreated dialog still
        // has them.
        args.putString("url", url);
        args.putBoolean(WebViewFragment.IS_ANCHOR_SIDE_KEY, isAnchorSide);

        LiveActivityDialogFragment fragment = new LiveActivityDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_live_activity, container, false);
        // Inflates only the frame; the page itself comes from the child fragment added in
        // onCreate.
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialogTheme);

        Bundle args = getArguments();

        // Targets container_url, which dialog_live_activity inflates in onCreateView. A restored
        // dialog keeps its restored page.
        if (savedInstanceState == null) {
            WebViewFragment fragment = WebViewFragment.newInstance(args.getString("url"), args.getBoolean(WebViewFragment.IS_ANCHOR_SIDE_KEY));
            FragmentHelper.addFragment(getChildFragmentManager(), fragment, R.id.container_url);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
    }

    /**
     * 设置窗口
     */
    private void setupWindow() {
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0);

        // Index 1 of getScreenWH is used as the screen height; for example, a 1920 px tall screen
        // at density 3 gives 1920 − 600 = 1320 px.
        int height = Utils.getScreenWH(ToastUtil.getContext())[1];
        // 高度为屏幕高度减去200dp
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height - ToastUtil.dpToPx(200));
    }

    /**
     * 是否正在显示
     */
    public boolean isDialogShowing() {
        return getDialog().isShowing();
    }
}
