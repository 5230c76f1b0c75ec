package com.lonzh.lib.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Subscribes to work whose result nobody reads; an error is only printed.
 */
public class EmptyObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
