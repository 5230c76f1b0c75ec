package com.lormedex.feizao.live.presenter.listener;

import com.lormedex.feizao.fansmedal.model.FansMedalBean;
import com.lormedex.feizao.fansmedal.model.FansMedalListBean;
import com.lormedex.feizao.live.model.OnBeFansBean;
import com.lormedex.feizao.live.model.OnSysMessageBean;

/**
 * The live room as the message presenter's view.
 */
public interface LiveRoomListener {

    /**
     * A chest's command was copied: it goes into the chat input.
     */
    void onChestCopy(String copyContent);

    void onFansMedalsLoaded(FansMedalListBean bean);

    /**
     * type 1: the medal was put on; otherwise taken off.
     */
    void onFansMedalWearChanged(FansMedalBean bean, int type);

    void showFansMedalGetTip(OnBeFansBean bean);

    void showSysMessage(OnSysMessageBean bean);
}
