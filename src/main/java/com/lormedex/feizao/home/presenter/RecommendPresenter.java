/*
 * Loads the recommend tab. A fresh load fetches the banner first and then the first page of
 * anchors, while a load-more fetches only the next anchor page. Across calls it keeps the last
 * banner, the current item list and the next page index. On each anchor reply it picks the banner
 * or plain layout, rebuilds the list and updates the view's status. Requests are disposed when the
 * view's lifecycle owner reaches ON_DESTROY.
 */
package com.lormedex.feizao.home.presenter;

import android.arch.lifecycle.Lifecycle;

import com.lormedex.feizao.common.repository.AnchorRepository;
import com.lormedex.feizao.home.contract.RecommendContract;
import com.lormedex.feizao.home.model.BannerData;
import com.lormedex.feizao.model.AnchorBean;
import com.lormedex.feizao.ui.widget.SuperLoadingLayout;
import com.lonzh.lib.network.ApiObserver;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.List;

import me.drakeet.multitype.Items;

import tv.guojiang.core.network.exception.ApiException;
import tv.guojiang.core.network.exception.NetworkException;

public class RecommendPresenter implements RecommendContract.Presenter {

    private AnchorRepository repository;
    private RecommendContract.View view;
    /**
     * The last banner received, kept until the next fresh load replaces it; it decides the layout
     * even for load-more replies.
     */
    private BannerData bannerData;
    private Items items;
    /**
     * Index of the next page to request. It is set to 1 after page 0 arrives, raised by one per
     * appended page, and left unchanged on failure, so a retry asks for the same page.
     */
    private int page;

    public RecommendPresenter(RecommendContract.View view) {
        this.view = view;
        // Hands itself to the view here, so creating the presenter is all the view needs to do.
        this.view.setPresenter(this);
        repository = new AnchorRepository();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void refresh(boolean fresh) {
        // A full reload asks for page 0 and restarts paging from it once that page arrives. Anchors
        // are requested only after the banner arrives, so a banner failure leaves the list and its
        // paging as they were.
        if (fresh) {
            loadBanner();
        } else {
            loadAnchors(false);
        }
    }

    /**
     * 查询首页Banner
     */
    private void loadBanner() {
        repository.getBanner()
                .map(BannerData::new)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<BannerData>() {
                    @Override
                    public void onNext(BannerData banner) {
                        // Stored before the anchors are requested, so their reply sees this
                        // banner.
                        bannerData = banner;
                        loadAnchors(true);
                    }

                    @Override
                    protected boolean onApiFailed(ApiException e) {
                        // Shows the error state and stops the pull-down spinner.
                        view.setStatus(SuperLoadingLayout.STATE_ERROR);
                        view.finishRefresh();
                        return super.onApiFailed(e);
                    }

                    @Override
                    protected boolean onNetworkError(NetworkException e) {
                        view.setStatus(SuperLoadingLayout.STATE_ERROR);
                        view.finishRefresh();
                        return super.onNetworkError(e);
                    }
                });
    }

    private void loadAnchors(boolean fresh) {
        // Example: a fresh load asks for page 0 and leaves page at 1; two load-mores then ask for
        // pages 1 and 2, leaving page at 3.
        repository.getAnchors(fresh ? 0 : page, null, 2, 0)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<List<AnchorBean>>() {
                    @Override
                    public void onNext(List<AnchorBean> list) {
                        page = fresh ? 1 : page + 1;
                        if (bannerData == null || bannerData.banners == null || bannerData.banners.size() == 0) {
                            view.showPlainLayout();
                        } else {
                            view.showBannerLayout();
                        }
                        Items newItems;
                        // A fresh load starts an empty list with the banner first, matching the
                        // span lookup that widens position 0; a load-more starts from the current
                        // items and appends to them.
                        if (fresh) newItems = new Items();
                        else newItems = new Items(items);
                        if (fresh && bannerData != null && bannerData.banners != null && bannerData.banners.size() > 0) {
                            newItems.add(bannerData);
                        }
                        newItems.addAll(list);
                        items = newItems;
                        // An empty result shows the empty state and skips showItems, so the
                        // adapter keeps whatever rows it already had.
                        if (items.size() == 0) {
                            view.setStatus(SuperLoadingLayout.STATE_EMPTY);
                        } else {
                            view.setStatus(SuperLoadingLayout.STATE_SUCCESS);
                            view.showItems(newItems);
                        }
                        if (fresh) {
                            view.finishRefresh();
                        } else {
                            view.finishLoadMore();
                        }
                    }

                    @Override
                    protected boolean onApiFailed(ApiException e) {
                        view.setStatus(SuperLoadingLayout.STATE_ERROR);
                        if (fresh) view.finishRefresh(); else view.finishLoadMore();
                        return super.onApiFailed(e);
                    }

                    @Override
                    protected boolean onNetworkError(NetworkException e) {
                        view.setStatus(SuperLoadingLayout.STATE_ERROR);
                        if (fresh) view.finishRefresh(); else view.finishLoadMore();
                        return super.onNetworkError(e);
                    }
                });
    }
}
