package com.lormedex.feizao.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The app's plain dialogs. Each is shown at once and returned; a button closes it after calling
 * its listener (which may be null).
 */
public class DialogUtils {

    /**
     * A question with two buttons: first calls firstListener, second calls secondListener.
     */
    public static AlertDialog showConfirmDialog(Activity activity, CharSequence message, int first, int second,
                                                DialogInterface.OnClickListener firstListener,
                                                DialogInterface.OnClickListener secondListener) {
        return show(new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(first, firstListener)
                .setNegativeButton(second, secondListener));
    }

    public static AlertDialog showConfirmDialog(Activity activity, int message, int first, int second,
                                                DialogInterface.OnClickListener firstListener,
                                                DialogInterface.OnClickListener secondListener) {
        return showConfirmDialog(activity, activity.getText(message), first, second, firstListener, secondListener);
    }

    /**
     * A notice from the server with one button to close it.
     */
    public static AlertDialog showNoticeDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        return show(new AlertDialog.Builder(activity).setTitle(android.R.string.dialog_alert_title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener));
    }

    /**
     * A tip with one button to close it.
     */
    public static AlertDialog showTipDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        return show(new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, listener));
    }

    private static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
