/*
 * Receives live-room push messages from the shared MessageCenter and forwards each one to the room
 * activity, and runs the room's HTTP loads for boxes, games, PK config and intruders, fans medals,
 * balance, broadcast card and guards. onMessage first sorts each message by the result's errno.
 * "-100" clears the login status, any other code that is not "0" goes to the activity as an error,
 * and only "0" is dispatched by message type, either as a typed bean from the result or as the
 * content's "data" JSON object. Every request is bound to the activity's lifecycle through
 * AutoDispose, so it is disposed at ON_DESTROY. Results go to the activity, except the chest-copy
 * text and the fans-medal results, which go to the view listener. loadRoomExtraInfo keeps roomId
 * so that refreshWelfare can repeat that load.
 */
package com.lormedex.feizao.live.presenter;

import android.arch.lifecycle.Lifecycle;

import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.common.repository.CommonRepository;
import com.lormedex.feizao.config.AppLocalConfig;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.fansmedal.repository.FansMedalRepository;
import com.lormedex.feizao.fansmedal.model.FansMedalBean;
import com.lormedex.feizao.fansmedal.model.FansMedalListBean;
import com.lormedex.feizao.library.util.Logger;
import com.lormedex.feizao.library.util.StorageUtils;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.live.activities.LiveBaseActivity;
import com.lormedex.feizao.live.presenter.listener.LiveRoomListener;
import com.lormedex.feizao.live.model.LiveBroadcastCard;
import com.lormedex.feizao.live.model.LiveGame;
import com.lormedex.feizao.live.model.LivePKConfig;
import com.lormedex.feizao.live.model.LiveRoomExtraInfo;
import com.lormedex.feizao.live.model.OnAccountChange;
import com.lormedex.feizao.live.model.OnBanBean;
import com.lormedex.feizao.live.model.OnBatchLoginBean;
import com.lormedex.feizao.live.model.OnBatchLogoutBean;
import com.lormedex.feizao.live.model.OnBeFansBean;
import com.lormedex.feizao.live.model.OnBroadcastMessageBean;
import com.lormedex.feizao.live.model.OnInitRoomBean;
import com.lormedex.feizao.live.model.OnInvitePK;
import com.lormedex.feizao.live.model.OnLoginBean;
import com.lormedex.feizao.live.model.OnLogoutBean;
import com.lormedex.feizao.live.model.OnPKClose;
import com.lormedex.feizao.live.model.OnPKEnd;
import com.lormedex.feizao.live.model.OnPKFail;
import com.lormedex.feizao.live.model.OnPKGift;
import com.lormedex.feizao.live.model.OnPKPublish;
import com.lormedex.feizao.live.model.OnPKResult;
import com.lormedex.feizao.live.model.OnPKStart;
import com.lormedex.feizao.live.model.OnPlayAnimationBean;
import com.lormedex.feizao.live.model.OnRefusePK;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.model.OnSendMsgBean;
import com.lormedex.feizao.live.model.OnSetAdminBean;
import com.lormedex.feizao.live.model.OnSysMessageBean;
import com.lormedex.feizao.live.model.OnTiBean;
import com.lormedex.feizao.live.model.OnTiModeratorBean;
import com.lormedex.feizao.live.model.OnUnBanBean;
import com.lormedex.feizao.live.model.OnUnSetAdminBean;
import com.lormedex.feizao.live.model.OnUserAttentionBean;
import com.lormedex.feizao.live.model.OnUserShareBean;
import com.lormedex.feizao.live.model.http.LiveAnchorGuard;
import com.lormedex.feizao.live.pk.PKIntruder;
import com.lormedex.feizao.live.ui.ChestGetDialog;
import com.lormedex.feizao.model.Result;
import com.lormedex.feizao.model.ResultBean;
import com.lormedex.feizao.model.ResultListBean;
import com.lormedex.feizao.social.repository.SocialRepository;
import com.lormedex.feizao.social.model.ChatResult;
import com.lormedex.feizao.user.repository.UserRepository;
import com.lormedex.feizao.user.model.UserInfoLite;
import com.lonzh.lib.network.ApiObserver;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.guojiang.core.message.Message;
import tv.guojiang.core.message.MessageCenter;
import tv.guojiang.core.message.MessageCenterImpl;
import tv.guojiang.core.message.MessageListener;
import tv.guojiang.core.network.response.DataResponse;
import tv.guojiang.core.util.JsonUtil;
import tv.guojiang.core.util.ToastUtil;

