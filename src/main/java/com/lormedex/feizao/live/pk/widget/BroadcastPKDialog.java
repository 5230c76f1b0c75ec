package com.lormedex.feizao.live.pk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lormedex.feizao.R;

/**
 * Asks the anchor whether to spend a PK card to broadcast this PK. The listener gets
 * BUTTON_POSITIVE for yes and BUTTON_NEGATIVE for no; either closes the dialog.
 */
public class BroadcastPKDialog extends AlertDialog {

    private DialogInterface.OnClickListener clickListener;

    public BroadcastPKDialog(Context context) {
        this(context, R.string.pk_broadcast_msg, R.string.pk_broadcast);
    }

    /**
     * A yes/no question of the same kind, with its own message and yes text.
     */
    protected BroadcastPKDialog(Context context, int message, int confirm) {
        super(context);
        setMessage(context.getString(message));
        setButton(BUTTON_POSITIVE, context.getString(confirm), this::onButton);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.pk_cancel), this::onButton);
    }

    private void onButton(DialogInterface dialog, int which) {
        if (clickListener != null) {
            clickListener.onClick(dialog, which);
        }
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }
}
