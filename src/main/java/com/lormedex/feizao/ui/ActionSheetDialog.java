/*
 * Builds a bottom sheet dialog in code. builder() makes the layout with its cancel row and the
 * dialog, addSheetItem inserts rows above cancel, and show() displays it. builder() must run
 * first, since every other method uses the dialog or layout it creates.
 */
package com.lormedex.feizao.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormedex.feizao.R;

/**
 * A sheet of choices at the bottom of the screen, with a cancel row under them. Choosing a row
 * closes the sheet and reports the row's number (from 1); cancel closes it as a cancel.
 */
public class ActionSheetDialog {

    private final Activity activity;
    private Dialog dialog;
    private LinearLayout sheetLayout;

    public ActionSheetDialog(Activity activity) {
        this.activity = activity;
    }

    public ActionSheetDialog builder() {
        sheetLayout = new LinearLayout(activity);
        sheetLayout.setOrientation(LinearLayout.VERTICAL);
        sheetLayout.setBackgroundColor(Color.WHITE);
        TextView cancel = row(activity.getString(R.string.cancel), Color.GRAY);
        // Uses cancel, not dismiss, so a listener given to setOnCancelListener runs.
        cancel.setOnClickListener(v -> dialog.cancel());
        sheetLayout.addView(cancel);

        dialog = new Dialog(activity, R.style.BottomDialogTheme);
        dialog.setContentView(sheetLayout);
        Window window = dialog.getWindow();
        // Pinned to the bottom at full width, with the height fitting the rows.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    /**
     * The row's number is the child count before insertion, and the row goes just above cancel.
     * Example: the first item sees 1 child, so which is 1 at index 0; the second sees 2, so which
     * is 2 at index 1. Rows therefore number 1, 2, … in call order.
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        // rows go above the cancel row
        final int which = sheetLayout.getChildCount();
        TextView item = row(text, color.color);
        item.setOnClickListener(v -> {
            // Dismissed rather than cancelled, so the cancel listener does not run for a chosen
            // row.
            dialog.dismiss();
            listener.onClick(which);
        });
        sheetLayout.addView(item, which - 1);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView row(String text, int color) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(17);
        row.setGravity(Gravity.CENTER);
        // Minimum height of 48 dp in pixels; for example, density 2 gives 96 px.
        row.setMinHeight(Math.round(48 * activity.getResources().getDisplayMetrics().density));
        return row;
    }

    public enum SheetItemColor {
        /**
         * Holds the text color each row gets.
         */
        BLACK(Color.BLACK);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
