/*
 * Lists online anchors that can be invited to a PK match, with search, pull-to-refresh and
 * load-more. Every query goes through presenter.loadOnlineAnchors(text, isRefresh). The first
 * load, each edit of the search box and each pull pass true, and each load-more passes false. The
 * presenter answers through showOnlineAnchors, setStatus, finishRefresh and finishLoadMore.
 * Tapping an anchor logs an event and asks the presenter to invite it into roomId, after which
 * onInviteSent ends the screen with RESULT_OK. A presenter such as AnchorListPresenterImpl arrives
 * through setPresenter and must be set before initData.
 */
package com.lormedex.feizao.live.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lormedex.feizao.R;
import com.lormedex.feizao.base.SuperBaseFragment;
import com.lormedex.feizao.common.statistics.EventTracker;
import com.lormedex.feizao.live.activities.PKHistoryActivity;
import com.lormedex.feizao.live.model.OnlineAnchor;
import com.lormedex.feizao.live.ui.PkQuestionDialog;
import com.lormedex.feizao.live.ui.adapter.PkPlayingRoomAdapter;
import com.lormedex.feizao.live.view.AnchorContract;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * Pk主播列表
 */
@SuppressLint("ValidFragment")
public class PkAnchorListFragment extends SuperBaseFragment implements AnchorContract.AnchorView {

    @BindView(R.id.top_title)
    TextView mTopTitle;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.et_search)
    EditText mEtSearch;
    @BindView(R.id.btn_specified)
    ImageButton mBtnSpecified;
    @BindView(R.id.tv_cancel_edit)
    ImageView mTvCancelEdit;
    @BindView(R.id.top_right_text_bg)
    RelativeLayout mTopRightBackground;
    @BindView(R.id.top_right_text)
    TextView mTopRightText;


    private PkPlayingRoomAdapter adapter;
    private AnchorContract.AnchorPresenter presenter;
    /**
     * Kept in the arguments bundle, so a fragment the framework recreates has it too.
     */
    private String roomId;
    /**
     * Created on the first tap of btn_specified and reused afterwards.
     */
    PkQuestionDialog questionDialog;

    /**
     * The way to build this fragment; the public constructor is for the framework.
     */
    public static PkAnchorListFragment newInstance(String roomId) {
        return new PkAnchorListFragment(roomId);
    }

    /**
     * Sets no arguments; only fragments built through newInstance, or recreated from one, carry
     * rid.
     */
    public PkAnchorListFragment() {
    }

    @SuppressLint("ValidFragment")
    private PkAnchorListFragment(String roomId) {
        // Stores roomId under rid, the key initMembers reads back.
        Bundle args = new Bundle();
        args.putString("rid", roomId);
        setArguments(args);
    }

    @Override
    protected void initMembers() {
        super.initMembers();
        roomId = getArguments().getString("rid");
        mTopTitle.setText(R.string.pk_title);
        mTopRightBackground.setVisibility(View.VISIBLE);
        mTopRightText.setText(R.string.pk_history);
        adapter = new PkPlayingRoomAdapter(mActivity);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // A tap logs PK_clickAssignPkIcon, then invites the tapped anchor's mid into this
        // fragment's roomId.
        adapter.setAnchorClickListener(anchor -> {
            EventTracker.getInstance().trackEvent("PK_clickAssignPkIcon");
            presenter.inviteAnchor(anchor.mid, roomId);
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including the clear from tv_cancel_edit, starts a fresh query from
                // page 0; typing ab sends one query for a and then one for ab.
                presenter.loadOnlineAnchors(mEtSearch.getText().toString(), true);
                // The clear icon shows only while there is text to clear.
                if (mEtSearch.getText().toString().isEmpty()) {
                    mTvCancelEdit.setVisibility(View.GONE);
                } else {
                    mTvCancelEdit.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first load uses no search text and starts at page 0.
        presenter.loadOnlineAnchors("", true);
    }

    @Override
    public void setPresenter(AnchorContract.AnchorPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_pkanchorlist;
    }

    @Override
    protected void initWidgets() {
        // Load-more keeps the current search text and continues from the presenter's next page,
        // while refresh starts over at page 0.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> presenter.loadOnlineAnchors(mEtSearch.getText().toString(), false));//上拉加载
        mRefreshLayout.setOnRefreshListener(refreshLayout -> presenter.loadOnlineAnchors(mEtSearch.getText().toString(), true));
    }

    @Override
    protected void setEventsListeners() {

    }

    @OnClick({R.id.top_left, R.id.top_right_text_bg, R.id.tv_cancel_edit, R.id.btn_specified, R.id.iv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.top_left:
                mActivity.finish();
                break;
            case R.id.top_right_text_bg:
                openPkHistory();
                break;
            case R.id.tv_cancel_edit:
                // Emptying the box fires afterTextChanged, which reloads the unfiltered list and
                // hides this icon.
                mEtSearch.setText("");
                break;
            case R.id.btn_specified:
                // Created once and reused on later taps.
                if (questionDialog == null) {
                    questionDialog = new PkQuestionDialog();
                }
                questionDialog.show(getChildFragmentManager(), "");
            default:
                break;
        }
    }

    /**
     * 展示主播列表
     */
    @Override
    public void showOnlineAnchors(List<OnlineAnchor> anchors) {
        // Receives the presenter's whole accumulated list, not only the newest page.
        adapter.setAnchors(anchors);
    }

    /**
     * 邀请成功，关闭列表
     */
    @Override
    public void onInviteSent() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @Override
    protected void loadData() {
    }

    public void openPkHistory() {
        PKHistoryActivity.start(mActivity,  16);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void setStatus(int status) {
        super.setStatus(status);
        // Runs after every status change. With a non-blank search, the empty view's message is
        // rewritten to include that text; whitespace alone counts as blank and keeps the default
        // message.
        if (!mEtSearch.getText().toString().trim().isEmpty()) {
            TextView tvEmptyMsg = mLoadingLayout.getEmptyView().findViewById(R.id.tv_empty_msg);
            // htmlEncode turns markup characters into entities, so a search such as a<b appears
            // literally inside the coloured span.
            tvEmptyMsg.setText(Html.fromHtml(getString(R.string.pk_search_empty_msg, "<font color = '#ff0071'>" + TextUtils.htmlEncode(mEtSearch.getText().toString()) + "</font>")));

        }
    }

    /**
     * 关闭上拉加载
     */
    @Override
    public void finishLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    //关闭下拉刷新
    @Override
    public void finishRefresh() {
        mRefreshLayout.finishRefresh();
    }

    public interface AnchorClickListener {
        void onAnchorClick(OnlineAnchor anchor);
    }
}
