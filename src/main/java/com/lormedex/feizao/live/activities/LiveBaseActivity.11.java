package com.lormedex.feizao.live.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.alipay.sdk.app.PayTask;
import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.R;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.common.AppConstants;
import com.lormedex.feizao.common.PayConstants;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.common.statistics.EventTracker;
import com.lormedex.feizao.config.AppLocalConfig;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.danmu.DanmuBase.BroadcastDanmakuChannel;
import com.lormedex.feizao.emoji.EmojiPanelHelper;
import com.lormedex.feizao.library.log.Logger;
import com.lormedex.feizao.live.fragment.GameContentDialogFragment;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.presenter.LiveRoomMessagePresenter;
import com.lormedex.feizao.live.presenter.callback.LiveRoomListener;
import com.lormedex.feizao.live.ui.CameraPreviewRelativeView;
import com.lormedex.feizao.live.ui.GiftPanelView;
import com.lormedex.feizao.live.ui.LiveChatFragment;
import com.lormedex.feizao.live.ui.LiveFansEmblemView;
import com.lormedex.feizao.model.PayResult;
import com.lormedex.feizao.rongcloud.event.RongCloudEvent;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;
import com.lormedex.feizao.social.fragment.UserFragment;
import com.lormedex.feizao.ui.FavorLayout;
import com.lormedex.feizao.ui.MyWebView;
import com.lormedex.feizao.user.api.UserPayApi;
import com.lormedex.feizao.user.model.AlipayData;
import com.lormedex.feizao.user.model.WechatPrepaidData;
import com.lormedex.feizao.websocket.callback.WebSocketListener;
import com.gj.effect.EffectComposition;
import com.gj.effect.EffectLoadCallback;
import com.gj.effect.EffectLoaderTask;
import com.gj.effect.GJEffectView;
import com.lonzh.lib.network.ApiObserver;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import tv.guojiang.core.util.ToastUtil;

/**
 * 观看直播房间父类activity
 */