/**
 * 处理直播间消息,并加载直播间相关数据
 */

public class LiveRoomMessagePresenter implements MessageListener {
    private static final String TAG = LiveRoomMessagePresenter.class.getSimpleName();

    /**
     * Receives only the chest-copy content and the fans-medal load and wear results; every other
     * callback in this class goes to activity.
     */
    LiveRoomListener view;
    /**
     * Shared singleton hub from MessageCenterImpl; registering and unregistering with it both use
     * the messageTypes array together with this listener.
     */
    MessageCenter messageCenter;

    /**
     * Each presenter creates its own repositories; their calls return streams that are subscribed
     * here with ApiObserver callbacks.
     */
    private AnchorRepository liveApi;
    private FansMedalRepository fansMedalApi;
    private CommonRepository commonApi;
    private SocialRepository socialApi;
    private UserRepository userApi;
    /**
     * Target of almost every dispatch and the lifecycle owner handed to
     * AndroidLifecycleScopeProvider in every request, so each subscription is disposed when this
     * activity reaches ON_DESTROY.
     */
    private LiveBaseActivity activity;
    // the room of the last loadRoomExtraInfo, and the anchor's guards as last loaded
    private String roomId;
    private List<LiveAnchorGuard> anchorGuards;

    /**
     * Registers for messageTypes at once; the array is already filled although it is declared
     * further down, because Java runs field initializers before the constructor body.
     */
    public LiveRoomMessagePresenter(LiveBaseActivity activity, LiveRoomListener view) {
        this.view = view;
        this.messageCenter = MessageCenterImpl.getInstance();
        messageCenter.register(messageTypes, this);


        this.activity = activity;

        liveApi = new AnchorRepository();
        fansMedalApi = new FansMedalRepository();
        commonApi = new CommonRepository();
        socialApi = new SocialRepository();
        userApi = new UserRepository();
    }

    /**
     * Subscribes this presenter again for every type in messageTypes, for use after unregister();
     * the constructor already does the first registration.
     */
    public void register() {
        messageCenter.register(messageTypes, this);
    }

    /**
     * Removes this presenter for the same type list, so onMessage gets nothing more until
     * register() is called.
     */
    public void unregister() {
        messageCenter.unregister(messageTypes, this);
    }

    /**
     * 注册我们需要处理的消息,这样就可以不用在引用类里面繁杂的去注册消息了,只需要在这里添加就ok
     */

    private final String[] messageTypes = {
            "onInitRoom", "onSendMsg", "onSendGift", "onSendFlower", "onUserAttention", "onUserShare", "onLogin",
            "onLogout", "onVideoPublish", "onVideoUnpublish", "onBan", "onUnBan", "onSetAdmin", "onUnsetAdmin",
            "onTi", "onTiModerator", "onBatchLogin", "onBatchLogout", "onNewBulletBarrage", "onNewRewards", "onRefreshOnlineNum",
            "onModeratorLevelIncrease", "onUserLevelIncrease", "onSystemMsg", "onNewHotRank", "onMessageCardActive", "onBeFans",
            "onSysMessage", "onSendBarrage", "onNewBox", ChestGetDialog.CHEST_COPY_MESSAGE_TYPE, "onBoxExpire", "onBroadCast", "onInvitePk", "onRefusePK",
            "onPKStart", "onRefusePKRandom", "onInvitePkRandom", "onNewIntruder", "onAccountChange", "onPKResult", "onPKEnd", "onPKGift"
            , "onPKFail", "onPKClose", "onPKPublish", "onConnectStatus", "onPlayAnimation"
    };


    //=====================================Message Process Center START============================================

