/*
 * Declares the contract between the PK view and its presenter. The view supplies a lifecycle,
 * which the presenter uses to scope its requests. The presenter sends accept, refuse, reply,
 * invite, cancel and broadcast requests for a PK id. State loading and auto-match switching return
 * observables that the caller subscribes to.
 */
package com.lormedex.feizao.live.pk;

import com.lormedex.feizao.base.BasePresenter;
import com.lormedex.feizao.base.BaseView;
import com.lormedex.feizao.view.LifecycleProvider;

import io.reactivex.Observable;

import tv.guojiang.core.network.response.BaseResponse;

public class PKContract {

    interface Presenter extends BasePresenter {

        Observable<BaseResponse> loadPKState(boolean showLoading);

        void acceptPK(String pkId);
        void refusePK(String pkId);
        /**
         * The listener is meant for action BUTTON_POSITIVE, the only value treated specially.
         */
        void replyPK(String pkId, int action, LivePKView.OnPKActionListener listener);

        void invitePK(String pkId);
        void cancelPK(String pkId);

        Observable<BaseResponse> switchAutoMatch(boolean enable);

        void broadcastPK(String pkId);

    }

    interface View extends BaseView<Presenter>, LifecycleProvider {
    }
}
