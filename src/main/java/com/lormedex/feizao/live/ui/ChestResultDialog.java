/*
 * Shows the result of opening a chest in one of two states. On success it shows the winning layout
 * and background, the congratulations title and the result name. On failure it shows the no-win
 * text, the sorry background and the no title. The result string is rendered as HTML in whichever
 * text view is visible. Views are bound in the constructor, and the single button only dismisses
 * the dialog.
 */
package com.lormedex.feizao.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lormedex.feizao.R;

/**
 * 宝箱拾取结果状态
 */
public class ChestResultDialog extends Dialog {

    @BindView(R.id.tv_chest_title)
    TextView mTvChestTitle;
    @BindView(R.id.tv_chest_no_msg)
    TextView mTvChestNoMsg;
    @BindView(R.id.btn_send_chest)
    Button mBtnSendChest;
    @BindView(R.id.ly_sus)
    LinearLayout mLySus;
    @BindView(R.id.ry_chest_result)
    RelativeLayout mRyChestResult;
    @BindView(R.id.tv_result_name)
    TextView mTvResultName;
    private Context context;

    public ChestResultDialog(@NonNull Context context) {
        super(context, R.style.base_dialog);
        this.context = context;
        setContentView(R.layout.dialog_chest_result);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btn_send_chest)
    public void onViewClicked() {
        dismiss();
    }

    /**
     * For example, success false hides mLySus, shows mTvChestNoMsg holding the parsed result, and
     * sets the sorry background.
     */
    public void showResult(boolean success, String result) {
        if (success) {
            mLySus.setVisibility(View.VISIBLE);
            mTvChestNoMsg.setVisibility(View.GONE);
            mRyChestResult.setBackgroundResource(R.drawable.bg_live_chest_winning);
            mTvChestTitle.setText(R.string.live_chest_result_congrats);
            // Html.fromHtml turns markup into styled text, and plain text passes through
            // unchanged.
            mTvResultName.setText(Html.fromHtml(result));
        } else {
            mLySus.setVisibility(View.GONE);
            mTvChestNoMsg.setVisibility(View.VISIBLE);
            mRyChestResult.setBackgroundResource(R.drawable.bg_live_chest_sorry);
            mTvChestTitle.setText(R.string.live_chest_result_no);
            mTvChestNoMsg.setText(Html.fromHtml(result));
        }
        // An open dialog is updated in place rather than shown again.
        if (!isShowing()) {
            show();
        }
    }
}
