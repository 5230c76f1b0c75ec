/*
 * Loads online anchors page by page from AnchorRepository for an AnchorView and sends PK invites.
 * pageIndex and anchors persist between calls. A refresh resets pageIndex before the request and
 * replaces anchors when the answer arrives, while a load-more appends and continues from the
 * current page. The constructor registers the presenter with its view, so the view has it before
 * any query. Each request is tied to the view's lifecycle owner and disposed at ON_DESTROY, so no
 * callback reaches a destroyed view.
 */
package com.lormedex.feizao.live.presenter;

import android.arch.lifecycle.Lifecycle;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.model.OnlineAnchor;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.live.view.AnchorContract;
import com.lormedex.feizao.ui.widget.SuperLoadingLayout;
import com.lonzh.lib.network.ApiObserver;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.List;

import tv.guojiang.core.network.response.BaseResponse;
import tv.guojiang.core.util.ToastUtil;

/**
 * 主播列表P
 */
public class AnchorListPresenterImpl implements AnchorContract.AnchorPresenter {
    /**
     * Page size sent with every request; it is public and mutable, so a change applies from the
     * next call.
     */
    public int pageSize = 20;

    /**
     * Zero-based page to request next; it advances only when a page comes back non-empty.
     */
    private int pageIndex = 0;
    private AnchorContract.AnchorView view;
    private AnchorRepository model;
    /**
     * The same list is handed to the view after each page, and a refresh swaps in a new one.
     */
    private List<OnlineAnchor> anchors = new ArrayList<>();

    public AnchorListPresenterImpl(AnchorContract.AnchorView view) {
        this.view = view;
        // The view must be ready to take the presenter while this constructor runs.
        view.setPresenter(this);
        this.model = new AnchorRepository();
    }

    @Override
    public void onDestroy() {

    }
    /**
     * 查询在线主播
     *
     * @param isRefresh 是否刷新数据
     */
    @Override
    public void loadOnlineAnchors(String search, boolean isRefresh) {
        if (isRefresh) {
            // Example: after three loaded pages pageIndex is 3, and a refresh requests page 0
            // again.
            pageIndex = 0;
        }
        model.getOnlineAnchors(pageIndex, pageSize, search)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                        .from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<List<OnlineAnchor>>() {
                    @Override
                    public void onNext(List<OnlineAnchor> onlineAnchors) {
                        handleAnchors(onlineAnchors);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // a failed page stops the spinner too; the reason shows in a toast
                        super.onError(e);
                        if (isRefresh) {
                            view.finishRefresh();
                        } else {
                            view.finishLoadMore();
                        }
                    }

                    void handleAnchors(List<OnlineAnchor> onlineAnchors) {
                        if (isRefresh) {
                            // The old list is replaced only when the answer arrives, so it stays
                            // on screen while a refresh is in flight, and a failed refresh keeps
                            // it.
                            anchors = new ArrayList<>();
                        }
                        // Null and empty pages are treated alike: the spinner stops and pageIndex
                        // stays. A refresh then shows the empty state; a load-more keeps the current
                        // list.
                        if (onlineAnchors != null && !onlineAnchors.isEmpty()) {
                            if (isRefresh) {
                                view.finishRefresh();
                            } else {
                                view.finishLoadMore();
                            }
                            // A non-empty page always switches the view to its success state, even
                            // after an earlier empty one.
                            view.setStatus(SuperLoadingLayout.STATE_SUCCESS);
                            anchors.addAll(onlineAnchors);
                            view.showOnlineAnchors(anchors);
                            // Example: page 0 returns 20 anchors, pageIndex becomes 1, and the
                            // next load-more asks for page 1 with pageSize 20.
                            pageIndex++;
                        } else {
                            if (isRefresh) {
                                view.finishRefresh();
                                view.setStatus(SuperLoadingLayout.STATE_EMPTY);
                            } else {
                                view.finishLoadMore();
                            }
                        }

                    }
                });
    }

    /**
     * 邀请主播
     */
    @Override
    public void inviteAnchor(String anchorId, String roomId) {
        // anchorId and roomId go to the repository as given; only onNext is handled here.
        model.invitePK(anchorId, roomId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                        .from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        onPkSent(response);
                    }

                    // On success, shows a toast and calls onInviteSent. In PkAnchorListFragment,
                    // that call finishes the screen with RESULT_OK.
                    void onPkSent(BaseResponse response) {
                        ToastUtil.showToast(R.string.pk_send_sucess);
                        view.onInviteSent();
                    }
                });
    }

}
