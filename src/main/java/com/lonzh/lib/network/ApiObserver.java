package com.lonzh.lib.network;

import com.lormedex.feizao.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import tv.guojiang.core.network.exception.ApiException;
import tv.guojiang.core.network.exception.NetworkException;
import tv.guojiang.core.util.ToastUtil;

/**
 * Observer of an API call: onNext gets the data and hands it to onSuccess. A failure goes to onApiFailed (errno other than
 * 0) or onNetworkError; by default they show the reason in a toast, on the main thread, and return true (handled).
 */
public abstract class ApiObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            onApiFailed((ApiException) e);
        } else {
            onNetworkError(e instanceof NetworkException ? (NetworkException) e : new NetworkException(e));
        }
    }

    @Override
    public void onComplete() {
    }

    protected boolean onApiFailed(ApiException e) {
        ToastUtil.show(e.getMessage());
        return true;
    }

    protected boolean onNetworkError(NetworkException e) {
        ToastUtil.show(R.string.network_error);
        return true;
    }
}
