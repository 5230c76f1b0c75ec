/*
 * A bottom popup offering a room manager kick, ban or unban, and cancel for a user. Every tap
 * dismisses it, and taps other than cancel go to the item listener, which tells the entries apart
 * by the clicked view's id. setBanned picks the ban entry's label, and sourceTag is only stored.
 */
package com.lormedex.feizao.live.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormedex.feizao.R;

/**
 * 房管对用户的操作：踢出直播间、禁言或取消禁言
 */
public class ManageDialog extends PopupWindow implements View.OnClickListener {

    private final TextView bannedText;
    private View.OnClickListener itemClickListener;
    private String sourceTag;

    public ManageDialog(Activity activity) {
        // The popup spans the full width, wraps its height and is focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.dialog_live_manage, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        bannedText = view.findViewById(R.id.dialog_tv_banned);
        view.findViewById(R.id.dialog_tv_ti).setOnClickListener(this);
        bannedText.setOnClickListener(this);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(this);
        // A transparent colour (0) is set as the background so only the layout's own drawing
        // shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.bottom_dialog);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 已被禁言的用户给出取消禁言，否则给出禁言
     */
    public void setBanned(boolean banned) {
        bannedText.setText(banned ? R.string.live_manage_unban : R.string.live_manage_ban);
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the listener runs, so the listener may open another dialog.
        dismiss();
        if (v.getId() != R.id.dialog_tv_cancel && itemClickListener != null) {
            itemClickListener.onClick(v);
        }
    }
}
