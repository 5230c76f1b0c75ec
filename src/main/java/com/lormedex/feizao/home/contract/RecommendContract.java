/*
 * Declares both sides of the recommend tab. The view asks the presenter to refresh or load another
 * page, and the presenter picks the layout and pushes the item list back.
 */
package com.lormedex.feizao.home.contract;

import com.lormedex.feizao.base.BasePresenter;
import com.lormedex.feizao.base.BaseView;
import com.lormedex.feizao.view.LoadingView;
import com.lormedex.feizao.view.LifecycleProvider;
import com.lormedex.feizao.view.StatusView;

import java.util.List;

/**
 * 推荐tab契约
 */
public interface RecommendContract {

    interface Presenter extends BasePresenter {
        void refresh(boolean fresh);
    }

    interface View extends BaseView<Presenter>, LoadingView, StatusView, LifecycleProvider {
        void showPlainLayout();
        void showItems(List<Object> items);
        void showBannerLayout();
    }

}
