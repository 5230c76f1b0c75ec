/*
 * An AlertDialog whose setters return the dialog for chaining. The message is parsed as HTML, and
 * the two buttons, labelled from string resources, forward their clicks to View.OnClickListener
 * callbacks.
 */
package com.lormedex.feizao.common;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.View;

import com.lormedex.feizao.R;

/**
 * 确认框：消息可带html标签，确定、取消各回调一个监听
 */
public class CommonBaseDialog extends AlertDialog {

    public CommonBaseDialog(Context context) {
        super(context);
    }

    public CommonBaseDialog setMessage(String message) {
        super.setMessage(Html.fromHtml(message));
        return this;
    }

    public CommonBaseDialog setConfirmListener(View.OnClickListener listener) {
        // The listener gets the pressed Button, looked up from which, and AlertDialog then closes
        // itself.
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.determine), (dialog, which) -> listener.onClick(getButton(which)));
        return this;
    }

    public CommonBaseDialog setCancelListener(View.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (dialog, which) -> listener.onClick(getButton(which)));
        return this;
    }
}
