package com.lormedex.feizao.base;

public interface BasePresenter {

    // the view is ready: load what it shows
    default void start() {
    }

    // the view is going away: drop what is pending
    default void onDestroy() {
    }
}
