/*
 * Shows the recommend tab as a two-column grid of anchors, optionally topped by a full-width
 * banner, inside a pull-to-refresh layout. Setup creates the presenter, which hands itself back
 * through setPresenter. The first load, a pull-down and a repeated tab click ask for a fresh load,
 * and a pull-up asks for the next page; the presenter then calls back to choose a layout, supply
 * items and end the spinner.
 */
package com.lormedex.feizao.home.fragment;

import android.arch.lifecycle.LifecycleOwner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.base.SuperBaseFragment;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.home.contract.RecommendContract;
import com.lormedex.feizao.home.itembinder.AnchorViewBinder;
import com.lormedex.feizao.home.itembinder.BannerViewBinder;
import com.lormedex.feizao.home.model.BannerData;
import com.lormedex.feizao.home.presenter.RecommendPresenter;
import com.lormedex.feizao.model.AnchorBean;
import com.lormedex.feizao.ui.widget.recyclerview.GridSpaceItemDecoration;
import com.lormedex.feizao.ui.widget.recyclerview.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import tv.guojiang.core.util.ToastUtil;

/**
 * 推荐tab
 */
public class HomeRecommendFragment extends SuperBaseFragment implements RecommendContract.View {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    /**
     * Set only by the presenter's constructor through setPresenter, so the listeners and loadData
     * are usable only after initWidgets has run.
     */
    private RecommendContract.Presenter presenter;
    /**
     * The decoration currently on the list, kept so a layout switch can remove it and a repeated
     * call for the same layout does nothing.
     */
    private RecyclerView.ItemDecoration decoration;
    private MultiTypeAdapter adapter;

    public static HomeRecommendFragment newInstance() {
        return new HomeRecommendFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_home_recommend;
    }

    @Override
    protected void initWidgets() {
        new RecommendPresenter(this);
        setupRecycler();
    }

    private void setupRecycler() {
        adapter = new MultiTypeAdapter();
        // Rows are matched to binders by class: BannerData rows show the carousel and AnchorBean
        // rows show anchor cards.
        adapter.register(BannerData.class, new BannerViewBinder(getContext()));
        adapter.register(AnchorBean.class, new AnchorViewBinder(getContext()));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showItems(List<Object> list) {
        // Replaces the whole list and redraws every row.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTabClickAgain() {
        super.onTabClickAgain();
        // Jumps to the top, then autoRefresh plays the pull-down animation and fires the refresh
        // listener, which asks the presenter for a fresh load.
        mRecyclerView.scrollToPosition(0);
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void showPlainLayout() {
        // Already in plain mode, so the spans and spacing need no change.
        if (decoration instanceof SpaceItemDecoration) return;
        ((GridLayoutManager)mRecyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        if (decoration != null) mRecyclerView.removeItemDecoration(decoration);
        decoration = new SpaceItemDecoration(2, ToastUtil.dpToPx(7), true);
        mRecyclerView.addItemDecoration(decoration);
    }

    @Override
    public void showBannerLayout() {
        // Already in banner mode, so the span lookup and decoration stay as they are.
        if (decoration instanceof GridSpaceItemDecoration) return;
        ((GridLayoutManager)mRecyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The banner sits at position 0 and spans both columns, and every other row takes
                // one. Example: positions 0, 1, 2 get spans 2, 1, 1.
                return position == 0 ? 2 : 1;
            }
        });
        if (decoration != null) mRecyclerView.removeItemDecoration(decoration);
        decoration = new GridSpaceItemDecoration(2, Utils.dpToPx(7.0F), true);
        mRecyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void setEventsListeners() {
        this.mRefreshLayout.setEnableLoadMore(true);
        // Pull-down reloads from the first page, banner included; pull-up appends the next page.
        this.mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                presenter.refresh(true);
            }
        });
        this.mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                presenter.refresh(false);
            }
        });
    }

    @Override
    public void setPresenter(RecommendContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // The presenter ties its requests to this fragment's ON_DESTROY, so replies after that are
        // not delivered.
        return this;
    }

    @Override
    protected void loadData() {
        presenter.refresh(true);
    }

    @Override
    public void finishLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void finishRefresh() {
        mRefreshLayout.finishRefresh();
    }
}
