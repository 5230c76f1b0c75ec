/*
 * A plain dialog built in code. init() creates a vertical layout with the message above a row of
 * two buttons, cancel on the left and confirm on the right, and wraps it in a Dialog. init() must
 * be called before any setter, show or dismiss, since they use the views and dialog it creates.
 */
package com.lormedex.feizao.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a cancel and a confirm button; each button does what its listener says.
 */
public class CommonDialog {

    private final Activity activity;
    private Dialog dialog;
    private TextView messageText;
    private Button cancelButton;
    private Button confirmButton;

    public CommonDialog(Activity activity) {
        this.activity = activity;
    }

    public CommonDialog init() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; for example, density 3 gives 48 px.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        messageText = new TextView(activity);
        layout.addView(messageText);
        LinearLayout buttons = new LinearLayout(activity);
        cancelButton = new Button(activity);
        confirmButton = new Button(activity);
        // Width 0 with weight 1 each, so the two buttons split the row evenly.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        dialog = new Dialog(activity);
        dialog.setContentView(layout);
        return this;
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * The button only runs the given listener; the dialog stays open unless that listener calls
     * dismiss(). The confirm button below works the same way.
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
