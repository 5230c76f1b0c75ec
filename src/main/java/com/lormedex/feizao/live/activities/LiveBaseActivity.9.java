package com.lormedex.feizao.live.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.WebViewActivity;
import com.lormedex.feizao.android.util.DialogUtils;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.common.stat.EventTracker;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.danmu.DanmuBase;
import com.lormedex.feizao.library.util.Logger;
import com.lormedex.feizao.library.util.StringUtil;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnLoginBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.model.OnSendMsgBean;
import com.lormedex.feizao.live.model.OnUserShareBean;
import com.lormedex.feizao.live.model.http.LiveAnchorGuard;
import com.lormedex.feizao.live.pk.LivePKView;
import com.lormedex.feizao.live.presenter.LiveRoomMessagePresenter;
import com.lormedex.feizao.live.presenter.callback.LiveRoomListener;
import com.lormedex.feizao.live.ui.CameraPreviewRelativeView;
import com.lormedex.feizao.live.ui.HotRankPopup;
import com.lormedex.feizao.live.ui.LiveChatFragment;
import com.lormedex.feizao.live.ui.LiveFansEmblemView;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;
import com.lormedex.feizao.websocket.WebSocketClient;
import com.lormedex.feizao.websocket.listener.WebSocketListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lonzh.lib.network.JSONParser;
import tv.guojiang.core.util.JsonHelper;
import tv.guojiang.core.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.json.JSONObject;

/**
 * Base screen for a live room. It turns room socket events into chat lines, danmu items and
 * handler messages. Each offer to mountQueue, giftQueue or guardQueue is paired with a message, so
 * the queued item is picked up when that message is handled.
 */
