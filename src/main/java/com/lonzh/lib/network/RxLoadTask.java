/*
 * Runs an effect's load Callable on an io thread and calls onEffectLoaded on the main thread. The
 * callback gets null when the load throws, and also when it returns null, because fromCallable
 * treats a null result as an error.
 */
package com.lonzh.lib.network;

import com.gj.effect.EffectComposition;
import com.gj.effect.EffectLoadCallback;
import com.gj.effect.EffectLoader;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 特效文件在io线程加载，结果回到主线程；加载失败给null
 */
public class RxLoadTask implements EffectLoader.LoadTask {

    @Override
    public void execute(Callable<EffectComposition> load, final EffectLoadCallback callback) {
        Observable.fromCallable(load)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onEffectLoaded, e -> callback.onEffectLoaded(null));
    }
}
