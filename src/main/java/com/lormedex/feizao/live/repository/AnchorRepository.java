/*
 * Wraps the live-room and PK endpoints. Each method builds a fresh request object, fills in its
 * ids, and posts it through the shared ApiHelper to a path from ApiPaths. It returns the
 * Observable, parsed into a bean, a list through a TypeToken, or a bare BaseResponse. The class
 * holds no state, so the methods can be called in any order. Calls with only one id go through the
 * private helpers anchor and pkAction.
 */
package com.lormedex.feizao.live.repository;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lonzh.lib.network.ApiHelper;
import com.lormedex.feizao.fansmedal.model.LiveFansGift;
import com.lormedex.feizao.live.model.LiveBeautyEffect;
import com.lormedex.feizao.live.model.LiveBroadcastCard;
import com.lormedex.feizao.live.model.LiveGame;
import com.lormedex.feizao.live.model.LiveGift;
import com.lormedex.feizao.live.model.LiveHotRank;
import com.lormedex.feizao.live.model.LivePKConfig;
import com.lormedex.feizao.live.model.LivePKHistory;
import com.lormedex.feizao.live.model.LiveRoomExtraInfo;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnlineAnchor;
import com.lormedex.feizao.live.model.http.LiveAnchorGuard;
import com.lormedex.feizao.live.model.http.LivePKIntruders;
import com.lormedex.feizao.live.model.http.LiveRoomUserInfo;
import com.lormedex.feizao.live.model.http.request.GetOnlineAnchorRequest;
import com.lormedex.feizao.live.model.http.request.GetRoomUserInfoRequest;
import com.lormedex.feizao.live.model.http.request.LiveBoxRequest;
import com.lormedex.feizao.live.model.http.request.PKRequest;
import com.lormedex.feizao.live.model.http.request.RoomExtraRequest;
import com.lormedex.feizao.live.pk.PKIntruder;

import java.util.List;
import java.util.Map;

import cn.lormedex.feizao.api.ApiPaths;
import io.reactivex.Observable;
import tv.guojiang.core.network.request.BaseRequest;
import tv.guojiang.core.network.response.BaseResponse;

/**
 * 主播和直播间的数据
 */
public class AnchorRepository {

