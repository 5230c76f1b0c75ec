package com.lormedex.feizao.live.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.fragment.GameContentDialogFragment;
import com.lormedex.feizao.live.model.LiveGame;
import com.lormedex.feizao.ui.GameWebView;

/**
 * 全屏游戏: the game's page over the whole screen, closed by Back or the page's closeWeb.
 */
public class GameActivity extends Activity {

    private static final String EXTRA_GAME = "extra_game";

    public static void start(Activity activity, LiveGame game) {
        Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra(EXTRA_GAME, game);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_content);
        GameWebView webView = findViewById(R.id.web_view);
        webView.initSettings();
        // the page calls the game window's bridge (recharge, onEvent, refreshPackage reach the room);
        // closeWeb closes this screen, and so does recharge
        webView.addJavascriptInterface(new GameContentDialogFragment().new JsBridge() {
            @Override
            @JavascriptInterface
            public void closeWeb() {
                runOnUiThread(GameActivity.this::finish);
            }

            @Override
            @JavascriptInterface
            public void recharge() {
                // the game closes to the room, whose recharge dialog the player then sees
                runOnUiThread(() -> {
                    finish();
                    super.recharge();
                });
            }
        }, "gBridge");
        LiveGame game = getIntent().getParcelableExtra(EXTRA_GAME);
        webView.loadUrl(game.url);
    }
}
