/*
 * Shows a fixed alert with a title, a message and one button that only closes it; newInstance
 * returns a fresh fragment with no arguments.
 */
package com.lormedex.feizao.live.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lormedex.feizao.R;

/**
 * Tells what PK intruders are and how a gift clears them.
 */
public class PkInvadeDialog extends DialogFragment {

    public static PkInvadeDialog newInstance() {
        return new PkInvadeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pk_invade_title)
                .setMessage(R.string.pk_invade_msg)
                .setPositiveButton(R.string.pk_invade_ok, null)
                .create();
    }
}
