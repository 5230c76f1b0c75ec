/*
 * Shows a chest the user received: the sender's avatar and name, the chest command, and a
 * countdown message. Views are bound in the constructor, so the bind and update methods work
 * before the dialog is shown. The button posts the command text on the MessageBus under
 * CHEST_COPY_MESSAGE_TYPE and then closes the dialog. Callers can use getBoxId to tell which box
 * the open dialog shows.
 */
package com.lormedex.feizao.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lormedex.feizao.R;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.library.util.TimeFormatter;
import com.lormedex.feizao.live.model.LiveBoxBean;

import tv.guojiang.core.message.BusMessage;
import tv.guojiang.core.message.MessageBus;

/**
 * 收到宝箱或拾取宝箱
 */
public class ChestGetDialog extends Dialog {

    /**
     * Subscribers match on this type; the message carries the command text as its payload.
     */
    public static final String CHEST_COPY_MESSAGE_TYPE = "MESSAGE_TYPE_CHEST_COPY";

    @BindView(R.id.iv_user_header)
    ImageView mIvUserHeader;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(R.id.tv_chest_msg)
    TextView mTvChestMsg;
    @BindView(R.id.btn_send_chest)
    Button mBtnSendChest;
    @BindView(R.id.tv_chest_command)
    TextView mTvChestCommand;

    private View contentView;
    private String boxId;
    private Context context;

    public ChestGetDialog(@NonNull Context context) {
        super(context, R.style.base_dialog);
        this.context = context;
        setContentView(R.layout.dialog_chest_get);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btn_send_chest)
    public void onViewClicked() {
        // 复制宝箱口令
        MessageBus.getInstance().post(new BusMessage(CHEST_COPY_MESSAGE_TYPE, mTvChestCommand.getText().toString(), null));
        dismiss();
    }

    public void updateCountdown(String countdown) {
        if (mTvChestMsg != null) {
            mTvChestMsg.setText(context.getString(R.string.live_chest_get_msg, countdown));
            // Only the exact text "00:00" swaps in the second message, replacing the text set just
            // above.
            if ("00:00".equals(countdown)) {
                mTvChestMsg.setText(context.getString(R.string.live_chest_get_msg2));
            }
        }
    }

    public void showChest(LiveBoxBean boxBean) {
        // While the dialog is open, a new box is ignored and boxId keeps the earlier box.
        if (!isShowing()) {
            bindBox(boxBean);
            show();
        }
    }

    public String getBoxId() {
        return boxId;
    }

    private void bindBox(LiveBoxBean boxBean) {
        boxId = boxBean.boxId;
        mTvUserName.setText(boxBean.nickname);
        ImageLoader.getInstance().loadImage(context, mIvUserHeader, boxBean.headPic);
        mTvChestCommand.setText(boxBean.command);

        // Only a leftTime of zero or less fills the message here. A positive value leaves it until
        // the caller's updateCountdown calls. leftTime is multiplied by 1000 before it is
        // formatted.
        if (boxBean.leftTime <= 0) {
            updateCountdown(TimeFormatter.format(boxBean.leftTime * 1000, TimeFormatter.STYLE_MINUTE));
        }
    }

}
