package com.lormedex.feizao.base;

public interface BasePresenter {

    // the view is going away: drop what is pending
    void onDestroy();
}
