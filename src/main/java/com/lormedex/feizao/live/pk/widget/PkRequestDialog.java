package com.lormedex.feizao.live.pk.widget;

import android.content.Context;

import com.lormedex.feizao.R;

/**
 * Asks before a PK is requested. The listener gets BUTTON_POSITIVE to go on and BUTTON_NEGATIVE
 * to give up; either closes the dialog.
 */
public class PkRequestDialog extends BroadcastPKDialog {

    public PkRequestDialog(Context context) {
        super(context, R.string.pk_request_msg, R.string.pk_request);
    }
}
