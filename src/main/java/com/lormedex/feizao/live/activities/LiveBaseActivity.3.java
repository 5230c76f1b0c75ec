package com.lormedex.feizao.live.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lormedex.feizao.R;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.common.helper.RoomStateHelper;
import com.lormedex.feizao.config.AppLocalConfig;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.danmu.DanmuBase;
import com.lormedex.feizao.fansmedal.model.FansMedalListBean;
import com.lormedex.feizao.library.util.Logger;
import com.lormedex.feizao.library.util.TimeFormatter;
import com.lormedex.feizao.live.api.AnchorRepository;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.pk.LivePKView;
import com.lormedex.feizao.live.presenter.LiveRoomMessagePresenter;
import com.lormedex.feizao.live.presenter.listener.LiveRoomListener;
import com.lormedex.feizao.live.ui.CameraPreviewRelativeView;
import com.lormedex.feizao.live.ui.GiftPanelView;
import com.lormedex.feizao.live.ui.HotRankPopup;
import com.lormedex.feizao.live.ui.LiveActivityLayout;
import com.lormedex.feizao.live.ui.LiveChatFragment;
import com.lormedex.feizao.live.ui.LiveFansEmblemView;
import com.lormedex.feizao.live.ui.livebox.LiveBoxLayout;
import com.lormedex.feizao.rongcloud.act.RongCloudLiveConversationListFragment;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;
import com.lormedex.feizao.ui.FavorLayout;
import com.lormedex.feizao.ui.MyWebView;
import com.lormedex.feizao.user.api.PayApi;
import com.lormedex.feizao.voicechat.helper.VoiceChatFreezeHelper;
import com.lormedex.feizao.websocket.WebSocketClient;
import com.lormedex.feizao.websocket.listener.WebSocketListener;
import com.gj.effect.GJEffectView;
import cn.lormedex.feizao.ui.dialog.ConfirmDialog;
import tv.guojiang.core.util.ToastUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity implements View.OnClickListener, LiveRoomListener, CameraPreviewRelativeView.CameraPreviewListener, LiveFansEmblemView.EmblemListener, WebSocketListener {

    public final static int MSG_ENTER_ROOM = 0x201;

    public final static int MSG_WHAT_516 = 516;

    protected final static int ACTIVITY_REQUEST_CODE = 0x210;

    protected RelativeLayout bottomLayout;

    protected LinearLayout bottomLayoutOne;

    protected LinearLayout extraInfoLayout;

    protected RelativeLayout conversationLayout;

    protected Button buttonOne, buttonTwo, actionButton;

    protected RelativeLayout guardLayout;

    protected RelativeLayout overlayLayout;

    protected CameraPreviewRelativeView cameraPreview;

    protected LiveActivityLayout activityLayout;
    protected LiveChatFragment chatFragment;

    protected FrameLayout entryLayout;

    private FansMedalListBean mFansMedalList;

    //websocket通信
    protected WebSocketClient chatSocket;

    protected LiveRoomMessagePresenter chatController;

    protected int mChatMode;

    protected DanmuBase.DanmuView danmuView;

    private TextView rankText;
    /**
     * This is the time of the last back press in milliseconds, used for the two-press exit.
     */
    private long lastBackPressTime;

    private FavorLayout favorLayout;

    private ConfirmDialog confirmDialog;
    private LinearLayout bottomLeftLayout;
    protected List<RelativeLayout> relativeLayoutList;

    // 主播私藏房间
    protected boolean flagNine;
    /**
     * 主播私藏房间相关
     */
    private LinearLayout anchorPrivateLayout;
    private TextView anchorPrivateText;

    protected PayApi payApi;

    private ImageView chatNoticeIcon;

    protected LivePKView pkView;
    protected Animation dialogOutAnim, slideInAnimation, slideInRightAnimation, slideOutRightAnimation;
    protected RongCloudLiveConversationListFragment conversationListFragment;
    private LiveFansEmblemView fansEmblemView;
    private GiftPanelView giftPanel;
    protected HotRankPopup hotRankPopup;
    protected AnchorRepository hotRankApi;

    protected TextView countText;

    private FrameLayout conversationContainer;
    private FrameLayout chatFragmentLayout;

    /**
     * 0 means portrait and 1 means landscape. It is saved and restored with the instance state.
     */
    protected int screenOrientation;

    //webSocket
    protected WebSocketClient chatSocket2;

    private int mAudienceCount;

    protected Map<String, String> anchorRid;

    private GJEffectView giftEffectView;

    private DanmuBase.DanmuView barrageView;

    private LinearLayout batterEffectLayout;

    private RelativeLayout bonusAnimationLayout;

    private LinearLayout bottomPanel;

    protected ConcurrentLinkedQueue<JSONObject> jobs;

    protected BlockingQueue<OnSendGifBean> giftEffectList;

    protected LiveRoomInfoBean roomInfo;

    private boolean playingGiftAnimation;

    // 新用户福利倒计时
    private TextView beginnerWelfareText;
    private Timer countdownTimer;
    /**
     * These are the seconds left of the beginner welfare. The timer thread lowers the value by 60
     * each minute.
     */
    private long beginnerRemainSeconds;
    private LinearLayout beginnerWelfareLayout;

    private MyWebView rechargeWebView;
    private MyWebView popupWebView;
    // 等级提升提示
    private RelativeLayout levelUpLayout;
    private ImageView badgeImage;

    private LinearLayout bottomMenuLayout;

    private View giftBarView;
    private RelativeLayout giftBarContainer;

    private AnimationSet flowerAnimationSetOne;
    private AnimationSet flowerAnimationSetTwo;

    private AlertDialog giftDialog;

    protected String currentUserId;

    private LiveBoxLayout liveBoxLayout;

    public static class EmptyHolder {}

    class ChatUserClickListener implements LiveChatFragment.OnUserClickListener {
        @Override
        public void onClick(String content, String uid) {
            try {
                // 2：主播，3：管理员，1：普通用户
                String role;
                // The moderator check comes before the admin list, so a moderator who is also an
                // admin is reported as "2".
                if (uid.equals(LiveBaseActivity.this.roomInfo.moderator.id)) {
                    role = "2";
                } else if (LiveBaseActivity.this.adminIds.contains(uid)) {
                    role = "3";
                } else {
                    role = "1";
                }
                // Empty content passes null. Otherwise the HTML markup is stripped to plain text
                // first.
                if (TextUtils.isEmpty(content)) {
                    LiveBaseActivity.this.showUserInfoCard(null, role, uid);
                } else {
                    LiveBaseActivity.this.showUserInfoCard(Html.fromHtml(content).toString(), role, uid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ClearPrivateChatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // "0" as the target uid ends private chat. The input hint then falls back to the danmu
            // or the normal chat text.
            LiveBaseActivity.this.privateChatHelper.setTargetUid("0");
            LiveBaseActivity.this.privateChatTipLayout.setVisibility(View.GONE);
            if (LiveBaseActivity.this.danmuToggle.isChecked()) {
                LiveBaseActivity.this.chatInputEdit.setHint(R.string.live_input_danmu_tip);
            } else {
                LiveBaseActivity.this.chatInputEdit.setHint(R.string.click_to_chat_with_player);
            }
        }
    }

    private class CloseConversationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The soft keyboard is hidden first. The slide-out runs 100 ms later, once the
            // keyboard has begun closing.
            LiveBaseActivity.this.inputMethodManager.hideSoftInputFromWindow(LiveBaseActivity.this.mActivity.getWindow().peekDecorView()
                    .getApplicationWindowToken(), 0);
            LiveBaseActivity.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveBaseActivity.this.conversationLayout.startAnimation(LiveBaseActivity.this.dialogOutAnim);
                    LiveBaseActivity.this.conversationLayout.setVisibility(View.INVISIBLE);
                    // This matches the back-press path, which also marks the conversation as
                    // visible again after hiding the layer.
                    RongCloudHelper.getInstance().setConversationVisible(true);
                }
            }, 100L);
        }
    }

    @Override
    protected void initData(Bundle bundle) {

        payApi = new PayApi();
        hotRankApi = new AnchorRepository();

        Logger.debug(TAG, "initData");

        //动画
        dialogOutAnim = AnimationUtils.loadAnimation(mActivity, R.anim.actionsheet_dialog_out);
        slideInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.actionsheet_dialog_in);
        slideInRightAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.a_slide_in_right);
        slideOutRightAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.a_slide_out_right);

        flowerAnimationSetOne = (AnimationSet) AnimationUtils.loadAnimation(mActivity, R.anim.anim_live_gift_num_times_scale);
        flowerAnimationSetTwo = (AnimationSet) AnimationUtils.loadAnimation(mActivity, R.anim.rotate_0_360_anim);

        currentUserId = UserInfoConfig.getInstance().id;

        initBeginnerCountdown();
        initGiftEffectData();
        initRoomData();

        // anchorRid must already hold "rid" by this point. The init calls above run before it is
        // read.
        String rid = anchorRid.get("rid");
        rankText.setText(String.format("房间号：%s", rid));
        // The cached coin balances are copied into the gift panel only when logged in and
        // non-empty. Otherwise the panel keeps its own values.
        if (AppLocalConfig.getInstance().isLogged) {
            String balance = UserInfoConfig.getInstance().coin;
            if (!Utils.isStrEmpty(balance)) {
                giftPanel.coinBalance = balance;
            }
            String lowCoinBalance = UserInfoConfig.getInstance().lowCoin;
            if (!Utils.isStrEmpty(lowCoinBalance)) {
                giftPanel.lowCoinBalance = lowCoinBalance;
            }
        }

        // 私藏房间
        updatePrivateRoomView(flagNine);

        giftPanel.setListener(new GiftPanelView.GiftPanelListener() {
            @Override
            public void onClosePanel() {
                dismissDialogAndShowChat();
            }

            @Override
            public void onRefreshGuard() {
                updateGuardTip();
            }

            @Override
            public int getLeftMedalCount() {
                // -1 means the fans medal list has not been loaded yet.
                return mFansMedalList != null ? mFansMedalList.leftMedal : -1;
            }

            @Override
            public boolean hasAnchorMedal() {
                // Without a loaded medal list, the anchor is reported as having no medal.
                return mFansMedalList != null ? mFansMedalList.modHasMedal : false;
            }

            @Override
            public void onBadgeVisibilityChanged(boolean isShow) {
                badgeImage.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRankClick() {
            }
        });

        // 未读过直播间私聊时显示提示图标
        boolean isReadLiveChat = UserInfoConfig.getInstance().isReadLiveChat;
        // The icon is shown until the live-room private chat has been read.
        chatNoticeIcon.setVisibility(isReadLiveChat ? View.GONE : View.VISIBLE);
    }

    private void initBeginnerCountdown() {
        // beginnerDeadline is in epoch seconds, so this is the seconds left. For example, a
        // deadline 3 hours away gives 10800.
        beginnerRemainSeconds = UserInfoConfig.getInstance().beginnerDeadline - System.currentTimeMillis() / 1000;
        // The welfare entry shows only with more than a minute left. With 60 s or less, nothing is
        // shown and no timer starts.
        if (beginnerRemainSeconds > 60) {
            beginnerWelfareLayout.setVisibility(View.VISIBLE);
            // Between one minute and one day, a per-minute countdown runs. Beyond a day, the
            // layout shows without a countdown. With 10800 s left, the first text is the format of
            // 10800000 ms.
            if (beginnerRemainSeconds <= 24 * 60 * 60) { // 小于 1 天，显示倒计时
                beginnerWelfareText.setText(TimeFormatter.format(beginnerRemainSeconds * 1000, 2));
                countdownTimer = new Timer();
                // The first tick comes after 60 s, then every 60 s. Each tick takes 60 off and
                // posts 0x1114 with the new remainder, so 10800 becomes 10740, then 10680.
                countdownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        beginnerRemainSeconds -= 60;
                        Message message = Message.obtain();
                        message.what = 0x1114;
                        message.obj = beginnerRemainSeconds;
                        sendMsg(message);
                        // At zero or below, the countdown text is replaced by the welfare label
                        // and the timer stops. No later tick can push the value further negative.
                        if (beginnerRemainSeconds <= 0) {
                            beginnerWelfareText.setText(R.string.live_new_user_welfare);
                            countdownTimer.cancel();
                        }
                    }
                }, 60 * 1000, 60 * 1000);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug(TAG,"onSaveInstanceState");
        // These keys must match the ones read in onRestoreInstanceState. anchorRid is stored
        // through its Serializable form.
        outState.putParcelable("room_info",roomInfo);
        outState.putSerializable("anchor_rid", (Serializable) anchorRid);
        outState.putInt("screenOrientation", screenOrientation);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug(TAG,"onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        // 0 means portrait, as set by switchToPortrait, and 1 means landscape. Only the portrait
        // case is re-applied here.
        screenOrientation = savedInstanceState.getInt("screenOrientation");
        if (screenOrientation == 0) {
            switchToPortrait();
        }
        anchorRid = (Map<String, String>) savedInstanceState.getSerializable("anchor_rid");
        roomInfo = savedInstanceState.getParcelable("room_info");
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each socket reconnects only when it is down. The message presenter restarts together
        // with the first socket only, not with chatSocket2.
        if (!chatSocket.isConnected()) {
            chatSocket.connect();
            chatController.start();
        }
        if (!chatSocket2.isConnected()) {
            chatSocket2.connect();
        }

        // The gift-animation flag is cleared on every resume, so the next effect can start
        // playing.
        playingGiftAnimation = false;

        RongCloudHelper.getInstance().setForeground(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        RongCloudHelper.getInstance().setForeground(false);
    }

    @Override
    public void onBackPressed() {
        // The conversation layer takes back presses first. If its fragment consumed the press, the
        // layer stays open. Either way, nothing further happens on this press.
        if (conversationLayout.getVisibility() == View.VISIBLE) {
            if (!conversationListFragment.onBackPressed()) {
                conversationLayout.startAnimation(dialogOutAnim);
                conversationLayout.setVisibility(View.INVISIBLE);
                RongCloudHelper.getInstance().setConversationVisible(true);
            }
            return;
        }

        // After that, the order is: close the bottom panel and emblem view, then the gift dialog,
        // and only then treat the press as an exit.
        if (bottomPanel.getVisibility() == View.VISIBLE || fansEmblemView.isShown()) {
            bottomPanel.setVisibility(View.GONE);
            fansEmblemView.setVisibility(View.GONE);
        } else if (giftDialog.isShowing()) {
            giftDialog.dismiss();
        } else {
            // In chat mode 2, back posts message 20481 instead of starting the exit sequence.
            if (mChatMode == 2) {
                sendEmptyMsg(20481);
                return;
            }
            long currentTime = System.currentTimeMillis();
            // A second press within 2000 ms of the toast finishes the activity. A press at 1500 ms
            // exits, while one at 2500 ms shows the toast again and restarts the window.
            if (currentTime - lastBackPressTime > 2 * 1000) { // 两次返回间隔超过 2s 时先提示
                ToastUtil.show(R.string.a_playing_exit_confirm);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The shared room state is cleared on every new intent, even when the rid turns out
        // unchanged.
        RoomStateHelper.reset();
        if (intent != null) {
            String curRid = anchorRid.get("rid");
            anchorRid = (Map<String, String>) intent.getSerializableExtra("anchor_rid");
            // 快速切换同一个房间不刷新
            String newRid = anchorRid.get("rid");
            flagNine = Utils.strBool(anchorRid.get("anchor_private"));
            // The old rid is read before anchorRid is replaced. Re-entering the same room keeps
            // the current state, while flagNine is still refreshed from the new intent.
            if (!curRid.equals(newRid)) {
                resetRoom();
            }
        }
    }

    @Override
    public void onDestroy() {

        // Teardown stops the network receiver, fragments and sockets before the views they feed
        // are released.
        unregisterNetworkReceiver();

        removeAllFragments();
        stopWebSocket();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        barrageView.release();
        danmuView.release();

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // Pending messages are removed before the handler is dropped, so no queued message runs
        // after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        favorLayout.removeAllViews();

        dismissDialog();

        // The WebView's context is a MutableContextWrapper. Its base is moved to ToastUtil's
        // context before the view is detached and destroyed, so the destroyed view no longer wraps
        // this activity.
        if (rechargeWebView != null) {
            ((MutableContextWrapper) rechargeWebView.getContext()).setBaseContext(ToastUtil.getContext());
            ((ViewGroup) rechargeWebView.getParent()).removeView(rechargeWebView);
            rechargeWebView.removeAllViews();
            rechargeWebView.destroy();
            rechargeWebView = null;
        }

        if (popupWebView != null) {
            ((MutableContextWrapper) popupWebView.getContext()).setBaseContext(ToastUtil.getContext());
            ((ViewGroup) popupWebView.getParent()).removeView(popupWebView);
            popupWebView.removeAllViews();
            popupWebView.destroy();
            popupWebView = null;
        }

        cancelCountdown();
        RoomStateHelper.reset();

        if (hotRankPopup != null) {
            hotRankPopup.release();
            hotRankPopup = null;
        }
        chatController.release();
        super.onDestroy();
        // EventBus unregistration runs after super.onDestroy, and is followed by releasing the
        // voice chat, PK, box and socket helpers.
        EventBus.getDefault().unregister(this);

        VoiceChatFreezeHelper.getInstance().release();
        pkView.release();
        liveBoxLayout.release();
        chatSocket.release();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info(TAG,"onConfigurationChanged:"+newConfig.toString());
        super.onConfigurationChanged(newConfig);
        // Rotation here only logs. The layout is rearranged through switchToLandscape and
        // switchToPortrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//land
            Logger.warn(TAG,"change screen full...begin");
            Logger.warn(TAG,"change screen full...finish");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//port
            Logger.warn(TAG,"change PORTRAIT_SREEN...begin");
            Logger.warn(TAG,"change PORTRAIT_SREEN...end");
        }
    }

    /**
     * This clears all per-room state so the activity can show another room without being
     * recreated.
     */
    protected void resetRoom() {
        roomInfo = null;
        mAudienceCount = 0;
        giftPanel.reset();
        jobs.clear();
        giftEffectList.clear();

        // Queued handler messages are dropped before the socket stops and views are cleared. This
        // keeps a message from the previous room from touching the reset UI.
        mHandler.removeCallbacksAndMessages(null);
        // 先断开房间连接
        stopWebSocket();

        chatFragment.clear();
        entryLayout.setVisibility(View.GONE);

        barrageView.clear();
        danmuView.clear();

        overlayLayout.setVisibility(View.GONE);

        // Pending animations are cleared before the overlay layouts are hidden.
        for (RelativeLayout relativeLayout : relativeLayoutList) {
            relativeLayout.clearAnimation();
            relativeLayout.setVisibility(View.GONE);
        }

        countText.setVisibility(View.GONE);

        if (hotRankPopup.isShowing()) {
            hotRankPopup.dismiss();
        }

        conversationLayout.setVisibility(View.INVISIBLE);

        giftDialog.dismiss();

        giftEffectView.removeAllViews();
        giftEffectView.clear();
        giftEffectView.setVisibility(View.GONE);

        if (conversationListFragment != null) {
            conversationListFragment.setAnchorInfo(null);
        }

        // Private-room views are hidden again when the new room carries the private flag.
        updatePrivateRoomView(flagNine);

        liveBoxLayout.reset();

        fansEmblemView.clear();
        pkView.reset();

        activityLayout.clearData();
    }

    /**
     * This only hides the private-room views when the flag is set. It never makes them visible.
     */
    protected void updatePrivateRoomView(boolean flagNine) {
        if (flagNine) {
            anchorPrivateText.setVisibility(View.GONE);
            anchorPrivateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 切换到横屏模式
     */
    protected void switchToLandscape() {
        // 1 marks landscape and is saved with the instance state.
        screenOrientation = 1;

        ViewGroup parent = (ViewGroup) guardLayout.getParent();
        // A view can have only one parent, so guardLayout is removed before being added elsewhere.
        // Otherwise addView throws IllegalStateException.
        parent.removeView(guardLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.BELOW, R.id.live_top_layout);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.playing_ranking_layout_show);
        // Index 0 puts the guard layout first among the preview's children, so later children draw
        // over it.
        cameraPreview.addView(guardLayout, 0, params);

        RelativeLayout.LayoutParams bottomLayoutLp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // In landscape, the bottom layouts sit lower: 90.66 dp and 130.66 dp, against 54 dp and 94
        // dp in portrait.
        bottomLayoutLp.topMargin = Utils.dip2px(mActivity, 90.66f);
        bottomLayout.setLayoutParams(bottomLayoutLp);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bottomLayoutOne.getLayoutParams();
        rlp.topMargin = Utils.dip2px(mActivity, 130.66f);
        bottomLayoutOne.setLayoutParams(rlp);

        RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams) bottomMenuLayout.getLayoutParams();
        btnLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        btnLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnLp.addRule(RelativeLayout.LEFT_OF, R.id.live_gift_btn_layout);
        // In landscape, the menu runs horizontally left of the gift button, with the gift bar
        // shown.
        bottomMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        giftBarView.setVisibility(View.VISIBLE);
        bottomMenuLayout.setLayoutParams(btnLp);

        RelativeLayout.LayoutParams entryLayoutLp = (RelativeLayout.LayoutParams) entryLayout.getLayoutParams();
        entryLayoutLp.addRule(RelativeLayout.ABOVE, R.id.live_chat_fragment);
        entryLayoutLp.leftMargin = 0;
        entryLayout.setLayoutParams(entryLayoutLp);

        RelativeLayout.LayoutParams bottomLeftLayoutLP = (RelativeLayout.LayoutParams) bottomLeftLayout.getLayoutParams();
        bottomLeftLayoutLP.addRule(RelativeLayout.ABOVE, R.id.item_user_entry_layout);
        bottomLeftLayoutLP.leftMargin = 0;
        bottomLeftLayoutLP.rightMargin = 0;
        bottomLeftLayout.setLayoutParams(bottomLeftLayoutLP);

        RelativeLayout.LayoutParams rlpBatter = (RelativeLayout.LayoutParams) batterEffectLayout.getLayoutParams();
        rlpBatter.leftMargin = 0;
        rlpBatter.addRule(RelativeLayout.ABOVE, R.id.danmu_layout);
        batterEffectLayout.setLayoutParams(rlpBatter);

        giftEffectView.setVisibility(View.GONE);
        chatFragmentLayout.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) conversationContainer.getLayoutParams();
        // In landscape, the conversation height comes from a dimension resource. Portrait uses a
        // fixed 231 dp.
        lp.height = (int) mActivity.getResources().getDimension(R.dimen.live_conversation_layout_heigth);
        conversationContainer.setLayoutParams(lp);

        giftPanel.refresh();

        RelativeLayout.LayoutParams levelRlp = (RelativeLayout.LayoutParams) levelUpLayout.getLayoutParams();
        levelRlp.topMargin = Utils.dip2px(mActivity, 100);
        // In landscape, the level-up view is full size at 100 dp. Portrait shrinks it to 70% at 50
        // dp.
        levelUpLayout.setScaleX(1.0f);
        levelUpLayout.setScaleY(1.0f);
        levelUpLayout.setLayoutParams(levelRlp);

        RelativeLayout.LayoutParams bonusRlp = (RelativeLayout.LayoutParams) bonusAnimationLayout.getLayoutParams();
        bonusRlp.topMargin = Utils.dip2px(mActivity, 130);
        bonusRlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // removeRule exists only from API 17. Below that, addRule with 0 clears the centring rule
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bonusRlp.removeRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            bonusRlp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        }
        bonusAnimationLayout.setLayoutParams(bonusRlp);
    }

    /**
     * 切换到竖屏模式
     */
    protected void switchToPortrait() {
        // 0 marks portrait, and onRestoreInstanceState re-applies this mode when it reads 0.
        screenOrientation = 0;

        ViewGroup parent = (ViewGroup) guardLayout.getParent();
        // guardLayout moves back from the camera preview into the gift bar container, again
        // detached first.
        parent.removeView(guardLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, R.id.live_report);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.live_anchor_info_layout);
        giftBarContainer.addView(guardLayout, params);

        RelativeLayout.LayoutParams rlpOne = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        rlpOne.topMargin = Utils.dip2px(mActivity, 54);
        bottomLayout.setLayoutParams(rlpOne);

        RelativeLayout.LayoutParams rlpTwo = (RelativeLayout.LayoutParams) bottomLayoutOne.getLayoutParams();
        rlpTwo.topMargin = Utils.dip2px(mActivity, 94);
        bottomLayoutOne.setLayoutParams(rlpTwo);

        RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams) bottomMenuLayout.getLayoutParams();
        btnLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomMenuLayout.setOrientation(LinearLayout.VERTICAL);
        giftBarView.setVisibility(View.GONE);
        bottomMenuLayout.setLayoutParams(btnLp);

        // Pending gift effects are discarded when switching to portrait.
        giftEffectList.clear();

        RelativeLayout.LayoutParams entryLayoutLp = (RelativeLayout.LayoutParams) entryLayout.getLayoutParams();
        entryLayoutLp.addRule(RelativeLayout.ABOVE, R.id.sv_danmaku);
        entryLayoutLp.leftMargin = Utils.dip2px(mActivity, 55);
        entryLayout.setLayoutParams(entryLayoutLp);

        RelativeLayout.LayoutParams rlpBatter = (RelativeLayout.LayoutParams) batterEffectLayout.getLayoutParams();
        rlpBatter.leftMargin = Utils.dip2px(mActivity, 95);
        rlpBatter.addRule(RelativeLayout.ABOVE, R.id.item_user_entry_layout);
        batterEffectLayout.setLayoutParams(rlpBatter);

        RelativeLayout.LayoutParams bottomLeftLayoutLP = (RelativeLayout.LayoutParams) bottomLeftLayout.getLayoutParams();
        bottomLeftLayoutLP.addRule(RelativeLayout.ABOVE, R.id.sv_danmaku);
        bottomLeftLayoutLP.leftMargin = Utils.dip2px(mActivity, 55);
        bottomLeftLayoutLP.rightMargin = Utils.dip2px(mActivity, 55);
        bottomLeftLayout.setLayoutParams(bottomLeftLayoutLP);

        giftEffectView.setVisibility(View.GONE);
        chatFragmentLayout.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) conversationContainer.getLayoutParams();
        lp.height = Utils.dip2px(this, 231);
        conversationContainer.setLayoutParams(lp);

        giftPanel.refresh();

        RelativeLayout.LayoutParams levelRlp = (RelativeLayout.LayoutParams) levelUpLayout.getLayoutParams();
        // The scale is set before the margin so both land in the same layout pass.
        levelUpLayout.setScaleX(.7f);
        levelUpLayout.setScaleY(.7f);
        levelRlp.topMargin = Utils.dip2px(mActivity, 50);
        levelUpLayout.setLayoutParams(levelRlp);

        RelativeLayout.LayoutParams bonusRlp = (RelativeLayout.LayoutParams) bonusAnimationLayout.getLayoutParams();
        bonusRlp.topMargin = 0;
        // This is the same API split as in landscape, here clearing the top alignment before the
        // layout is centred.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bonusRlp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            bonusRlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        }
        bonusRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bonusAnimationLayout.setLayoutParams(bonusRlp);
    }

}
