/*
 * A full-screen popup, opened from the bottom, that shows a fans medal, a gift image and the gift
 * name with a count. Whether to show it is decided from the date stored in AppConfig under
 * fansMedalShowDate. shouldShowAndRecord checks that date and, when it allows showing, writes
 * today's date, which limits repeat showings to once per day. bindGift fills the views, toggle
 * opens or closes the popup, and the cancel button closes it.
 */
package com.lormedex.feizao.live.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lormedex.feizao.R;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.fansmedal.model.LiveFansGift;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.library.util.TimeFormatter;

public class GetFansGiftPopWindow extends PopupWindow {

    private static final String TAG = GetFansGiftPopWindow.class.getSimpleName();

    @BindView(R.id.iv_fans_medal)
    ImageView mIvFansMedal;
    @BindView(R.id.iv_fans_gift)
    ImageView mIvFansGift;
    @BindView(R.id.tv_fans_gift_name)
    TextView mTvFansGiftName;
    @BindView(R.id.btn_cancel)
    Button mBtnCancel;

    private View contentView;
    private Context context;

    /**
     * Starts false and is changed only through setFansMedalEnabled.
     */
    private boolean fansMedalEnabled = false; // 是否开启粉丝勋章

    public GetFansGiftPopWindow(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ppw_get_fans_gift, null);
        setContentView(contentView);
        ButterKnife.bind(this, contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Match-parent width and height make the popup cover the whole parent window.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(false);
        // The transparent drawable gives the popup a background without hiding what is behind it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Popup_Animation_ShowHidden);
    }

    /**
     * 是否显示，并更新显示状态
     * @return 当前是否显示
     */
    public boolean shouldShowAndRecord() {
        boolean isShowing = false;
        // The date is written only when showing is allowed, so a second call on the same day
        // returns false.
        if (shouldShowFansMedal()) {
            // The date is stored with TimeFormatter.format and read back with TimeFormatter.parse,
            // so the two must use the same format.
            AppConfig.getInstance().updateFansMedalShowDate(TimeFormatter.format(TimeFormatter.now()));
            isShowing = true;
        }
        return isShowing;
    }

    /**
     * 是否需要显示粉丝勋章信息
     */
    public boolean shouldShowFansMedal() {
        // A null or empty stored date returns true whatever the flag says. Otherwise the answer
        // needs both a different day and the flag. For example, a date from yesterday with the
        // flag on gives true, and today's date gives false.
        return AppConfig.getInstance().fansMedalShowDate == null
                || "".equals(AppConfig.getInstance().fansMedalShowDate)
                || (!TimeFormatter.isSameDay(TimeFormatter.now(),
                        TimeFormatter.parse(AppConfig.getInstance().fansMedalShowDate))
                        && fansMedalEnabled);
    }

    /**
     * 绑定粉丝勋章信息
     */
    public void bindGift(LiveFansGift gift) {
        // The medal path is appended to the usermodel_base prefix, while the gift image URL is
        // used as given.
        ImageLoader.getInstance().loadImage(context, mIvFansMedal, AppConfig.getInstance().usermodel_base + gift.medalPic);
        ImageLoader.getInstance().loadImage(context, mIvFansGift, gift.giftImage);
        // For example, a gift name of Rose with a count of 3 shows as "Rose x3".
        mTvFansGiftName.setText(gift.giftName + " x" + gift.count);
    }

    /**
     * 显示或关闭
     */
    public void toggle(View parentView) {
        if (!isShowing()) {
            // Placed at the bottom of parentView's window with no offset.
            showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }

    /**
     * 设置是否需要展示粉丝勋章信息
     */
    public void setFansMedalEnabled(boolean fansMedalEnabled) {
        this.fansMedalEnabled = fansMedalEnabled;
    }

    /**
     * 是否允许展示粉丝勋章信息
     */
    public boolean isFansMedalEnabled() {
        return fansMedalEnabled;
    }

    @OnClick(R.id.btn_cancel)
    public void onViewClicked() {
        dismiss();
    }
}
