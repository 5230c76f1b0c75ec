package com.lormedex.feizao.live.view;

import com.lormedex.feizao.base.BasePresenter;
import com.lormedex.feizao.base.BaseView;
import com.lormedex.feizao.view.LifecycleProvider;
import com.lormedex.feizao.view.StatusView;
import com.lormedex.feizao.live.model.LivePKHistory;

import java.util.List;

/**
 * Pairs the PK history view with its presenter. The view is also a LifecycleProvider, which the
 * presenter uses to scope its requests.
 */
public interface PKContract {

    interface PKView extends BaseView<PKPresenter>, StatusView, LifecycleProvider {
        void showPKHistory(List<LivePKHistory> pkList);

        void onInviteSent();
    }

    interface PKPresenter extends BasePresenter {
        void sendPKInvite(String uid, String roomId);
    }
}
