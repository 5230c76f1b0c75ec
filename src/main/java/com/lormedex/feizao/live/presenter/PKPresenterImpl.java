/*
 * Loads the PK history for a PKView and sends PK invites through AnchorRepository. The constructor
 * hands this presenter to the view through setPresenter, start() triggers the history load, and
 * each request is disposed when the view's lifecycle owner reaches ON_DESTROY. The history result
 * sets the view's loading state to success, empty or error.
 */
package com.lormedex.feizao.live.presenter;

import android.arch.lifecycle.Lifecycle;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.live.model.LivePKHistory;
import com.lormedex.feizao.live.view.PKContract;
import com.lormedex.feizao.ui.widget.SuperLoadingLayout;
import com.lonzh.lib.network.ApiObserver;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.List;

import tv.guojiang.core.network.exception.ApiException;
import tv.guojiang.core.network.exception.NetworkException;
import tv.guojiang.core.network.response.BaseResponse;
import tv.guojiang.core.util.ToastUtil;

public class PKPresenterImpl implements PKContract.PKPresenter {

    private PKContract.PKView view;
    private AnchorRepository liveApi;

    /**
     * setPresenter is called before liveApi is created, so the view must not call start() from
     * inside setPresenter, or the load would find liveApi null.
     */
    public PKPresenterImpl(PKContract.PKView view) {
        this.view = view;
        view.setPresenter(this);
        liveApi = new AnchorRepository();
    }

    @Override
    public void start() {
        loadPKHistory();
    }

    private void loadPKHistory() {
        liveApi.getPKHistory()
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<List<LivePKHistory>>() {
                    @Override
                    public void onNext(List<LivePKHistory> pkList) {
                        handlePKHistory(pkList);
                    }

                    void handlePKHistory(List<LivePKHistory> pkList) {
                        // Load status is success when there are entries, empty for a null or empty
                        // list, and error on API or network failure.
                        if (pkList != null && pkList.size() > 0) {
                            view.setStatus(SuperLoadingLayout.STATE_SUCCESS);
                            view.showPKHistory(pkList);
                        } else {
                            view.setStatus(SuperLoadingLayout.STATE_EMPTY);
                        }
                    }

                    // Both failure hooks set the error state and then return ApiObserver's own
                    // result, which keeps its default failure handling.
                    @Override
                    protected boolean onApiFailed(ApiException e) {
                        view.setStatus(SuperLoadingLayout.STATE_ERROR);
                        return super.onApiFailed(e);
                    }

                    @Override
                    protected boolean onNetworkError(NetworkException e) {
                        view.setStatus(SuperLoadingLayout.STATE_ERROR);
                        return super.onNetworkError(e);
                    }
                });
    }

    @Override
    public void sendPKInvite(String targetUid, String roomId) {
        // Only success is handled here, with a toast and then view.onInviteSent(); failures fall
        // to ApiObserver's defaults and the view is not told of them.
        liveApi.invitePK(targetUid, roomId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse result) {
                        handleInviteSent(result);
                    }

                    void handleInviteSent(BaseResponse result) {
                        ToastUtil.showRes(R.string.pk_send_sucess);
                        view.onInviteSent();
                    }
                });
    }
}
