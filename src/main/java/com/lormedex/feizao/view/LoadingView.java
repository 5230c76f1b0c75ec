package com.lormedex.feizao.view;

/**
 * A view with pull-to-refresh and load-more indicators.
 */
public interface LoadingView {

    void finishRefresh();

    void finishLoadMore();
}
