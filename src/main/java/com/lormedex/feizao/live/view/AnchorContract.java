/*
 * Declares the contract between an online-anchor view and its presenter: the presenter loads
 * anchors by search text, with a refresh flag, and sends invites, while the view shows the list
 * and reacts to a sent invite.
 */
package com.lormedex.feizao.live.view;

import com.lormedex.feizao.base.BasePresenter;
import com.lormedex.feizao.base.BaseView;
import com.lormedex.feizao.view.LifecycleProvider;
import com.lormedex.feizao.view.LoadingView;
import com.lormedex.feizao.view.StatusView;
import com.lormedex.feizao.live.model.OnlineAnchor;

import java.util.List;

public interface AnchorContract {

    interface AnchorView extends BaseView<AnchorPresenter>, LoadingView, StatusView, LifecycleProvider {
        void showOnlineAnchors(List<OnlineAnchor> anchors);

        void onInviteSent();
    }

    interface AnchorPresenter extends BasePresenter {
        void loadOnlineAnchors(String search, boolean isRefresh);

        void inviteAnchor(String uid, String roomid);
    }
}