    @Override
    public void onMessage(Message message) {

        // The chest-copy type is forwarded with its raw content before any null or errno check, so
        // the view gets it whatever the result holds; the rest of the method still runs, but no
        // type branch below matches it.
        if (ChestGetDialog.CHEST_COPY_MESSAGE_TYPE.equals(message.type)) {
            view.onChestCopy(message.content);
        }

        // Everything after this relies on message.result being a Result: a ResultBean for most
        // types and a ResultListBean for onNewBox and onBoxExpire.
        if (message == null || message.result == null) return;

        Result result = (Result) message.result;
        /** 要放在消息处理中心第一位判断 **/
        if ("-100".equals(result.errno)) {
            // Errno "-100" only marks the user as logged out; the message is neither dispatched
            // nor reported as an error.
            AppLocalConfig.getInstance().updateLoginStatus(false);
        } else if (!"0".equals(result.errno)) {
            // Any other errno that is not "0", a null one included, goes to the activity with the
            // server's msg and cmd, and the message goes no further.
            activity.onMessageError(result.errno, result.msg, result.cmd);
        } else {
            // Dispatch needs the activity, so without one a successful message is dropped.
            if (activity == null) return;
            ResultBean r;

            // object holds the content's "data" member for the handlers that take raw JSON; if the
            // content is not JSON or "data" is not an object, the exception is printed and those
            // handlers receive null.
            JSONObject object = null;
            try {
                JSONObject rawObject = new JSONObject(message.content);
                object = rawObject.getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each type maps to one activity callback; bean types come from result.data, already
            // typed by the message layer, and are cast here, so a type string and its bean class
            // must match or the cast throws ClassCastException.
            if ("onInitRoom".equals(message.type)) {
                r = ((ResultBean) message.result);
                if (r != null) {
                    // type is turned into a string by concatenation before it reaches onRoomInit,
                    // as in the other user callbacks below.
                    final OnInitRoomBean data = (OnInitRoomBean) r.data;
                    //加载用户入房
                    activity.onRoomInit(data.uId, "" + data.type, data.ban, data.nickName, data.moderatorLevel,
                            data.headPic, data.ban, data.cid);
                }
            } else if ("onSendMsg".equals(message.type)) {
                //============================聊天信息========================
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    final OnSendMsgBean data = (OnSendMsgBean) r.data;
                    Logger.d(TAG, "ON_SEND_MSG onSendMsgBean --- :" + data.toString());
                    activity.onChatMessage(data);
                }
            } else if ("onSendGift".equals(message.type)) {
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    //============================赠送礼物信息========================
                    final OnSendGifBean data = (OnSendGifBean) r.data;
                    activity.onGiftSent(data);
                }
            } else if ("onSendFlower".equals(message.type)) {
                //============================赠送鲜花信息========================
                activity.onFlowerSent();
            } else if ("onUserAttention".equals(message.type)) {
                //============================关注主播信息(用户关注)========================
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    final OnUserAttentionBean data = (OnUserAttentionBean) r.data;
                    // level, type and guardType are passed as strings, and the medals collection
                    // as a JSON string built by JsonUtil.
                    activity.onAnchorFollowed(data.uId, data.nickName, "" + data.level, "" + data.type,
                            JsonUtil.getInstance().toJson(data.medals), "" + data.guardType, data.familyMedal);
                }
            } else if ("onUserShare".equals(message.type)) {
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    //=================分享信息==========================
                    final OnUserShareBean data = (OnUserShareBean) r.data;
                    activity.onRoomShared(data);
                }
            } else if ("onLogin".equals(message.type)) {
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    //用户登录
                    OnLoginBean data = (OnLoginBean) r.data;
                    activity.onUserEnter(data);
                }
            } else if ("onLogout".equals(message.type)) {
                //============================用户登出========================
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    final OnLogoutBean data = (OnLogoutBean) r.data;
                    activity.onUserLeave(data.uId, "" + data.type, data.nickName, data.headPic, data.ban, data.cid);
                }
            } else if ("onVideoPublish".equals(message.type)) {

                // This branch and several later ones pass the raw "data" object instead of a bean,
                // so the receiving activity method gets null when parsing failed above.
                activity.onRoomRefresh(object);
            } else if ("onVideoUnpublish".equals(message.type)) {
                activity.onUnPublish();
            } else if ("onBan".equals(message.type)) {
                //============================禁言========================
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    final OnBanBean data = (OnBanBean) r.data;
                    activity.onUserBanned(data.operatorUid, data.operatorNickName, data.banUid, data.banNickName, data.expires);
                }
            } else if ("onUnBan".equals(message.type)) {
                //============================取消禁言========================
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    final OnUnBanBean data = (OnUnBanBean) r.data;
                    activity.onUserUnbanned(data.operatorUid, data.operatorNickName, data.unBanUid, data.unBanNickName);
                }
            } else if ("onSetAdmin".equals(message.type)) {
                //============================设置用户为管理员========================
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    final OnSetAdminBean data = (OnSetAdminBean) r.data;
                    activity.onAdminSet(data.operatorUid, data.operatorNickName, data.setAdminUid, data.setAdminNickName);
                }
            } else if ("onUnsetAdmin".equals(message.type)) {
                //============================设置用户为取消管理员========================
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    final OnUnSetAdminBean data = (OnUnSetAdminBean) r.data;
                    activity.onAdminUnset(data.operatorUid, data.operatorNickName, data.unSetAdminUid, data.unsetAdminNickName);
                }
            } else if ("onTi".equals(message.type)) {
                //============================踢出房间========================
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    final OnTiBean data = (OnTiBean) r.data;
                    activity.onRoomTi(data.operatorUid, data.operatorNickName, data.tiUid, data.tiNickName);
                }
            } else if ("onConnectStatus".equals(message.type)) {
                // onConnectStatus uses the result's msg, not its data.
                activity.onBlockAccess(result.msg);
            } else if ("onTiModerator".equals(message.type)) {
                //============================被管理员踢出房间======================
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    final OnTiModeratorBean data = (OnTiModeratorBean) r.data;
                    activity.onModeratorTi(data.msg);
                }
            } else if ("onBatchLogin".equals(message.type)) {
                //批量用户入房
                r = ((ResultBean) message.result);
                if (r != null) {
                    final OnBatchLoginBean data = (OnBatchLoginBean) r.data;
                    // Batch login reuses onRoomInit, the same callback as onInitRoom, but converts
                    // moderatorLevel to a string here.
                    activity.onRoomInit(data.uId, "" + data.type, data.ban, data.nickName, "" + data.moderatorLevel,
                            data.headPic, data.ban, data.cid);
                }
            } else if ("onBatchLogout".equals(message.type)) {
                //============================批量用户登出========================
                r = ((ResultBean) message.result);
                if (r.data != null) {
                    final OnBatchLogoutBean data = (OnBatchLogoutBean) r.data;
                    // Batch logout shares onUserLeave with single logout, with the same argument
                    // order.
                    activity.onUserLeave(data.uId, "" + data.type, data.nickName, data.headPic, data.ban, data.cid);
                }
            } else if ("onNewBulletBarrage".equals(message.type)) {

                //============================长亮弹幕========================
                r = ((ResultBean) message.result);
                activity.onDanmuMessage(object);
            } else if ("onNewRewards".equals(message.type)) {

                //============================全服通知========================
                r = ((ResultBean) message.result);
                activity.onNewRewards(object);
            } else if ("onRefreshOnlineNum".equals(message.type)) {

                //============================在线人数更新========================
                r = ((ResultBean) message.result);
                activity.onOnlineCountUpdated(object);
            } else if ("onModeratorLevelIncrease".equals(message.type)) {

                //============================更新主播等级========================
                r = ((ResultBean) message.result);
                activity.onModeratorLevelUpdated(object);
            } else if ("onUserLevelIncrease".equals(message.type)) {

                //============================用户等级升级提示========================
                r = ((ResultBean) message.result);
                activity.onUserInfoMessage(object);
            } else if ("onSystemMsg".equals(message.type)) {

                //============================系统通知========================
                r = ((ResultBean) message.result);
                activity.onSystemNotice(object);
            } else if ("onNewHotRank".equals(message.type)) {

                //============================主播热门排名========================
                r = ((ResultBean) message.result);
                activity.onRankUpdated(object);
            } else if ("onMessageCardActive".equals(message.type)) {

                //============================消息卡激活========================
                r = ((ResultBean) message.result);
                activity.onBoxCostUpdated(object);
            } else if ("onBeFans".equals(message.type)) {
                //============================获得粉丝勋章========================
                r = ((ResultBean) message.result);
                // From here the bean branches cast r.data without a null check, so missing data
                // reaches the activity as null.
                activity.showFansMedalGetTip((OnBeFansBean) r.data);
            } else if ("onSysMessage".equals(message.type)) {
                //============================系统广播消息========================
                r = ((ResultBean) message.result);
                activity.showSysMessage((OnSysMessageBean) r.data);
            } else if ("onNewBox".equals(message.type)) {
                //============================添加宝箱========================
                ResultListBean resultList = (ResultListBean) message.result;
                // Box additions and expiries arrive as lists, so the result is read as a
                // ResultListBean and its data list goes to the activity.
                activity.appendLiveBoxes(resultList.data);
            } else if ("onBoxExpire".equals(message.type)) {
                //============================宝箱过期========================
                ResultListBean resultList = (ResultListBean) message.result;
                activity.removeLiveBoxes(resultList.data);
            } else if ("onBroadCast".equals(message.type)) {
                //============================广播========================
                r = ((ResultBean) message.result);
                activity.onBroadcastMessage((OnBroadcastMessageBean) r.data);
            } else if ("onInvitePk".equals(message.type)) {
                //============================邀请PK========================
                r = ((ResultBean) message.result);
                activity.onInvitePK((OnInvitePK) r.data);
            } else if ("onInvitePkRandom".equals(message.type)) {
                //============================随机PK邀请========================
                r = ((ResultBean) message.result);
                // The random invite reuses the OnInvitePK bean but is routed to onRandomPKInvite
                // rather than onInvitePK.
                activity.onRandomPKInvite((OnInvitePK) r.data);
            } else if ("onRefusePK".equals(message.type)) {
                //============================拒绝PK========================
                r = ((ResultBean) message.result);
                activity.onRefusePK((OnRefusePK) r.data);
            } else if ("onRefusePKRandom".equals(message.type)) {
                //============================拒绝随机PK========================
                r = ((ResultBean) message.result);
                // The random refusal reuses OnRefusePK and is routed to onRandomPKRefused.
                activity.onRandomPKRefused((OnRefusePK) r.data);
            } else if ("onPKStart".equals(message.type)) {
                //============================开始PK========================
                r = ((ResultBean) message.result);
                // Each PK stage message maps one to one onto an activity callback with its own
                // bean class.
                activity.onPKStart((OnPKStart) r.data);
            } else if ("onPKResult".equals(message.type)) {
                //============================PK结果========================
                r = ((ResultBean) message.result);
                activity.onPKResult((OnPKResult) r.data);
            } else if ("onPKEnd".equals(message.type)) {
                //============================结束PK========================
                r = ((ResultBean) message.result);
                activity.onPKEnd((OnPKEnd) r.data);
            } else if ("onPKGift".equals(message.type)) {
                //============================PK礼物========================
                r = ((ResultBean) message.result);
                activity.onPKGift((OnPKGift) r.data);
            } else if ("onPKFail".equals(message.type)) {
                //============================PK失败========================
                r = ((ResultBean) message.result);
                activity.onPKFail((OnPKFail) r.data);
            } else if ("onPKClose".equals(message.type)) {
                //============================PK关闭========================
                r = ((ResultBean) message.result);
                activity.onPKClose((OnPKClose) r.data);
            } else if ("onPKPublish".equals(message.type)) {
                //============================PK发布========================
                r = ((ResultBean) message.result);
                activity.onPKPublish((OnPKPublish) r.data);
            } else if ("onNewIntruder".equals(message.type)) {
                //============================PK入侵者========================
                r = ((ResultBean) message.result);
                // Intruder messages are parsed as PKIntruder and go to the activity's onNewIntruder
                // handler.
                activity.onNewIntruder((PKIntruder) r.data);
            } else if ("onPlayAnimation".equals(message.type)) {
                //============================播放动画========================
                r = ((ResultBean) message.result);
                activity.onPlayAnimation((OnPlayAnimationBean) r.data);

            } else if ("onAccountChange".equals(message.type)) {
                r = ((ResultBean) message.result);
                // Pushed account changes update the balance straight from the bean without a
                // request; loadCoinBalance is the path that makes a request.
                activity.updateAccountBalance((OnAccountChange) r.data);
            }
        }
    }

    /**
     * Copies the bundled gift/pk_intruder_boom.zip asset into the storage gift folder when it is
     * not there yet, then returns the storage path. The path is returned even when the copy throws
     * IOException, so the file at that path may not exist.
     */
    public String getAssetFile() {
        String path = StorageUtils.getStorageDir(FeizaoApp.appContext) + "/gift/pk_intruder_boom.zip";
        Logger.d(TAG, "getAssetFile ---- path :" + path);
        // An existing file is left as it is, so the asset is copied at most once per storage
        // location.
        if (!StorageUtils.isFileExists(path)) {
            try {
                StorageUtils.saveFile(StorageUtils.getStorageDir(FeizaoApp.appContext) + "/gift/", StorageUtils.getFileName(path),
                        FeizaoApp.appContext.getAssets().open("gift/pk_intruder_boom.zip"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 加载用户的粉丝勋章
     */
    public void loadFansMedals(String userId) {
        // Requests the medals with the fixed arguments 0 and 100 and hands the whole list bean to
        // the view; failures are left to ApiObserver's default handling.
        fansMedalApi.getFansMedals(userId, 0, 100)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<FansMedalListBean>() {
                    @Override
                    public void onNext(FansMedalListBean result) {
                        handleFansMedals(result);
                    }

                    public void handleFansMedals(FansMedalListBean result) {
                        view.onFansMedalsLoaded(result);
                    }

                });
    }

    public void setFansMedalWear(final int wear, String userId, String medalId) {
        // wear == 1 is sent as true and every other value as false, while the view gets the
        // original int back together with the medal; the server's msg is then shown as a toast.
        fansMedalApi.wearFansMedal(userId, (wear == 1), medalId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<DataResponse<FansMedalBean>>() {
                    //处理佩戴/取消成功
                    @Override
                    public void onNext(DataResponse<FansMedalBean> result) {
                        handleWearResult(result);
                    }

                    public void handleWearResult(DataResponse<FansMedalBean> result) {
                        view.onFansMedalWearChanged(result.data, wear);
                        ToastUtil.show(result.msg);
                    }

                });

    }

    /**
     * 加载房间有关信息:宝箱和福利宝箱
     */
    public void loadRoomExtraInfo(String roomId) {
        // roomId is stored before the request so that refreshWelfare can repeat this load; each
        // call also reloads the game list.
        this.roomId = roomId;
        loadLiveGames();
        liveApi.getRoomExtraInfo(roomId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<LiveRoomExtraInfo>() {
                    @Override
                    public void onNext(LiveRoomExtraInfo data) {
                        handleRoomExtraInfo(data);
                    }

                    void handleRoomExtraInfo(LiveRoomExtraInfo extraInfo) {
                        // boxList must be non-null here, since size() is called on it for the log
                        // line.
                        List boxList = extraInfo.boxList;
                        Logger.log("BOX", "房间初始化宝箱数量为：" + boxList.size());
                        // The initial boxes go through setLiveBoxes, while lists pushed later by
                        // onNewBox and onBoxExpire go through appendLiveBoxes and removeLiveBoxes.
                        activity.setLiveBoxes(boxList);
                        activity.showWelfareBox(extraInfo.welfareBox);
                    }
                });
    }

    /**
     * 加载房间广播卡片信息
     */
    public void loadBroadcastCard() {
        // The card is fetched without a room id and passed unchanged to the activity.
        liveApi.getBroadcastCard()
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<LiveBroadcastCard>() {
                    @Override
                    public void onNext(LiveBroadcastCard liveBroadcastCard) {
                        handleBroadcastCard(liveBroadcastCard);
                    }

                    void handleBroadcastCard(LiveBroadcastCard card) {
                        activity.updateBroadcastCard(card);
                    }
                });
    }

    /**
     * 加载PK配置
     */
    public void loadPKConfig(String roomId) {
        // Intruders are fetched only after this config arrives, so a failed config request also
        // skips the intruder list.
        liveApi.getPKConfig(roomId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<LivePKConfig>() {
                    @Override
                    public void onNext(LivePKConfig config) {
                        handlePKConfig(config);
                    }

                    void handlePKConfig(LivePKConfig config) {
                        activity.onPKConfig(config);
                        // intruders come with the PK config, so later new ones can be added to them
                        loadPKIntruders(roomId);
                    }
                });
    }

    /**
     * 加载PK入侵者列表
     */
    public void loadPKIntruders(String roomId) {
        // Can also be called on its own; the whole fetched list goes to updatePKList, while single
        // intruders pushed later arrive through onNewIntruder messages.
        liveApi.getPKIntruders(roomId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<List<PKIntruder>>() {
                    @Override
                    public void onNext(List<PKIntruder> intruders) {
                        handlePKIntruders(intruders);
                    }

                    void handlePKIntruders(List<PKIntruder> intruders) {
                        activity.updatePKList(intruders);
                    }
                });
    }

    /**
     * 打开私聊,需要时先检查是否可以私聊
     */
    public void sendChatMessage(final String uid, final String name) {
        // When the user's sex field is 2, the chat opens at once. Any other value asks the server
        // first, which leads to either the chat or, when chatting is not allowed, the help page.
        if (UserInfoConfig.getInstance().sex == 2) {
            activity.openPrivateChat(uid, name);
        } else {
            socialApi.checkCanChat(uid)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(new ApiObserver<ChatResult>() {
                        @Override
                        public void onNext(ChatResult result) {
                            handleChatResult(result);
                        }

                        void handleChatResult(ChatResult result) {
                            if (result.canChat) {
                                activity.openPrivateChat(uid, name);
                            } else {
                                activity.openHelpPage();
                            }
                        }
                    });
        }
    }


    /**
     * 加载直播间游戏列表
     */
    public void loadLiveGames() {
        // Called on its own and also from loadRoomExtraInfo; the list goes to showGameEntry
        // exactly as received, even when it is empty.
        liveApi.getLiveGames()
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<List<LiveGame>>() {
                    @Override
                    public void onNext(List<LiveGame> liveGames) {
                        handleLiveGames(liveGames);
                    }

                    void handleLiveGames(List<LiveGame> games) {
                        activity.showGameEntry(games);
                    }
                });
    }

    /**
     * 加载金币余额
     */
    public void loadCoinBalance() {
        // The two boolean arguments are fixed, and only the coin field of the returned info is
        // used.
        userApi.getUserInfoLite(true, false)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<UserInfoLite>() {
                    @Override
                    public void onNext(UserInfoLite userInfoLite) {
                        handleCoinBalance(userInfoLite);
                    }

                    void handleCoinBalance(UserInfoLite info) {
                        activity.updateBalance(info.coin);
                    }
                });
    }

    /**
     * 打开公聊时刷新粉丝勋章
     */
    public void onChatOpened(String anchorId) {
        // Opening public chat reloads the medals for the given anchor id and reports them to the
        // view, the same way loadFansMedals does.
        loadFansMedals(anchorId);
    }

    /**
     * 用户状态变化后(充值等)刷新余额
     */
    public void refreshUserState() {
        // Reloads the balance by request, unlike onAccountChange messages, which carry it in the
        // push.
        loadCoinBalance();
    }

    /**
     * 领取新人福利后刷新宝箱和福利宝箱
     */
    public void refreshWelfare() {
        // Does nothing before the first loadRoomExtraInfo, because roomId is only set there;
        // otherwise it repeats that load, games included.
        if (roomId != null) {
            loadRoomExtraInfo(roomId);
        }
    }

    /**
     * 网络恢复后重新加载房间的宝箱和PK状态
     */
    public void reloadRoom(String roomId) {
        // Goes through loadRoomExtraInfo, so roomId becomes this room and the games reload too; it
        // then reloads the PK config, which in turn reloads the intruders.
        loadRoomExtraInfo(roomId);
        loadPKConfig(roomId);
    }

    /**
     * Returns the anchor's guards as last loaded (null before the first load leaves the shown list
     * as it is) and loads them again, so that the next call has the guards a gift may have changed.
     */
    public List<LiveAnchorGuard> getAnchorGuards() {
        // Without an anchor id nothing is requested, and the cached list, possibly null, is
        // returned.
        String anchorId = activity.getAnchorId();
        if (anchorId != null) {
            liveApi.subsGuardList(anchorId)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(new ApiObserver<List<LiveAnchorGuard>>() {
                        @Override
                        public void onNext(List<LiveAnchorGuard> guards) {
                            // The cache is replaced only on success, so a failed request keeps the
                            // previous list.
                            anchorGuards = guards;
                        }
                    });
        }
        return anchorGuards;
    }
}