    /**
     * The room rid: its anchor, gifts, sockets and share texts.
     */
    public Observable<LiveRoomInfoBean> getRoomInfo(String rid) {
        // The room id goes into the body under the fixed key "rid" set by RoomRequest's
        // annotation.
        RoomRequest request = new RoomRequest();
        request.rid = rid;
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.ROOM_INFO_PATH), request, LiveRoomInfoBean.class);
    }

    /**
     * The signed-in user's package gifts, each with its pkgItemsetId and the number left.
     */
    public Observable<List<LiveGift>> getPackageGifts() {
        // A bare BaseRequest carries no ids, so the server answers for the signed-in user. The
        // anonymous TypeToken subclass keeps List<LiveGift> at runtime for Gson.
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.PACKAGE_INFO_PATH), new BaseRequest(),
                new TypeToken<List<LiveGift>>() {}.getType());
    }

    /**
     * The user uid as the room of anchor mid sees them, for the user card.
     */
    public Observable<LiveRoomUserInfo> getRoomUserInfo(String mid, String uid) {
        // Both ids are needed: mid picks the room and uid the user shown on the card.
        GetRoomUserInfoRequest request = new GetRoomUserInfoRequest();
        request.mid = mid;
        request.uid = uid;
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.ROOM_USER_INFO_PATH), request, LiveRoomUserInfo.class);
    }

    /**
     * The hot rank of the anchor mid.
     */
    public Observable<LiveHotRank> getHotRank(String mid) {
        // anchor wraps mid into an AnchorRequest; getHotRank, subsGuardList and
        // getSendedFansGiftInfo all share it.
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.HOT_RANK_INFO_PATH), anchor(mid), LiveHotRank.class);
    }

    /**
     * The guards of the anchor mid.
     */
    public Observable<List<LiveAnchorGuard>> subsGuardList(String mid) {
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.MODERATOR_GUARDS_PATH), anchor(mid),
                new TypeToken<List<LiveAnchorGuard>>() {}.getType());
    }

    /**
     * The room's chests and welfare box.
     */
    public Observable<LiveRoomExtraInfo> getRoomExtraInfo(String rid) {
        RoomExtraRequest request = new RoomExtraRequest();
        request.rid = rid;
        // RoomExtraRequest, not RoomRequest, is used here, so its field names come from that
        // class.
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.ROOM_EXTRA_INFO_PATH), request, LiveRoomExtraInfo.class);
    }

    /**
     * The broadcast card's price and the user's cards.
     */
    public Observable<LiveBroadcastCard> getBroadcastCard() {
        // Sends no ids; the answer depends on the signed-in user only.
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.ROOM_BROADCAST_PATH), new BaseRequest(),
                LiveBroadcastCard.class);
    }

    /**
     * Opens the chest boxId of the anchor mid; the data is what was won, as HTML.
     */
    public Observable<String> openBox(String boxId, String mid) {
        LiveBoxRequest request = new LiveBoxRequest();
        request.boxId = boxId;
        request.mid = mid;
        // The body is parsed as String.class, so the caller gets the raw data text instead of a
        // bean.
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.ROOM_OPEN_BOX_PATH), request, String.class);
    }

    /**
     * The fans gift the user got today from being a fan of the anchor mid.
     */
    public Observable<LiveFansGift> getSendedFansGiftInfo(String mid) {
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.SENDED_FANS_GIFT_INFO_PATH), anchor(mid),
                LiveFansGift.class);
    }

    /**
     * Builds the one-field body for the mid-only calls, so they all send the same key.
     */
    private static AnchorRequest anchor(String mid) {
        AnchorRequest request = new AnchorRequest();
        request.mid = mid;
        return request;
    }

    /**
     * The annotation fixes the JSON key at "rid" even if the field is renamed.
     */
    private static class RoomRequest extends BaseRequest {
        @SerializedName("rid")
        String rid;
    }

    /**
     * The annotation fixes the JSON key at "mid" even if the field is renamed.
     */
    private static class AnchorRequest extends BaseRequest {
        @SerializedName("mid")
        String mid;
    }

    /**
     * The games the room offers.
     */
    public Observable<List<LiveGame>> getLiveGames() {
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.GAME_LIST_MENU_PATH), new BaseRequest(),
                new TypeToken<List<LiveGame>>() {}.getType());
    }

    //=====================================PK============================================

    /**
     * The room's PK config, with the state of a PK it is in.
     */
    public Observable<LivePKConfig> getPKConfig(String roomId) {
        PKRequest request = new PKRequest();
        request.rid = roomId;
        // Posts to PK_STATUS_PATH and parses the answer into LivePKConfig.
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.PK_STATUS_PATH), request, LivePKConfig.class);
    }

    /**
     * Posts a PKRequest with no field set to the same status path as getPKConfig, and returns the
     * bare BaseResponse instead of a parsed config.
     */
    public Observable<BaseResponse> loadPKState(boolean showLoading, boolean flag) {
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.PK_STATUS_PATH), new PKRequest());
    }

    public Observable<List<PKIntruder>> getPKIntruders(String roomId) {
        PKRequest request = new PKRequest();
        request.rid = roomId;
        // The server wraps the list in LivePKIntruders; map hands callers only the intruders list
        // inside it.
        return ApiHelper.getInstance().<LivePKIntruders>post(ApiPaths.buildUrl(ApiPaths.PK_INTRUDERS_PATH), request, LivePKIntruders.class)
                .map(intruders -> intruders.intruders);
    }

    /**
     * Answers an invite: type 1 accepts, 2 refuses.
     */
    public Observable<BaseResponse> replyPK(String pkId, boolean accept) {
        PKRequest request = new PKRequest();
        request.pkId = pkId;
        // The boolean becomes the server code: true gives 1 and false gives 2, so no other value
        // can be sent.
        request.type = accept ? 1 : 2;
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.PK_DEAL_INVITE_PATH), request);
    }

    public Observable<BaseResponse> acceptPK(String pkId) {
        // Same single-pkId body as refusePK, invitePK(pkId), cancelPK and broadcastPK; only the
        // path differs.
        return pkAction(ApiPaths.PK_ACCEPT_RANDOM_PATH, pkId);
    }

    public Observable<BaseResponse> refusePK(String pkId) {
        return pkAction(ApiPaths.PK_REFUSE_RANDOM_PATH, pkId);
    }

    /**
     * Invites the opponent of PK pkId again.
     */
    public Observable<BaseResponse> invitePK(String pkId) {
        // Shares PK_INVITE_PATH with invitePK(targetUid, roomId) below, but sends only pkId, not
        // mid and rid.
        return pkAction(ApiPaths.PK_INVITE_PATH, pkId);
    }

    /**
     * Withdraws the invite pkId, or ends the PK.
     */
    public Observable<BaseResponse> cancelPK(String pkId) {
        return pkAction(ApiPaths.PK_END_PATH, pkId);
    }

    /**
     * Spends a PK card to broadcast PK pkId.
     */
    public Observable<BaseResponse> broadcastPK(String pkId) {
        return pkAction(ApiPaths.PK_USE_CARD_PATH, pkId);
    }

    /**
     * Turns random matching on (type 1) or off (0).
     */
    public Observable<BaseResponse> switchAutoMatch(boolean enable) {
        PKRequest request = new PKRequest();
        // true gives 1 and false gives 0; unlike replyPK, off is 0 rather than 2.
        request.type = enable ? 1 : 0;
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.PK_RANDOM_SWITCH_PATH), request);
    }

    /**
     * Sends a PKRequest with only pkId set to the given path. The two-argument post returns the
     * bare BaseResponse.
     */
    private Observable<BaseResponse> pkAction(String path, String pkId) {
        PKRequest request = new PKRequest();
        request.pkId = pkId;
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(path), request);
    }

    //=====================================开播============================================

    /**
     * 美颜特效列表
     */
    public Observable<List<LiveBeautyEffect>> getBeautyEffects() {
        // The TypeToken keeps List<LiveBeautyEffect> for Gson, since a plain class literal cannot
        // carry the element type.
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.EFFECT_INDEX_PATH), new BaseRequest(),
                new TypeToken<List<LiveBeautyEffect>>() {}.getType());
    }

    /**
     * 当前用户能否开播：能则返回他的直播间参数（rid等）
     */
    public Observable<Map<String, String>> canLive() {
        // The answer is parsed into a string map, so callers read fields such as rid by key and
        // get null for an absent key.
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.ROOM_CAN_LIVE_PATH), new BaseRequest(),
                new TypeToken<Map<String, String>>() {}.getType());
    }

    /**
     * 可PK的在线主播，第page页，按昵称search查找
     */
    public Observable<List<OnlineAnchor>> getOnlineAnchors(int page, int pageSize, String search) {
        // page, pageSize and search go straight into the request. Paging rules and the handling of
        // a null search are left to the server.
        GetOnlineAnchorRequest request = new GetOnlineAnchorRequest();
        request.page = page;
        request.pageSize = pageSize;
        request.key = search;
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.PK_PLAYING_ROOMS_PATH), request,
                new TypeToken<List<OnlineAnchor>>() {}.getType());
    }

    /**
     * PK过的主播
     */
    public Observable<List<LivePKHistory>> getPKHistory() {
        // Sends no ids; the history is the signed-in user's.
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.PK_RECORD_PATH), new BaseRequest(),
                new TypeToken<List<LivePKHistory>>() {}.getType());
    }

    /**
     * 从直播间roomId邀请主播targetUid来PK
     */
    public Observable<BaseResponse> invitePK(String targetUid, String roomId) {
        // The target anchor travels in mid and the inviting room in rid. The other invitePK
        // overload uses pkId instead on the same path.
        PKRequest request = new PKRequest();
        request.mid = targetUid;
        request.rid = roomId;
        return ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.PK_INVITE_PATH), request);
    }
}
