/*
 * Shows a fixed alert explaining designated PK, with one confirm button that only closes it; being
 * a support-library DialogFragment, it is shown through a support FragmentManager.
 */
package com.lormedex.feizao.live.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lormedex.feizao.R;

/**
 * 指定PK的说明
 */
public class PkQuestionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pk_question_title)
                .setMessage(R.string.pk_question_msg)
                .setPositiveButton(R.string.determine, null)
                .create();
    }
}
