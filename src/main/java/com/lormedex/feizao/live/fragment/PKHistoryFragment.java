/*
 * Lists the anchors the user has had PK matches with and lets the user invite one again. A
 * presenter is handed in through setPresenter and must be present before loadData calls start; it
 * fills the list through showPKHistory. Tapping a row opens a confirm dialog whose confirm button
 * calls sendPKInvite. The presenter's onInviteSent then ends the screen with RESULT_OK.
 */
package com.lormedex.feizao.live.fragment;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lormedex.feizao.R;
import com.lormedex.feizao.base.SuperBaseFragment;
import com.lormedex.feizao.common.CommonBaseDialog;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.live.itembinder.PKHistoryBinder;
import com.lormedex.feizao.live.model.LivePKHistory;
import com.lormedex.feizao.live.view.PKContract;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import tv.guojiang.core.util.ToastUtil;

/**
 * PK历史主播列表
 */
public class PKHistoryFragment extends SuperBaseFragment implements PKContract.PKView {

    /**
     * Filled in by PKHistoryFragment_ViewBinding and cleared again by its unbind.
     */
    @BindView(R.id.top_title)
    TextView mTopTitle;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private PKContract.PKPresenter presenter;
    private MultiTypeAdapter adapter;

    public static PKHistoryFragment newInstance() {
        return new PKHistoryFragment();
    }

    @Override
    protected void loadData() {
        presenter.start();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_pk_history;
    }

    @Override
    protected void initWidgets() {
        mTopTitle.setText(R.string.pk_history);
        // Creates the adapter that showPKHistory writes into, so list data must not arrive before
        // this runs.
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new MultiTypeAdapter();
        PKHistoryBinder binder = new PKHistoryBinder(mActivity);
        // Each row's tap hands its LivePKHistory item to showConfirmDialog.
        binder.setListener(this::showConfirmDialog);
        adapter.register(LivePKHistory.class, binder);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void setEventsListeners() {

    }

    /**
     * 显示确认邀请弹窗
     */
    private void showConfirmDialog(LivePKHistory item) {
        CommonBaseDialog dialog = new CommonBaseDialog(mActivity);

        // The nickname is wrapped in a coloured font tag and placed into the pk_send_pk_msg format
        // string.
        dialog.setMessage(ToastUtil.getString(R.string.pk_send_pk_msg, "<font color = '#ff0071'>" + item.nickname + "</font>"))
                .setConfirmListener(v -> {
                    // Sends the other anchor's pkUid with the logged-in user's id; the dialog
                    // closes at once without waiting for the result.
                    presenter.sendPKInvite(item.pkUid, UserInfoConfig.getInstance().id);
                    dialog.dismiss();
                })
                .setCancelListener(v -> dialog.dismiss())
                .show();
    }

    /**
     * 展示主播列表
     */
    @Override
    public void showPKHistory(List<LivePKHistory> histories) {
        // Replaces the adapter's items with the given list and redraws them all.
        adapter.setItems(histories);
        adapter.notifyDataSetChanged();
    }

    /**
     * 邀请成功
     */
    @Override
    public void onInviteSent() {
        // RESULT_OK tells the opening screen that an invite went out.
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @OnClick(R.id.top_left)
    public void onBackClick() {
        mActivity.finish();
    }

    @Override
    public void setPresenter(PKContract.PKPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // The fragment itself is the lifecycle the presenter can tie its work to.
        return this;
    }
}
