/*
 * Popup showing the room's current hot rank. It is focusable and touchable outside, with a
 * transparent background, so touches outside it close it, and a tap on its own content dismisses
 * it too.
 */
package com.lormedex.feizao.live.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.model.LiveHotRank;

/**
 * 直播间当前的热门排名，点任意处关闭
 */
public class HotRankPopup extends PopupWindow {

    private final TextView rankText;

    public HotRankPopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_hot_rank, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View contentView = getContentView();
        rankText = contentView.findViewById(R.id.tv_hot_rank);
        contentView.setOnClickListener(v -> dismiss());
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void updateRank(LiveHotRank rank, String rid) {
        // Only rank.rank is formatted into the text; the popup can be updated while it is showing.
        rankText.setText(rankText.getContext().getString(R.string.live_hot_rank_now, rank.rank));
    }

    /**
     * Dismissing is the only cleanup this popup does.
     */
    public void release() {
        dismiss();
    }
}
