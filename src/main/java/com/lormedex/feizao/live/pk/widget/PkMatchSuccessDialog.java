/*
 * Asks the user to confirm a PK match within a countdown. The timer's ticks update the text on
 * screen. Confirm reports onConfirm; Cancel and timeout both report onCancel; all three close the
 * dialog. The buttons cancel countDownTimer directly, so the dialog must be opened with
 * showWithCountdown, which creates the timer, and not with plain show.
 */
package com.lormedex.feizao.live.pk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.android.util.CountDownTimer;

public class PkMatchSuccessDialog extends Dialog {

    private TextView countdownView;
    private Button confirmButton;
    private Button cancelButton;
    private MatchListener matchListener;
    private CountDownTimer countDownTimer;

    public PkMatchSuccessDialog(@NonNull Context context) {
        super(context, R.style.base_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pk_match_success);
        // Outside taps cannot close it. The back key still cancels it through dismiss, which stops
        // the timer without calling the listener.
        setCanceledOnTouchOutside(false);

        countdownView = findViewById(R.id.tv_cd);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);

        confirmButton.setOnClickListener(v -> {
            if (matchListener != null) {
                matchListener.onConfirm();
            }
            // Stopping the timer here keeps onFinish from later reporting a second onCancel.
            countDownTimer.cancel();
            dismiss();
        });

        cancelButton.setOnClickListener(v -> {
            if (matchListener != null) {
                matchListener.onCancel();
            }
            countDownTimer.cancel();
            dismiss();
        });

    }

    private void startCountdown(int duration) {
        countDownTimer = new CountDownTimer(duration) {
            @Override
            public void onTick(int time) {
                // Appending an empty string turns the int into text.
                countdownView.setText(time + "");
            }

            @Override
            public void onFinish() {
                // Letting the countdown run out is reported as onCancel, the same as pressing the
                // cancel button.
                if (matchListener != null) {
                    matchListener.onCancel();
                }
                dismiss();
            }
        };
        // Shows the full duration at once, before the first tick arrives.
        countdownView.setText(duration + "");
        countDownTimer.start();
    }

    public void setMatchListener(MatchListener matchListener) {
        this.matchListener = matchListener;
    }

    public void showWithCountdown(int duration) {
        // show runs first so that onCreate has found countdownView before the countdown writes to
        // it.
        super.show();
        startCountdown(duration);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The timer is null if the dialog was shown without showWithCountdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public interface MatchListener {
        void onConfirm();
        void onCancel();
    }
}
