/*
 * Carries out PK actions for the view by calling AnchorRepository. It ties each action's
 * subscription to the view's lifecycle owner, so the subscription is disposed at ON_DESTROY.
 * Invite shows the server message as a toast, and a reply notifies the listener only on
 * BUTTON_POSITIVE. Loading state and switching auto-match do not subscribe here; they return the
 * repository's observable to the caller.
 */
package com.lormedex.feizao.live.pk;

import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;

import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lonzh.lib.network.ApiObserver;
import com.lonzh.lib.network.MiniApiObserver;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;

import tv.guojiang.core.network.response.BaseResponse;
import tv.guojiang.core.util.ToastUtil;

public class PKPresenter implements PKContract.Presenter {

    private PKContract.View view;
    private AnchorRepository repository;

    /**
     * Registers itself with the view before the repository is created, so the view gets its
     * presenter as soon as it is built.
     */
    public PKPresenter(PKContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        repository = new AnchorRepository();
    }

    /**
     * Does nothing; requests start only when the view calls an action.
     */
    @Override
    public void start() {

    }

    @Override
    public void replyPK(String pkId, int action, final LivePKView.OnPKActionListener listener) {
        // Only BUTTON_POSITIVE is sent to the repository as true; every other value becomes false.
        repository.replyPK(pkId, action == DialogInterface.BUTTON_POSITIVE)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<BaseResponse>() {

                    @Override
                    public void onNext(BaseResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(BaseResponse body) {
                        // The listener fires only for BUTTON_POSITIVE, after onNext; other actions
                        // get no callback.
                        if (listener != null && action == DialogInterface.BUTTON_POSITIVE) {
                            listener.onAction();
                        }
                    }
                });
    }

    @Override
    public void acceptPK(String pkId) {
        // The response is consumed by a MiniApiObserver, so the view gets no callback.
        repository.acceptPK(pkId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new MiniApiObserver());
    }

    @Override
    public void refusePK(String pkId) {
        repository.refusePK(pkId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new MiniApiObserver());
    }

    @Override
    public void invitePK(String pkId) {
        repository.invitePK(pkId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<BaseResponse>() {

                    @Override
                    public void onNext(BaseResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(BaseResponse body) {
                        // Shows whatever message text the server returned with the invite
                        // response.
                        ToastUtil.showToast(body.msg);
                    }
                });

    }

    @Override
    public void cancelPK(String pkId) {
        repository.cancelPK(pkId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new MiniApiObserver(false));


    }

    @Override
    public Observable<BaseResponse> loadPKState(boolean showLoading) {
        // Always passes true as the repository's second argument; only the loading flag comes from
        // the caller. No lifecycle binding is applied, so the caller must scope the subscription.
        return repository.loadPKState(showLoading, true);
    }

    @Override
    public Observable<BaseResponse> switchAutoMatch(boolean enable) {
        // Returned unsubscribed and without lifecycle binding, like loadPKState.
        return repository.switchAutoMatch(enable);
    }

    @Override
    public void broadcastPK(String pkId) {
        // Handled like acceptPK, with no callback to the view.
        repository.broadcastPK(pkId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(view.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new MiniApiObserver<>());
    }
}
