/*
 * Shows a one-button dialog with an HTML-formatted message, and the button dismisses it. The
 * message view is looked up once in the constructor, so setMessage works any time after
 * construction.
 */
package com.lormedex.feizao.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.lormedex.feizao.R;

/**
 * 获得粉丝勋章的提示
 */
public class FansMedalGetDialog extends Dialog {

    private final TextView messageText;

    public FansMedalGetDialog(Context context) {
        super(context, R.style.base_dialog);
        setContentView(R.layout.dialog_fans_medal_get);
        messageText = findViewById(R.id.tv_fans_medal_msg);
        findViewById(R.id.btn_fans_medal_ok).setOnClickListener(v -> dismiss());
    }

    /**
     * @param html 可带 &lt;br&gt; 和 &lt;font&gt;
     */
    public void setMessage(String html) {
        // Html.fromHtml turns the tags into styled spans.
        messageText.setText(Html.fromHtml(html));
    }
}