@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity implements View.OnClickListener, LiveRoomListener,
        CameraPreviewRelativeView.CameraPreviewListener, LiveFansEmblemView.EmblemListener, WebSocketListener {

    private LinearLayout bottomPanel;
    /**
     * 输入框
     */
    private EditText chatInput;

    private ImageView broadcastHintIcon;

    private LinearLayout bottomMenuLayout;

    protected ToggleButton danmuToggle;

    /**
     * 礼物Dialog
     */
    private AlertDialog giftDialog;

    protected Animation dialogInAnim;

    /**
     * 开箱Layout
     */
    private RelativeLayout welfareBoxView;

    protected boolean hasPermission;

    /**
     * 礼物view
     */
    private GiftPanelView giftPanel;

    private GJEffectView giftEffectView;

    // 动画遮罩
    protected RelativeLayout overlayLayout;

    protected InputMethodManager inputMethodManager;

    private MyWebView rechargeWebView;
    /**
     * 开箱网页
     */
    private MyWebView luckyBoxWebView;

    private ImageView barrageToggleIcon;

    private int boxCount;

    private SendClickListener chatInputHelper;

    protected Map<String, String> roomParams;

    protected LiveRoomInfoBean roomInfo;

    protected ConcurrentLinkedQueue<JSONObject> pendingJsonQueue;

    protected LiveRoomMessagePresenter chatController;

    protected BroadcastDanmakuChannel danmakuChannel;

    protected List<String> adminUids;

    private boolean effectPlaying;

    private Button conversationMessageButton;

    private TextView unreadCountView;

    protected static final int MAX_RETRY_COUNT2 = 3;

    private FavorLayout favorLayout;

    public static final int MSG_ENTER_ROOM = 0x201;

    public static final int MSG_LEAVE_ROOM = 0x205;

    public static final int MSG_GAME_OPEN = 0x1105;

    public static final int MSG_GAME_CLOSE = 0x1214;

    protected static final int ACTIVITY_REQUEST_CODE = 0x210;

    protected Button actionButton2;
    protected UserPayApi payApi;

    protected void showGifEffect(String gifUrl) {

        // effectPlaying stays true from here until the effect ends or fails to load. Both of those
        // paths clear it and send the same message, so a failed load is handled like a finished
        // effect.
        effectPlaying = true;

        AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                overlayLayout.setVisibility(View.GONE);
                effectPlaying = false;
                sendEmptyMsg(4359);

                // Clearing the effect and removing its child views leaves the view empty, so the
                // next setConfig starts from a blank state.
                giftEffectView.clearEffect();
                giftEffectView.removeAllViews();
                giftEffectView.setVisibility(View.GONE);
            }
        };
        EffectLoaderTask giftLoader = new EffectLoaderTask(this, new EffectLoadCallback() {
            @Override
            public void onEffectLoaded(EffectComposition effectComposition) {

                Log.e(TAG, "showGifEffect...loading EffectComposition：" + effectComposition);
                if (effectComposition != null) {
                    giftEffectView.setConfig(effectComposition);
                    giftEffectView.setVisibility(View.VISIBLE);
                    giftEffectView.playEffect(animationListener);
                }
                else {
                    effectPlaying = false;
                    sendEmptyMsg(4359);
                }
            }
        });
        // Loading is asynchronous. Nothing is shown until onEffectLoaded runs, and a null
        // composition skips playback entirely.
        giftLoader.execute(gifUrl);
    }

    public static class Placeholder {
    }

    /**
     * This event triggers the same teardown as finish(): the socket is stopped and the chat
     * controller is unregistered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Placeholder cleanup) {
        stopWebSocket();
        chatController.unregister();
    }

    public class WebViewJsBridge {
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(ToastUtil.getContext(), null);
        /**
         * One PayReq is reused for every payment from this bridge. buildWechatPayRequest
         * overwrites its fields each time.
         */
        private PayReq payRequest = new PayReq();

        private boolean useSecondaryWebView;

        public WebViewJsBridge(boolean useSecondaryWebView) {
            this.useSecondaryWebView = useSecondaryWebView;
        }

        @JavascriptInterface
        public void toPay(final String amount) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //微信
                    EventTracker.getInstance().trackEvent("ClickBroadcastRoom_LuckyTreasureBox_Wechat");
                    // WeChat must be installed before any prepay order is requested. Otherwise
                    // only a toast is shown and no request is made.
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtil.showToast(R.string.uninstall_weixin_tip);
                        return;
                    }

                    // The subscription is bound to this activity's ON_DESTROY, so results that
                    // arrive after destruction are not delivered.
                    payApi.requestWechatPrepay(amount)
                            .a(com.uber.autodispose.c.b(com.uber.autodispose.android.lifecycle.a_2.a(LiveBaseActivity.this,
                                    Lifecycle.Event.ON_DESTROY)))
                            .a(new ApiObserver<WechatPrepaidData>() {


                                @Override
                                public void onNext(WechatPrepaidData o) {
                                    handlePrepaidData(o);
                                }

                                public void handlePrepaidData(WechatPrepaidData data) {
                                    buildWechatPayRequest(data);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    dismissDialog();
                                }
                            });
                }
            });
        }

        private void buildWechatPayRequest(WechatPrepaidData data) {

            payRequest.partnerId = data.partnerId;

            payRequest.prepayId = data.prepayId;

            payRequest.appId = data.appId;

            payRequest.packageValue = data.package_;

            payRequest.nonceStr = data.noncestr;

            payRequest.timeStamp = data.timestamp;

            List<BasicNameValuePair> signParams = new LinkedList<>();
            signParams.add(new BasicNameValuePair("appid", payRequest.appId));
            signParams.add(new BasicNameValuePair("noncestr", payRequest.nonceStr));
            signParams.add(new BasicNameValuePair("package", payRequest.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", payRequest.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", payRequest.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", payRequest.timeStamp));

            payRequest.sign = data.sign;
            Logger.d("orion", signParams.toString());

            sendWechatPayRequest();
        }

        private void sendWechatPayRequest() {
            // The app id is registered with the WeChat API right before each request is sent.
            wxApi.registerApp(PayConstants.WECHAT_APP_ID);
            wxApi.sendReq(payRequest);
        }

        @JavascriptInterface
        public void needLogin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.requestLoginOrRegister(mActivity, mActivity.getResources().getString(R.string.tip_login_title), AppConstants.LOGIN_REQUEST_CODE);
                }
            });
        }


        @JavascriptInterface
        public void goBack() {
            Logger.d(TAG, "JsInvokeMainClass goBack");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!useSecondaryWebView) {
                        if (rechargeWebView != null) {
                            rechargeWebView.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (luckyBoxWebView != null) {
                            luckyBoxWebView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void onShare() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareLiveRoom();
                }
            });
        }

        //进入用户名片
        @JavascriptInterface
        public void goPersonInfo(final String id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IntentUtils.gotoUserInfo((Context) mActivity, id, 0);
                }
            });

        }

        //进入直播间
        @JavascriptInterface
        public void roomDetail(final String roomId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchRoom(roomId);
                }
            });
        }

        //刷新金额
        @JavascriptInterface
        public void refreshCoin(final String amount) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The amount must be a plain decimal integer string. Anything else throws
                    // NumberFormatException here, on the UI thread.
                    int coin = Integer.parseInt(amount);
                    giftPanel.updateCoin(coin);
                }
            });

        }

        //刷新礼包
        @JavascriptInterface
        public void refreshPackage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (useSecondaryWebView) {
                        welfareBoxView.setVisibility(View.GONE);
                    }
                    giftPanel.refreshPackage();
                }
            });
        }
    }

    public class AlipayJsBridge {
        /**
         * web 页面事件统计
         */
        @JavascriptInterface
        public void onEvent(final String eventType) {
            // Unlike the other bridge methods, this one is not posted to the UI thread; it only
            // records the event.
            EventTracker.getInstance().trackEvent(eventType);
        }

        @JavascriptInterface
        public void alipay(final String amount) {
            com.d.a.j.e("alipay:" + amount);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventTracker.getInstance().trackEvent("ClickBroadcastRoom_LuckyTreasureBox_Alipay");

                    payApi.requestAlipayOrder(amount)
                            .a(io.reactivex.schedulers.b.b())
                            .g((io.reactivex.functions.f<AlipayData>) data -> {
                                // The whole Alipay payment runs inside this stream step, before
                                // onNext, so the observer below only closes the dialog once the
                                // payment call has returned.
                                handleAlipayPayment(data.str);
                            })
                            .a(com.uber.autodispose.c.b(com.uber.autodispose.android.lifecycle.a_2.a(LiveBaseActivity.this,
                                    Lifecycle.Event.ON_DESTROY)))
                            .a(new ApiObserver<AlipayData>() {

                                @Override
                                public void onNext(AlipayData o) {
                                    handleAlipayResult(o);
                                }

                                public void handleAlipayResult(AlipayData data) {
                                    dismissDialog();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    dismissDialog();
                                }
                            });
                }
            });
        }

        private void handleAlipayPayment(String data) {
            // 完成支付
            PayTask alipay = new PayTask(mActivity);
            String result = alipay.pay(data, true);
            PayResult payResult = new PayResult(result);
            // memo 支付结果的文本描述, 比如"支付成功"
            String msg = payResult.getMemo();
            String code = payResult.getResultStatus();

            // Result status "9000" notifies the page through both JS callbacks and posts a
            // user-info update. "8000" shows the me_ali_pay_ing string. Any other status shows the
            // SDK's memo text as is.
            if (TextUtils.equals(code, "9000")) {
                luckyBoxWebView.loadUrl("javascript:vipPayCallback(true,'')");
                luckyBoxWebView.loadUrl("javascript:payResultCallback(true,'')");
                // 更新用户界面
                io.rong.eventbus.EventBus.getDefault().post(new UserFragment.UserInfoUpdateEvent());
            } else {
                if (TextUtils.equals(code, "8000")) {
                    ToastUtil.showToast(R.string.me_ali_pay_ing);
                } else {
                    ToastUtil.showToastText(msg);
                }
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameContentDialogFragment.GameWebEvent event) {
        // Opening a game sends MSG_GAME_OPEN. Closing one only refreshes the gift panel's package.
        if (event.open) {
            sendEmptyMsg(MSG_GAME_OPEN);
        }
        else {
            giftPanel.refreshPackage();
        }

    }

    /**
     * Wraps setRequestedOrientation so the change can be posted and run later. The -1 default is
     * always replaced by the constructor argument.
     */
    class requestedOrientation implements Runnable {
        int orientation = -1;

        public requestedOrientation(int orientation) {
            this.orientation = orientation;
        }

        @Override
        public void run() {
            Logger.log(TAG, "setRequestedOrientation type:" + orientation);
            setRequestedOrientation(orientation);
        }
    }

    @Override
    public void finish() {
        // Teardown runs after super.finish(). A second call would stop and unregister again.
        super.finish();
        stopWebSocket();
        chatController.unregister();
    }

    /**
     * 会话点击事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RongCloudEvent.RemindClickEvent event) {
        Logger.d(TAG, "onEventMainThread ---------- EventRemindClick ------");
        // A RongCloud reminder click goes through the same onClick path as tapping the
        // conversation button.
        onClick(conversationMessageButton);
    }

    public void showTimedToast(String info, boolean save, int time) {
        IntentUtils.showTimedToast(mActivity, info, save, time);
    }

    public void showToast(String info, boolean save) {
        IntentUtils.showToast(mActivity, info, save);
    }

    private class EmojiButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The emoji helper is created lazily, once, on the first tap.
            if (null == emojiHelper) {
                emojiHelper = new EmojiPanelHelper(mActivity, bottomPanel);
                emojiHelper.setEmojiListener(emojiFaceListener);
            }

            // Opening the panel hides the keyboard and the fans emblem. If the panel is already
            // visible, the tap does nothing.
            if (bottomPanel.getVisibility() != View.VISIBLE) {
                inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);

                bottomPanel.setVisibility(View.VISIBLE);
                fansEmblemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 监听输入区域
     */
    private class ChatTouchListener implements LiveChatFragment.TouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    hideInputPanels();
                    break;
            }
            // Returning false leaves the touch unconsumed, so the chat view still handles it after
            // the input panels are hidden.
            return false;
        }

    }

    /**
     * 消息监听
     */
    public static class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener {
        /**
         * The listener is static and holds the activity only weakly, so the RongIM registration
         * does not keep a finished activity alive. Once the activity is collected, count updates
         * are ignored.
         */
        private WeakReference<LiveBaseActivity> activityRef;

        public UnreadCountListener(LiveBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onMessageIncreased(int count) {
            LiveBaseActivity activity = activityRef.get();
            if (null != activity) {

                Logger.d("LiveBaseActivity", "OnReceiveUnreadCountChangedListener onMessageIncreased: " + count);

                // A count of 0 or less hides the badge. Counts above 99 are capped, so 150 shows
                // "99" and 5 shows "5".
                activity.unreadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                activity.unreadCountView.setText(count > 99 ? "99" : (count + ""));
            }
        }
    }

    class ChatNameClickListener implements LiveChatFragment.ChatClickListener {
        @Override
        public void onClick(String content, String uid) {
            try {
                // 用户类型：2 主播，3 管理员，1 普通用户
                String userType;
                // The moderator check runs first, so a moderator who is also in adminUids is
                // reported as "2". Any exception, such as a null uid or roomInfo, is caught and
                // the click is dropped.
                if (uid.equals(roomInfo.moderator.id)) {
                    userType = "2";
                } else if (adminUids.contains(uid)) {
                    userType = "3";
                } else {
                    userType = "1";
                }
                if (TextUtils.isEmpty(content)) {
                    onChatUserClick(null, userType, uid);
                } else {
                    // Html.fromHtml strips markup so the handler gets plain text. Empty or null
                    // content is passed as null instead.
                    onChatUserClick(Html.fromHtml(content).toString(), userType, uid);
                }
            } catch (Exception e) {
                com.google.a.a.a.a.a.a_2.b(e);
            }
        }
    }

    public class GiftButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            //友盟统计
            com.umeng.analytics.b.b(FeizaoApp.appContext, "ClickPresentButton");

            //点击礼物统计
            EventTracker.getInstance().reportEventWithValue("CilckGiftButtonOfBroadcastRoom", roomParams.get("rid"));

            // Without roomInfo the gift button only records the two statistics events above.
            if (roomInfo != null) {
                // The button toggles. It dismisses the dialog only when the dialog is showing and
                // the bottom panel is visible. Otherwise it hides the keyboard, shows the gift
                // dialog and reloads the coin count from UserInfoConfig.
                if (giftDialog.isShowing() && bottomPanel.getVisibility() == View.VISIBLE) {
                    giftDialog.dismiss();
                } else {
                    inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);

                    showGiftPanelDialog();

                    bottomMenuLayout.setVisibility(View.INVISIBLE);
                    actionButton2.setVisibility(View.GONE);


                    //更新用户信息
                    giftPanel.coin = UserInfoConfig.getInstance().coin;
                    giftPanel.coinView.setText(giftPanel.coin);
                }
            }
        }
    }

    /**
     * 切换广播模式监听
     */
    private class BroadcastToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The selected state is read before it is flipped on the last line, so isSelected here
            // describes the mode being left.
            boolean isSelected = barrageToggleIcon.isSelected();
            if (!isSelected) {
                // Broadcast mode and danmu mode are kept exclusive: enabling broadcast unchecks
                // danmu, and enabling danmu deselects broadcast.
                if (danmuToggle.isChecked()) {
                    danmuToggle.setChecked(false);
                }
                // 打开广播模式
                chatInputHelper.setSendTarget(SendClickListener.TARGET_PUBLIC);
                broadcastHintIcon.setVisibility(View.GONE);
                // Zero or negative card counts both use the hint without a card, formatted with
                // boxCount.
                if (getBroadcastCardCount() <= 0) {
                    chatInput.setHint(getString(R.string.chat_tips_without_broadcast_card, boxCount));
                } else {
                    chatInput.setHint(R.string.chat_tips_with_broadcast_card);
                }
            } else {
                chatInput.setHint(R.string.click_to_chat_with_player);
            }
            barrageToggleIcon.setSelected(!isSelected);
        }
    }

    private class DanmuModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Choosing danmu mode always resets the send target to public before the hint is
            // updated.
            chatInputHelper.setSendTarget(SendClickListener.TARGET_PUBLIC);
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
            inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);
            // The 100 ms delay lets the keyboard start closing before the conversation layout
            // animates out and is marked hidden.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    conversationLayout.startAnimation(dialogOutAnim);
                    conversationLayout.setVisibility(View.INVISIBLE);

                    RongCloudHelper.getInstance().setConversationHidden(true);
                }
            }, 100);
        }
    }

    private class SendClickListener implements View.OnClickListener {

        /**
         * "0" is the default target and the only value set in this class.
         */
        private static final String TARGET_PUBLIC = "0";

        private String sendTarget = TARGET_PUBLIC;

        private void setSendTarget(String target) {
            sendTarget = target;
        }

        private String getSendTarget() {
            return sendTarget;
        }

        @Override
        public void onClick(View v) {
            // The login check comes before the network check. The send event is recorded only when
            // both pass.
            if (!AppLocalConfig.getInstance().isLogged) {
                Utils.requestLoginOrRegister(mActivity, "在公聊大厅发言需要登录，请登录", AppConstants.LOGIN_REQUEST_CODE);
                return;
            }

            if (checkNetworkLost()) {
                return;
            } else {
                EventTracker.getInstance().reportEvent("clickSendButtonOfFreeMessageInChatPanelOfLivingRoom");
            }

            String content = chatInput.getText().toString();
            // Danmu is checked before broadcast, so danmu mode wins if both flags are somehow set.
            if (danmuToggle.isChecked()) {
                // 弹幕模式
                chatSocket.a(sendTarget, content);
                EventTracker.getInstance().reportEventWithValue("SendBulletMessageInBroadcastRoom", roomInfo.id);
            } else {
                if (barrageToggleIcon.isSelected()) {
                    //广播模式
                    boxOpened = getBroadcastCardCount() > 0;
                    chatSocket.b(content);
                    if (null != roomInfo && null != roomInfo.id) {
                        EventTracker.getInstance().reportEventWithValue("SendBroadcastInBroadcastRoom", roomInfo.id);
                    }
                } else {
                    if (null != roomInfo && null != roomInfo.id) {
                        EventTracker.getInstance().reportEventWithValue("SendMessageInBroadcastRoom", roomInfo.id);
                    }
                    chatSocket.a(sendTarget, content, false);
                }
            }
            // The input is cleared after every send attempt that gets past the login and network
            // checks, whatever the mode.
            chatInput.setText("");
        }
    }

    private class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The view's tag must be a JSONObject. Any other tag throws ClassCastException,
                // which is caught, and the click is ignored.
                JSONObject tagBean = (JSONObject) v.getTag();
                onBarrageClick(tagBean);
            } catch (Exception e) {
                com.google.a.a.a.a.a.a_2.b(e);
            }
        }
    }

    /**
     * 弹幕开关监听
     */
    private class BarrageSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                //若广播模式开启，取消广播模式
                if (barrageToggleIcon.isSelected()) {
                    barrageToggleIcon.setSelected(false);
                }
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickOpenBarrage");
            } else {
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickCloseBarrage");
            }
            // The hint changes only while the send target is public, so other targets keep their
            // own hint.
            if (SendClickListener.TARGET_PUBLIC.equals(chatInputHelper.getSendTarget())) {
                if (isChecked) {
                    chatInput.setHint(R.string.live_input_danmu_tip);
                } else {
                    chatInput.setHint(R.string.click_to_chat_with_player);
                }
            }
        }
    }

}
