/*
 * Callback contract for a room socket's lifecycle and for the room events decoded from its
 * messages. RoomSocketHandler calls onSocketOpen and onSocketClosed through a main-thread Handler.
 * The other methods each receive either a parsed bean or a raw org.json JSONObject for one kind of
 * room event. Every method returns void.
 */
package com.lormedex.feizao.websocket.listener;

import com.lormedex.feizao.live.model.OnLoginBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.model.OnSendMsgBean;
import com.lormedex.feizao.live.model.OnUserShareBean;

import org.json.JSONObject;

/**
 * The room socket's callbacks: its opening and closing (from {@link RoomSocketHandler}) and the
 * room events that its messages carry (from the room's message presenter). All on the main thread.
 */
public interface WebSocketListener {

    /**
     * Posted by RoomSocketHandler.onOpen once OkHttp reports the socket open. onSocketClosed
     * receives the server's close code from onClosed, or 1006 with the exception message from
     * onFailure.
     */
    void onSocketOpen();

    /**
     * code 1005 when the app closed the socket itself.
     */
    void onSocketClosed(int code, String errorMsg);

    void onMessageError(String piErrCode, String errorMsg, String cmd);

    void onRoomInit(String piUid, String piType, String rid, String anchorUid, String resCode, String resMsg,
                    String anchorCheck, String anchorJurisdiction);

    void onUserEnter(OnLoginBean bean);

    void onUserLeave(String uid, String type, String account, String familyMedal, String guardType, String fansMedal);

    void onChatMessage(OnSendMsgBean bean);

    void onDanmuMessage(JSONObject obj);

    void onNewRewards(JSONObject jsonObject);

    void onBoxCostUpdated(JSONObject jsonObject);

    void onOnlineCountUpdated(JSONObject jsonObject);

    void onSystemNotice(JSONObject jsonObject);

    void onRankUpdated(JSONObject jsonObject);

    void onModeratorLevelUpdated(JSONObject jsonObject);

    void onUserInfoMessage(JSONObject obj);

    void onGiftSent(OnSendGifBean bean);

    void onFlowerSent();

    void onAnchorFollowed(String uid, String nick, String level, String guard, String identity, String medal,
                          String fansMedal);

    void onRoomShared(OnUserShareBean bean);

    void onUserBanned(String operatorUid, String banNickname, String bannedUid, String bannedNickname, String dueAt);

    void onUserUnbanned(String operatorUid, String banNickname, String unbannedUid, String unbannedNickname);

    void onAdminSet(String operatorUid, String banNickname, String adminId, String adminNickname);

    void onAdminUnset(String operatorUid, String banNickname, String deadminId, String deadminNickname);

    void onRoomTi(String operatorUid, String operatorNickname, String tiId, String tiNickname);

    void onModeratorTi(String tiNickname);

    void onBlockAccess(String message);

    void onRoomRefresh(JSONObject jsonObject);

    void onUnPublish();
}