@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity implements View.OnClickListener, LiveRoomListener,
        CameraPreviewRelativeView.CameraPreviewListener, LiveFansEmblemView.EmblemListener, WebSocketListener {
    protected static final int REQUEST_CODE_ROOM = 528;
    public static final int MSG_ROOM_REFRESH = 4357;
    public static final int MSG_ROOM_TASK = 4628;
    protected static final int MODE_NORMAL = 1;
    protected static final int MODE_EXIT = 2;
    protected static final int MODE_SWITCH_ROOM = 3;
    protected static final int REQUEST_CODE_SETTING = 20481;
    protected DanmuBase.DanmuView danmuView;
    protected LiveChatFragment chatFragment;
    protected Animation panelInAnim;
    protected Animation panelOutAnim;
    protected Button sendButton;
    protected Button giftButton;
    protected Button moreButton;
    protected RelativeLayout rootLayout;
    protected InputMethodManager inputMethodManager;
    protected HotRankPopup hotRankPopup;
    protected TextView countText;
    protected LiveRoomMessagePresenter chatController;
    protected LivePKView pkView;
    private LinearLayout bottomPanel;
    private LiveFansEmblemView fansEmblemView;
    private int audienceCount;
    private DanmuBase.DanmuView barrageView;
    private EditText chatInput;
    private AlertDialog giftDialog;
    private int boxCount;
    private boolean boxOpened;
    protected WebSocketClient chatSocket;
    protected Map<String, String> roomParams;
    protected LiveRoomInfoBean roomInfo;
    protected String currentUserId;
    protected int chatMode;
    private boolean exiting;
    private boolean keyboardShown;
    protected List<String> adminUids;
    protected ConcurrentLinkedQueue<JSONObject> pendingJsonQueue;
    protected BlockingQueue<OnSendGifBean> giftQueue;
    private Timer countdownTimer;
    private BlockingQueue<Map<String, String>> mountQueue;
    private BlockingQueue<JSONObject> guardQueue;
    /**
     * Counts consecutive closes. onSocketOpen resets it to 0.
     */
    private int reconnectCount;

    public static class Holder {}

    private class ChatTouchListener implements LiveChatFragment.ChatTouchCallback {

        @Override
        public boolean onChatTouch(View v, MotionEvent event) {
            // Panels close only at the end of a gesture, not on every move event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hideInputPanels();
            }
            return false; // 将事件透传给上层
        }
    }

    @Override
    public void onUserEnter(OnLoginBean bean) {
        Logger.debug(TAG, "addUser(String piUid, String piType," + bean.uId + "," + bean.type);
        // The count goes up before the low-key check, so hidden entrances still count.
        // onOnlineCountUpdated later replaces this tally with the server number.
        audienceCount++;
        sendEmptyMsg(4356);
        // Type "-1" or a low-key entrance adds to the count but shows neither the entrance effect
        // nor the "来了" line.
        if ("-1".equals(bean.type) || Utils.getBooleanFlag(bean.lowKeyEnter)) {
            return;
        }
        try {
            // An effect is queued only for a mountId above 0 (read with a default of 0), level 10
            // or higher, or a guard.
            if (Utils.getInteger(bean.mountId, 0) > 0 || bean.level >= 10 || bean.isGuard) {
                // A recently shown user skips both the effect and the chat line. Users below the
                // thresholds skip only the effect.
                if (isRecentlyShown(bean.uId)) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("uid", bean.uId);
                map.put("nickName", bean.nickName);
                map.put("type", "" + bean.type);
                map.put("level", "" + bean.level);
                map.put("isGuard", "" + bean.isGuard);
                map.put("guardTimeType", "" + bean.guardTimeType);
                map.put("mountId", bean.mountId);
                map.put("mountName", bean.mountName);
                map.put("mountAction", bean.mountAction);
                map.put("androidMount", bean.androidMount);
                // All values are stored as strings. Numbers and booleans become text through "" +
                // concatenation.
                mountQueue.offer(map);
                sendEmptyMsg(4384);
            }
            SpannableStringBuilder sb = chatFragment.buildEnterMessage(bean, " 来了");
            chatFragment.addTypedMessage(sb, 1);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onUserLeave(String uid, String type, String account, String familyMedal, String guardType, String fansMedal) {
        Logger.log(TAG, "delUser(String piUid, String piType," + uid + "," + type, true);
        // No lower bound is applied here. The next onOnlineCountUpdated replaces the value.
        audienceCount--;
        sendEmptyMsg(4356);
    }

    @Override
    public void onChatMessage(OnSendMsgBean bean) {
        com.d.a.j.b(TAG, "onChatMsg");
        try {
            SpannableStringBuilder sb;
            // Senders at level 17 and above get the message built with the first argument true.
            if (bean.fromLevel >= 17) {
                sb = chatFragment.buildChatMessage(true, bean);
            } else {
                sb = chatFragment.buildChatMessage(false, bean);
            }
            chatFragment.addMessage(sb);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        // msgId has the form "<uid>_<millis>". For example, "42_5000" gives uid "42" and send time
        // 5000, and the latency recorded is now minus 5000. A msgId without "_" makes indexOf
        // return -1, and substring then throws, which nothing here catches.
        if (!StringUtil.isEmpty(bean.msgId)) {
            String uid = bean.msgId.substring(0, bean.msgId.indexOf("_"));
            Logger.debug(TAG, "onChatMsg  uid :" + uid);
            if (uid.equals(UserInfoConfig.getInstance().id)) {
                // Only the current user's own messages are timed. Only their send time was stamped
                // on this device's clock.
                long gapTime = Long.valueOf(bean.msgId.substring(bean.msgId.indexOf("_") + 1, bean.msgId.length()));
                Logger.debug(TAG, "onChatMsg  time :" + gapTime);
                EventTracker.getInstance().recordTime(System.currentTimeMillis() - gapTime, "sendMsg", "messageLatency");
            }
        }
    }

    @Override
    public void onDanmuMessage(JSONObject obj) {
        DanmuBase.DanmuModel model = new DanmuBase.DanmuModel(obj);
        // btype picks the view. 0, 1, 6, 10 and 12 go to barrageView, and 2, 3, 4, 5, 7, 8, 9 and
        // 11 go to danmuView. Any other value, including a missing btype read as -1, is dropped.
        switch (obj.optInt("btype", -1)) {
            case 1:
                String uid = obj.optString("uid");
                if (uid.equals(currentUserId)) {
                    Message message = new Message();
                    // "cost" must be a plain integer string. If it is missing or empty, parseInt
                    // throws NumberFormatException and the danmu is not added.
                    message.arg1 = Integer.parseInt(obj.optString("cost"));
                    message.what = 4368;
                    sendMsg(message);
                }
                barrageView.addDanmu(model);
                break;
            case 0:
            case 6:
            case 10:
            case 12:
                barrageView.addDanmu(model);
                break;
            case 2:// 守护广播
                LiveAnchorGuard guard = new LiveAnchorGuard();
                guard.uid = obj.optString("openUid");
                guard.timeType = obj.optString("openTimeType");
                guard.type = obj.optString("openGuardType");
                guard.headPic = obj.optString("openHeadPic");
                guard.cost = obj.optString("cost");
                Message msg = new Message();
                msg.obj = guard;
                msg.what = 4369;
                sendMsg(msg);

                danmuView.addDanmu(model);
                break;


            case 8:
                String uid2 = obj.optString("uid");
                if (uid2.equals(currentUserId)) {
                    Message message = new Message();
                    // After the box is opened, arg1 is 0 instead of boxCount.
                    message.arg1 = boxOpened ? 0 : boxCount;
                    message.what = 4368;
                    sendMsg(message);
                }
                danmuView.addDanmu(model);
                break;
            case 11:
                danmuView.addDanmu(model);
                // The danmu is shown before the clear is applied.
                handleClearMessages(obj.optInt("clearType"), obj.optString("intruderId"));
                break;
            case 7:
            case 3:
            case 4:
            case 5:
            case 9:
                danmuView.addDanmu(model);
                break;
            default:
                break;
        }
    }

    /**
     * @param clearType  清理类型
     * @param intruderId 被清理者id
     */
    private void handleClearMessages(int clearType, String intruderId) {
        // clearType 1 only removes the intruder. Type 2 also queues a gift bean with locGift "pk"
        // before removing the intruder. Other values do nothing.
        switch (clearType) {
            case 1:
                pkView.removeIntruder(intruderId);
                break;
            case 2:
                OnSendGifBean bean = new OnSendGifBean();
                bean.locGift = "pk";
                giftQueue.offer(bean);
                sendEmptyMsg(4359);
                pkView.removeIntruder(intruderId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewRewards(JSONObject jsonObject) {
        Logger.log(TAG, "onNewRewards ---- ", true);
        // A missing boxOpenUrl passes an empty string to loadRechargeWebPage. The payload is
        // queued either way.
        pendingJsonQueue.offer(jsonObject); // 新的宝箱
        loadRechargeWebPage(jsonObject.optString("boxOpenUrl"));
    }

    @Override
    public void onBoxCostUpdated(JSONObject jsonObject) { // 更新消费飞猪数量
        Message message = Message.obtain();
        message.what = 4370;
        // The cost goes in obj as a boxed Integer and defaults to 0 when absent.
        message.obj = jsonObject.optInt("cost", 0);
        sendMsg(message);
    }

    @Override
    public void onOnlineCountUpdated(JSONObject jsonObject) {
        // A missing "num" sets the count to 0.
        audienceCount = jsonObject.optInt("num");
        sendEmptyMsg(4356);
    }

    @Override
    public void onSystemNotice(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Type "1" notices open a dialog, and every other type becomes a chat notice line. A
            // null payload is ignored.
            if ("1".equals(jsonObject.optString("type"))) {
                final JSONObject notice = jsonObject;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showNoticeDialog(mActivity, notice.optString("msg"), null);
                    }
                }, 0);
            } else {
                SpannableString showContent = chatFragment.buildSystemMessage(jsonObject.optString("msg"));
                chatFragment.addNoticeMessage(showContent);
            }
        }
    }

    @Override
    public void onRankUpdated(JSONObject jsonObject) {
        try {
            Map<String, String> map = JSONParser.parseOne(jsonObject);
            // While the hot-rank popup is open, the list is reloaded and the badge is left as is.
            // Otherwise rank "-1" hides the badge and clears isHot.
            if (hotRankPopup != null && hotRankPopup.isShowing()) {
                loadHotRank();
            } else {
                if (roomInfo != null) {
                    if ("-1".equals(map.get("rank"))) {
                        roomInfo.isHot = false;
                        countText.setVisibility(View.GONE);
                    } else {
                        roomInfo.isHot = true;
                        countText.setText(map.get("rank"));
                        countText.setVisibility(View.VISIBLE);
                    }
                }

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 监听房管等级的变化，等级不低于20时交给消息队列处理
     */
    @Override
    public void onModeratorLevelUpdated(JSONObject jsonObject) {
        // The level arrives as a string, and parseInt throws if it is empty or not numeric. The
        // level is stored at any value, but only 20 and above is queued.
        int moderatorLevel = Integer.parseInt(jsonObject.optString("moderatorLevel"));
        UserInfoConfig.getInstance().moderatorLevel = moderatorLevel;
        if (moderatorLevel >= 20) {
            guardQueue.offer(jsonObject);
            sendEmptyMsg(4385);
        }
    }

    @Override
    public void onUserInfoMessage(JSONObject obj) {
        SpannableStringBuilder sb = chatFragment.buildUserInfoMessage(obj.optString("uid"), obj.optString("nickname"), null, obj.optString("level"));
        chatFragment.addMessage(sb);
    }

    @Override
    public void onGiftSent(final OnSendGifBean bean) { //转发礼物的消息显示
        Logger.log(TAG, "onSendGift-------androidEffect : " + bean.androidSvgaEffect, true);
        SpannableStringBuilder sb = chatFragment.buildGiftMessage(bean);
        chatFragment.addMessage(sb);
        Message message = Message.obtain();
        message.what = 4358;
        message.obj = bean;
        sendMsg(message);

        if (!StringUtil.isEmpty(bean.msgId)) {
            String uid = bean.msgId.substring(0, bean.msgId.indexOf("_"));
            Logger.debug(TAG, "onChatMsg  uid :" + uid);
            if (uid.equals(UserInfoConfig.getInstance().id)) {
                long gapTime = Long.valueOf(bean.msgId.substring(bean.msgId.indexOf("_") + 1, bean.msgId.length()));
                Logger.debug(TAG, "onChatMsg  time :" + gapTime);
                EventTracker.getInstance().recordTime(System.currentTimeMillis() - gapTime, "sendGift", "messageLatency");
            }
        }
    }

    @Override
    public void onPkStart() {
        Message message = Message.obtain();
        message.what = 4360;
        sendMsg(message);
    }

    @Override
    public void onAnchorFollowed(String uid, String nick, String level, String guard, String
            identity, String medal, String fansMedal) {
        SpannableStringBuilder sb = chatFragment.buildUserActionMessage(uid, nick, guard, level, fansMedal, " 关注了主播", identity, null, medal, null);
        chatFragment.addMessage(sb);
    }

    @Override
    public void onRoomShared(OnUserShareBean bean) {
        // moderatorLevel 0 is passed as null.
        SpannableStringBuilder sb = chatFragment.buildUserActionMessage(bean.uId, bean.nickName, bean.type, "" + bean.level, bean.familyMedal, " 分享了这个直播", JsonHelper.getInstance().toJson(bean.medals), bean.moderatorLevel == 0 ? null : "" + bean.moderatorLevel, "" + bean.guardType, bean.fansMedal);
        chatFragment.addMessage(sb);
    }

    @Override
    public void onUserBanned(String operatorUid, String banNickname, String bannedUid, String bannedNickname, String dueAt) {
        Logger.log(TAG, "onBan -----operatorUid ：" + operatorUid, true);
        SpannableStringBuilder sb = chatFragment.buildAdminNoticeMessage(bannedUid, bannedNickname, null, null, mActivity.getString(R.string.by_admin), banNickname, mActivity.getString(R.string.ban_tip_1));
        chatFragment.addMessage(sb);

        // The result tip is shown only when the current user is the one affected.
        if (UserInfoConfig.getInstance().id.equals(bannedUid)) {
            showBanResultTip(true);
        }
    }

    @Override
    public void onUserUnbanned(String operatorUid, String banNickname, String unbannedUid, String unbannedNickname) {
        Logger.log(TAG, "onUnBan -----operatorUid ：" + operatorUid, true);
        SpannableStringBuilder sb = chatFragment.buildAdminNoticeMessage(unbannedUid, unbannedNickname, null, null, mActivity.getString(R.string.by_admin), banNickname, mActivity.getString(R.string.unban_tip_1));
        chatFragment.addMessage(sb);
        if (UserInfoConfig.getInstance().id.equals(unbannedUid)) {
            showBanResultTip(false);
        }
    }

    @Override
    public void onAdminSet(String operatorUid, String banNickname, String adminId, String adminNickname) {
        Logger.log(TAG, "onSetAdmin -----operatorUid ：" + operatorUid, true);
        SpannableStringBuilder sb = chatFragment.buildUserNoticeMessage(adminId, adminNickname, null, null,
                String.format(mActivity.getResources().getString(R.string.setadmin_tip), getString(R.string.anchor)));
        chatFragment.addMessage(sb);
        // The same admin id can be added twice. List.remove in onAdminUnset then drops only the
        // first occurrence.
        adminUids.add(adminId);
        if (adminId.equals(currentUserId)) {
            // 3 matches the "3" used for admins in ChatMessageClickListener. onAdminUnset resets
            // it to 1.
            roomInfo.userType = Integer.valueOf("3");
        }
    }

    @Override
    public void onAdminUnset(String operatorUid, String banNickname, String deadminId, String deadminNickname) {
        Logger.log(TAG, "onUnsetAdmin -----operatorUid ：" + operatorUid, true);
        SpannableStringBuilder sb = chatFragment.buildUserNoticeMessage(deadminId, deadminNickname, null, null,
                String.format(mActivity.getResources().getString(R.string.unsetadmin_tip), getString(R.string.anchor)));
        chatFragment.addMessage(sb);
        adminUids.remove(deadminId);
        if (deadminId.equals(currentUserId)) {
            roomInfo.userType = Integer.valueOf("1");
        }
    }

    @Override
    public void onRoomTi(String operatorUid, String operatorNickname, String
            tiId, String tiNickname) {
        Logger.log(TAG, "onTi -----tiNickname ：" + tiNickname, true);
        SpannableStringBuilder sb = chatFragment.buildUserNoticeMessage(tiId, tiNickname, null, null, String.format(mActivity.getResources().getString(R.string.ti_room), operatorNickname));
        chatFragment.addMessage(sb);
    }

    @Override
    public void onModeratorTi(String tiNickname) {
        Logger.log(TAG, "onTiModerator -----msg ：" + tiNickname, true);
        SpannableString sb = chatFragment.buildTiMessage(tiNickname);
        chatFragment.addNoticeMessage(sb);
    }

    @Override
    public void onBlockAccess(String message) {
        Logger.log(TAG, "onBlockAccess -----msg ：" + message, true);
        stopWebSocket();
        ToastUtil.showToast(message);
    }

    @Override
    public void onRoomRefresh(JSONObject jsonObject) {
        loadHotRank();
    }

    @Override
    public void onUnPublish() {
        Logger.log(TAG, "onUnPublish ----- ", true);
        if (roomInfo != null) {
            roomInfo.isHot = false;
        }
        countText.setVisibility(View.GONE);
        hotRankPopup.dismiss();
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onSocketOpen() {
        Logger.log(TAG, "onOpen", true);
        reconnectCount = 0; // 重置重试次数
    }

    @Override
    public void onSocketClosed(int code, String errorMsg) {
        Logger.log(TAG, "websocket onClose code:" + code + " errosMsg:" + errorMsg, true);
        // Close code 1005, a lost network or an exit in progress ends the retry loop. Every other
        // close schedules another reconnect.
        if (code == 1005 || this.checkNetworkLost() || exiting) {
            return;
        }
        reconnectCount++;
        // From the fifth close without a successful open in between, every close shows a toast,
        // but retries go on. The anchor and viewers get different texts. roomInfo.moderator must
        // be set by then.
        if (reconnectCount >= 5) {
            if (UserInfoConfig.getInstance().id.equals(roomInfo.moderator.id)) {
                ToastUtil.showToast(getString(R.string.live_anchor_websocket_err));
            } else {
                ToastUtil.showToast(getString(R.string.live_user_websocket_err));
            }
        }
        postDelayed(new Runnable() { // 等待两秒后重连
            @Override
            public void run() {
                // The room token is fetched when the retry runs, not when the close happened.
                chatSocket.reconnect(getRoomToken());
            }
        }, 2000L);

    }

    /**
     * 弹出退出直播间确认提示框
     */
    public void showExitDialog() {
        DialogUtils.showConfirmDialog(mActivity, R.string.live_exit, R.string.determine, R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private void dismissDialogAndShowChat() {
        Logger.info(TAG, "OnPlayChatListener onClick");
        giftDialog.dismiss();
        updateGuardTip();
    }

    private void focusChatInput() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bottom panel and fans emblem are hidden before focus is requested. This lets
                // the keyboard listener record the keyboard as open.
                bottomPanel.setVisibility(View.GONE);
                fansEmblemView.setVisibility(View.GONE);
                chatInput.requestFocus();
                inputMethodManager.showSoftInput(chatInput, 0);
            }
        }, 100);
    }

    /**
     * 主动断开websocket
     */
    public void disconnectWebSocket() {
        chatSocket.disconnect();
    }

    /**
     * APP内跳转直播间方法
     *
     * @param rid 目标直播间id
     */
    public void switchRoom(String rid) {
        // Fast double taps and switching to the room already open are ignored. roomParams must
        // hold "rid".
        if (Utils.isFastDoubleClick() || roomParams.get("rid").equals(rid)) {
            return;
        }
        // The socket is stopped and the controller unregistered before finish(). chatMode is set
        // so teardown sees a room switch rather than a plain exit.
        stopWebSocket();
        chatController.unregister();
        chatMode = MODE_SWITCH_ROOM;
        finish();
        Map<String, String> map = new HashMap<>();
        map.put("rid", rid);
        IntentUtils.startLiveRoom((Context) mActivity, map);
        disconnectWebSocket();
    }

    protected void openWebView(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        IntentUtils.startActivityWithData(mActivity, WebViewActivity.class, false, "webinfo", (Serializable) map);
    }

    private void registerKeyboardListener() {
        // 全局布局变化监听
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // r is the area of not covered!
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                // heightDiff is the visible height, not the difference. If the root height minus
                // it exceeds 100 dp, the keyboard is taken as open. For example, root 1920 px with
                // 1100 px visible leaves 820 px covered.
                int heightDiff = r.bottom - r.top;
                if (decorView.getRootView().getHeight() - heightDiff > ToastUtil.dpToPx(100)) {
                    if (!keyboardShown) {
                        keyboardShown = !keyboardShown;
                        setInputVisible(keyboardShown);
                    }
                } else {
                    // Closing is recorded only while bottomPanel is GONE and the fans emblem is
                    // hidden. While one of those panels replaces the keyboard, the input stays
                    // shown.
                    if (keyboardShown && bottomPanel.getVisibility() == View.GONE
                            && !fansEmblemView.isShown()) {
                        keyboardShown = !keyboardShown;
                        setInputVisible(keyboardShown);
                    }
                }
            }
        });
    }

    class ChatMessageClickListener implements LiveChatFragment.ChatClickListener {

        @Override
        public void onClick(String userName, String userId) {
            try {
                String userType;
                // The anchor is checked first, so an anchor id also listed in adminUids still gets
                // "2".
                if (userId.equals(roomInfo.moderator.id)) {
                    userType = "2";
                } else {
                    if (adminUids.contains(userId)) {
                        userType = "3";
                    } else {
                        userType = "1";
                    }
                }
                // An empty name is passed as null, not as an empty string.
                if (TextUtils.isEmpty(userName)) {
                    createPersonalCardDialog(null, userType, userId);
                } else {
                    // HTML 转义字符
                    createPersonalCardDialog(Html.fromHtml(userName).toString(), userType, userId);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private class BarrageSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Turning the barrage on clears barrageToggleIcon's selection. The hint changes
                // only in input mode "0".
                if (barrageToggleIcon.isSelected()) {
                    barrageToggleIcon.setSelected(false);
                }
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickOpenBarrage");
            } else {
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickCloseBarrage");
            }
            if ("0".equals(chatInputHelper.getMode())) {
                if (isChecked) {
                    chatInput.setHint(R.string.live_input_danmu_tip);
                } else {
                    chatInput.setHint(R.string.click_to_chat_with_player);
                }
            }
        }
    }

    private class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The tag must be a JSONObject. A ClassCastException from another tag type is
                // caught and only printed.
                JSONObject jsonObject = (JSONObject) v.getTag();
                onBarrageClick(jsonObject);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private class DanmuModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Returning to mode "0" restores the hint that matches the danmu switch.
            chatInputHelper.setMode("0");
            broadcastHintIcon.setVisibility(View.GONE);
            if (danmuToggle.isChecked()) {
                chatInput.setHint(R.string.live_input_danmu_tip);
            } else {
                chatInput.setHint(R.string.click_to_chat_with_player);
            }
        }
    }

    private class KeyboardHideClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The keyboard is hidden first, and the conversation layout animates out 100 ms later.
            inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView()
                    .getApplicationWindowToken(), 0);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    conversationLayout.startAnimation(dialogOutAnim);
                    conversationLayout.setVisibility(View.INVISIBLE);
                    RongCloudHelper.getInstance().setActive(true);
                }
            }, 100);
        }
    }
}
