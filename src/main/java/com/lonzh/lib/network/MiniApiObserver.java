package com.lonzh.lib.network;

import tv.guojiang.core.network.exception.ApiException;
import tv.guojiang.core.network.exception.NetworkException;

/**
 * Observer of a call whose reply needs nothing done. A failure shows its reason, unless it was
 * made with showError false.
 */
public class MiniApiObserver<T> extends ApiObserver<T> {

    private final boolean showError;

    public MiniApiObserver() {
        this(true);
    }

    public MiniApiObserver(boolean showError) {
        this.showError = showError;
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    protected boolean onApiFailed(ApiException e) {
        return !showError || super.onApiFailed(e);
    }

    @Override
    protected boolean onNetworkError(NetworkException e) {
        return !showError || super.onNetworkError(e);
    }
}
