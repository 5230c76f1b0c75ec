/*
 * Shows a game's web page in a transparent, bottom-anchored dialog and lets the page call back
 * into the app. newInstance puts the LiveGame into the arguments. onCreateView reads it back,
 * prepares the web view, exposes a JsBridge to the page as gBridge and loads game.url. onStart
 * then sizes the window from the screen width and game.widthHeight, which works because
 * onCreateView has already set game by then. Each page call dismisses the dialog, posts a
 * GameWebEvent on the default EventBus, or forwards a tracking id.
 */
package com.lormedex.feizao.live.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.lormedex.feizao.R;
import com.lormedex.feizao.common.statistics.EventTracker;
import com.lormedex.feizao.live.model.LiveGame;
import com.lormedex.feizao.ui.GameWebView;

import org.greenrobot.eventbus.EventBus;

import tv.guojiang.core.util.ToastUtil;

/**
 * 游戏内容弹窗
 */
public class GameContentDialogFragment extends DialogFragment {
    public static final String TAG = "GameContentDialogFragment";
    public static final String EXTRA_GAME = "extra_game";

    private GameWebView webView;
    private LiveGame game;

    public static GameContentDialogFragment newInstance(LiveGame game) {
        GameContentDialogFragment fragment = new GameContentDialogFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments bundle, so a dialog the framework recreates can read the game
        // again.
        bundle.putParcelable(EXTRA_GAME, game);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_game_content, container, false);

        webView = view.findViewById(R.id.web_view);
        // Colour 0 is fully transparent, so the translucent dialog shows through wherever the page
        // draws nothing.
        webView.setBackgroundColor(0);
        webView.initSettings();

        // game stays null until this runs; setupWindow reads game.widthHeight and so depends on
        // onCreateView having come first.
        game = getArguments().getParcelable(EXTRA_GAME);

        // Bridge methods are called on a thread the web view picks, not the main thread, which is
        // why closeWeb hops to the UI thread.
        webView.addJavascriptInterface(new JsBridge(), "gBridge");
        webView.loadUrl(game.url);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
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
        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 根据游戏的宽高比动态调整高度
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (metrics.widthPixels / game.widthHeight + 0.5f));
    }

    /**
     * Js桥
     */
    public class JsBridge {
        @JavascriptInterface
        public void closeWeb() {
            // dismiss works through the fragment manager, so it is posted to the UI thread.
            ToastUtil.runOnUiThread(() -> {
                GameContentDialogFragment.this.dismiss();
            });
        }

        @JavascriptInterface
        public void recharge() {
            GameWebEvent event = new GameWebEvent();
            // Only posts the request; whatever subscribes to GameWebEvent carries out the
            // recharge.
            event.recharge = true;
            EventBus.getDefault().post(event);
        }

        @JavascriptInterface
        public void onEvent(String eventID) {
            // The page chooses the id, and it goes to EventTracker unchanged.
            EventTracker.getInstance().trackWebEvent(eventID);
        }

        @JavascriptInterface
        public void refreshPackage() {
            GameWebEvent event = new GameWebEvent();
            event.refreshPackage = true;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 这是游戏UI的Event
     */
    public static class GameWebEvent {
        public boolean recharge;
        public boolean refreshPackage;
    }
}
