/*
 * Shows a PK invitation with the inviter's nickname and avatar, and accept and refuse buttons. The
 * caller sets the info with setInviteInfo and then calls show. Views are looked up in onCreate,
 * which Dialog runs during the first show, and they are filled in right after that. Both buttons
 * dismiss the dialog and then report BUTTON_POSITIVE or BUTTON_NEGATIVE to the optional listener.
 */
package com.lormedex.feizao.live.pk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.R;
import com.lormedex.feizao.imageloader.ImageLoader;

public class InvitePkDialog extends Dialog {

    private ImageView avatarView;
    private TextView nicknameView;
    private Button acceptButton;
    private Button refuseButton;
    /**
     * Stored values are only written to the views in show, so info set while the dialog is open
     * appears on the next show.
     */
    private String nickname;
    private String avatarUrl;
    /**
     * May be null, in which case the buttons only dismiss the dialog.
     */
    private DialogInterface.OnClickListener clickListener;

    public InvitePkDialog(@NonNull Context context) {
        super(context, R.style.base_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invide_pk);

        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        acceptButton = findViewById(R.id.btn_accept);
        refuseButton = findViewById(R.id.btn_refuse);

        setupClickListeners();
    }

    private void setupClickListeners() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed by the time the listener runs.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(InvitePkDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(InvitePkDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    public void setInviteInfo(String nickname, String avatarUrl) {
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void show() {
        super.show();
        // Must follow super.show, because the views are found during the first show and are null
        // before it.
        refreshViews();
    }

    private void refreshViews() {
        nicknameView.setText(nickname);
        // The default drawable serves both as the placeholder and as the error image, and the
        // application context is used for loading.
        ImageLoader.getInstance().loadImage(FeizaoApp.appContext, avatarView, avatarUrl, R.drawable.bg_user_default, R.drawable.bg_user_default);
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }
}
