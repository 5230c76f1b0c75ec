package com.lormedex.feizao.live.activities;
import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.R;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.common.Constants;
import com.lormedex.feizao.common.UrlConfig;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.common.analytics.EventTracker;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.danmu.DanmuBase;
import com.lormedex.feizao.danmu.DanmuBase.BroadcastDanmakuChannel;
import com.lormedex.feizao.library.util.Logger;
import com.lormedex.feizao.library.util.TimeFormatter;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.presenter.LiveRoomMessagePresenter;
import com.lormedex.feizao.live.presenter.callback.LiveRoomListener;
import com.lormedex.feizao.live.ui.CameraPreviewRelativeView;
import com.lormedex.feizao.live.ui.GiftPanelView;
import com.lormedex.feizao.live.ui.HotRankPopup;
import com.lormedex.feizao.live.ui.LiveChatFragment;
import com.lormedex.feizao.live.ui.LiveFansEmblemView;
import com.lormedex.feizao.rongcloud.act.RongCloudLiveConversationListFragment;
import com.lormedex.feizao.rongcloud.model.RongConversationModel;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;
import com.lormedex.feizao.ui.FavorLayout;
import com.lormedex.feizao.ui.RippleBackground;
import com.lormedex.feizao.user.api.PayApi;
import com.lormedex.feizao.websocket.WebSocketClient;
import com.lormedex.feizao.websocket.listener.WebSocketListener;
import com.lonzh.lib.network.ApiObserver;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

/**
 * Base live-room screen. It routes clicks, chat and private-message panels, gift panel balance,
 * bonus countdowns and activity results for subclasses.
 */
@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity implements
        View.OnClickListener,
        LiveRoomListener,
        CameraPreviewRelativeView.CameraPreviewListener,
        LiveFansEmblemView.EmblemListener,
        WebSocketListener {

    protected static final int ACTIVITY_REQUEST_CODE = 528;

    // 守护页面请求码
    public static final int REQUEST_CODE_GUARD = 513;

    public static final int MSG_GAME_OPEN = 4357;

    protected static final int MAX_RETRY_COUNT2 = 3;

    protected BroadcastDanmakuChannel danmakuChannel;

    // 封装的弹幕
    protected DanmuBase.DanmakuView danmuView;

    protected ImageView bottomImage;

    // 私信会话布局
    protected RelativeLayout conversationLayout;
    protected RongCloudLiveConversationListFragment conversationListFragment;
    protected Animation slideInAnimation;
    protected Animation fadeAnimation;
    protected RelativeLayout contentLayout;

    protected Button actionButton2;
    protected Button buttonTwo;

    protected ChatMessageClickListener chatClickListener;

    protected InputMethodManager inputMethodManager;
    protected PayApi payApi;
    protected HotRankPopup hotRankPopup;
    protected LiveRoomMessagePresenter chatController;

    private LinearLayout bottomMenuLayout;
    // 粉丝勋章弹窗
    private LiveFansEmblemView fansEmblemView;
    private ImageView medalRedPoint;

    // 礼物面板
    private GiftPanelView giftPanel;
    //  左上角主播信息内
    private ImageView anchorAvatar;
    // 点赞层
    private FavorLayout favorLayout;

    // 私信标记
    private ImageView chatNoticeIcon;
    // 聊天 EditText
    private EditText chatInput;
    private LinearLayout bottomPanel;
    // 热门排行弹窗的父布局
    private View popupParentView;

    // 奖励次数倒计时布局
    private RelativeLayout bonusTimesCountLayout;
    // 奖励次数涟漪效果
    private RippleBackground bonusTimeRipple;
    // 奖励礼物动画布局
    private RelativeLayout bonusAnimationLayout;

    // 使用弹幕提示
    private TextView broadcastTipText;

    protected WebSocketClient chatSocket;
    protected WebSocketClient chatSocket2;

    protected Map<String, String> roomParams;

    protected LiveRoomInfoBean roomInfo;

    protected String currentUserId;

    protected boolean hasPermission;

    // 返回守护页面后，获取到用户信息时刷新余额
    private boolean flagFive;

    // 点赞连击播放
    protected BlockingQueue<OnSendGifBean> giftQueue;

    public static class RoomEvent {
    }

    /**
     * 未读私信数量变化时刷新未读提示
     */
    public static class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener {
        /**
         * The activity is held weakly so this listener does not keep it alive. Once it is
         * collected, get() returns null and the callback does nothing.
         */
        private WeakReference<LiveBaseActivity> activityRef;

        public UnreadCountListener(LiveBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onMessageIncreased(int count) {
            LiveBaseActivity mainActivity = activityRef.get();
            if (mainActivity != null) {
                Logger.d("LiveBaseActivity", "OnReceiveUnreadCountChangedListener onMessageIncreased: " + count);
                // A count of 0 or less hides the badge. Counts above 99 show "99", so 150 displays
                // as "99".
                mainActivity.unreadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                mainActivity.unreadCountView.setText(count > 99 ? "99" : "" + count);
            }
        }
    }

    class ChatMessageClickListener implements LiveChatFragment.ChatClickListener {
        @Override
        public void onClick(String nickName, String userId) {

            // Any exception, such as roomInfo or its moderator being null, is only printed and no
            // card opens.
            try {
                String role = "1";

                // A moderator who also appears in adminUids gets role "2", because the moderator
                // check runs first. Everyone else gets "1".
                if (userId.equals(roomInfo.moderator.id)) {
                    role = "2";
                } else if (adminUids.contains(userId)) {
                    role = "3";
                }

                if (TextUtils.isEmpty(nickName)) {
                    createPersonalCardDialog(null, role, userId);
                } else {
                    // The nickname may carry HTML, which is reduced to plain text. An empty
                    // nickname is passed on as null.
                    createPersonalCardDialog(Html.fromHtml(nickName).toString(), role, userId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 弹幕开关切换
     */
    private class BarrageSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Turning danmaku on clears the selected state of barrageToggleIcon.
                if (barrageToggleIcon.isSelected()) {
                    barrageToggleIcon.setSelected(false);
                }
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickOpenBarrage");
            } else {
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickCloseBarrage");
            }
            // The hint changes only in input mode "0". In other modes the switch just sets the
            // selection and tracks the event.
            if ("0".equals(chatInputHelper.getInputMode())) {
                if (isChecked) {
                    chatInput.setHint(R.string.live_input_danmu_tip);
                } else {
                    chatInput.setHint(R.string.click_to_chat_with_player);
                }
            }
        }

    }

    private class DanmuModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This switches input to mode "0", and the hint then follows the danmaku toggle state.
            chatInputHelper.setInputMode("0");
            broadcastHintIcon.setVisibility(View.GONE);
            if (danmuToggle.isChecked()) {
                chatInput.setHint(R.string.live_input_danmu_tip);
            } else {
                chatInput.setHint(R.string.click_to_chat_with_player);
            }
        }
    }

    /**
     * 取消聊天键盘以及隐藏弹窗
     */
    private class KeyboardHideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(),
                    0);
            // The conversation layout is hidden 100 ms after the keyboard hide request, and the
            // helper is told the conversation is hidden at the same moment.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 回弹动画
                    conversationLayout.startAnimation(dialogOutAnim);
                    conversationLayout.setVisibility(View.INVISIBLE);
                    RongCloudHelper.getInstance().setConversationHidden(true);
                }
            }, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_LOGIN) {
            // 当前页面跳转登陆界面
            Logger.d(TAG, "onActivityResult REQUEST_CODE_LOGIN " + resultCode);
            // Only a login result of 100 refreshes the room. The user id is updated before both
            // sockets reconnect with newly built URLs.
            if (resultCode == 100) {
                String coins = UserInfoConfig.getInstance().coin; // 余额
                // An empty balance keeps the coin value the panel already had, but the text is set
                // again either way.
                if (!Utils.isStrEmpty(coins)) {
                    giftPanel.coin = coins;
                }
                giftPanel.coinText.setText(giftPanel.coin);
                currentUserId = UserInfoConfig.getInstance().id;
                chatSocket.reconnect(buildPrimaryFlowerUrl());
                chatSocket2.reconnect(buildFlowerUrl());
            }
        } else if (requestCode == 4112) {
            if (resultCode == RESULT_OK) {
                chatSocket.send(WebSocketClient.REFRESH_MESSAGE);
            }
        } else if (requestCode == REQUEST_CODE_GUARD) {
            // flagFive makes the balance update happen once per return from the guard page. It is
            // cleared on the first success and stays set if the request fails.
            flagFive = true;
            // The request is disposed at ON_DESTROY, so no callback reaches a destroyed activity.
            payApi.getUserInfo().as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,
                    Lifecycle.Event.ON_DESTROY)))
                    .subscribe(new ApiObserver() {
                        @Override
                        public void onNext(Object value) {
                            handleUserInfo((UserInfoConfig) value);
                        }

                        public void handleUserInfo(UserInfoConfig userInfo) {
                            dismissLoadingDialog();
                            if (flagFive) {
                                flagFive = false;
                                // The balance is read from the UserInfoConfig singleton, not from
                                // the userInfo argument.
                                String coins = UserInfoConfig.getInstance().coin; // 余额
                                if (!Utils.isStrEmpty(coins)) {
                                    giftPanel.coin = coins;
                                    giftPanel.coinText.setText(giftPanel.coin);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissLoadingDialog();
                        }
                    });
        } else if (requestCode == 514) {
            // Unlike the login branch, this copies the coin value even when it is empty.
            giftPanel.coin = UserInfoConfig.getInstance().coin;
            giftPanel.coinText.setText(giftPanel.coin);
        } else if (requestCode == 515) {
            // 新人福利
            giftPanel.refresh();
        } else if (requestCode == 516) {
            giftPanel.coin = UserInfoConfig.getInstance().coin;
            giftPanel.coinText.setText(giftPanel.coin);
            chatController.refreshUserState();
        } else if (requestCode == 517 && resultCode == RESULT_OK) {
            giftPanel.refresh();
            chatController.refreshWelfare();
        }
    }

    @Override
    public void onClick(View v) {
        // This dispatches by view id. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.item_gif_user_photo:
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickHeadInGift");
                // The views carry the nickname under tag_first and the user id under tag_second.
                chatClickListener.onClick((String) v.getTag(R.id.tag_first),
                        (String) v.getTag(R.id.tag_second));
                break;
            case R.id.live_chat:
                if (roomInfo != null && roomInfo.moderator != null) {
                    chatController.onChatOpened(roomInfo.moderator.id);
                }
                UserInfoConfig.getInstance().updateIsReadLiveChat(true);
                chatNoticeIcon.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.INVISIBLE);
                buttonTwo.setVisibility(View.GONE);
                chatInput.requestFocus();
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                showBroadcastTip();
                break;
            case R.id.live_conversation_message:
                // The slide-in duration serves as the double-click window, so taps during the
                // animation are ignored.
                if (!Utils.isFastDoubleClick(slideInAnimation.getDuration()) && roomInfo != null
                        && roomInfo.moderator != null) {
                    com.umeng.analytics.b.b(FeizaoApp.appContext, "privateMessageInButtomButton");
                    // The anchor is given to the fragment only once. Later opens reuse it.
                    if (conversationListFragment.getAnchorInfo() == null) {
                        conversationListFragment.setAnchorInfo(roomInfo.moderator);
                    }
                    conversationListFragment.reOpenConversationList();
                    conversationLayout.startAnimation(slideInAnimation);
                    conversationLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.live_share:
                shareLiveRoom();
                break;
            case R.id.ry_medal_open:
                // The medal view opens only when it is not already visible. Opening it also clears
                // the stored red-dot flag for good.
                if (fansEmblemView.getVisibility() != View.VISIBLE) {
                    if (AppConfig.getInstance().isShowMedalRed) {
                        AppConfig.getInstance().updateLiveMedalRed(false);
                    }
                    inputMethodManager.hideSoftInputFromWindow(
                            mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);
                    fansEmblemView.setVisibility(View.VISIBLE);
                    bottomMenuLayout.setVisibility(View.GONE);
                    medalRedPoint.setVisibility(View.GONE);
                }
                break;
            case R.id.playing_gifts_guard_tip_btn:
            case R.id.guard_arrow:
            case R.id.guard_logo:
                if (roomInfo != null && roomInfo.moderator != null) {
                    // REQUEST_CODE_GUARD makes onActivityResult reload the balance when the guard
                    // page closes.
                    openWebPage(UrlConfig.getUrl(UrlConfig.URL_GUARD) + roomInfo.moderator.id, true,
                            REQUEST_CODE_GUARD);
                    EventTracker.getInstance().track("ClickGuardButtonOfBroadcastRoom", roomInfo.id);
                }
                break;
            case R.id.swipebacklayout:
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickScreenToSendFlower");
                EventTracker.getInstance().track("clickScreenToSendFlower");
                sendFlower();
                break;
            case R.id.playing_ranking_layout_show:
                com.umeng.analytics.b.b(FeizaoApp.appContext, "rankingListInLiveroom");
                Bundle bundle = new Bundle();
                bundle.putString("rid", roomParams.get("rid"));
                IntentUtils.gotoActivity(this, LiveRankActivity.class, bundle, -1);
                break;
            case R.id.hot_rank_now_rank:
                hotRankPopup.showAtLocation(popupParentView, Gravity.CENTER, 0, 0);
                loadHotRank();
                break;
            case R.id.private_user_logo:
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickUserImgOfTheOnlineAudience");
                EventTracker.getInstance().track("clickUserImgOfTheOnlineAudience");
                chatClickListener.onClick((String) v.getTag(R.id.tag_first),
                        (String) v.getTag(R.id.tag_second));
                break;
            case R.id.live_new_user_welfare_layout:
                EventTracker.getInstance().trackClick("ClickNewWelfareButtonofBroadcastRoom");
                openWebPage(UrlConfig.getUrl(UrlConfig.URL_NEW_USER_WELFARE), true, 515);
                break;
            case R.id.live_gift_rl_count_bonus_times:
                // A tap here while the ripple is showing dismisses the bonus countdown early.
                if (bonusTimeRipple.isShown()) {
                    bonusTimeRipple.setVisibility(View.GONE);
                    bonusTimesCountLayout.setVisibility(View.GONE);
                    cancelCountdown();
                }
                break;
            case R.id.live_gift_bonus_times_btn_count_time:
                // The 5 second window restarts before the send. If sendBonusGift returns false,
                // the countdown is hidden and cancelled instead of rippling.
                startBonusTimer();
                if (!giftPanel.sendBonusGift()) {
                    bonusTimeRipple.setVisibility(View.GONE);
                    bonusTimesCountLayout.setVisibility(View.GONE);
                    cancelCountdown();
                    break;
                }
                bonusTimeRipple.startRippleAnimation();
                break;
            case R.id.live_anchor_info_layout:
                if (roomInfo != null && roomInfo.moderator != null) {
                    showUserCard(roomInfo.moderator.trueName, "2", roomInfo.moderator.id, anchorAvatar);
                }
                break;
            case R.id.live_report:
                com.umeng.analytics.b.b(FeizaoApp.appContext, "reportInLiveRoom");
                IntentUtils.gotoReportActivity(mActivity, Constants.REPORT_TYPE_ROOM, roomParams.get("rid"), 0);
                break;
            case R.id.sv_danmaku:
                onDanmakuClick();
                break;
            default:
                break;
        }
    }

    // 首次打开聊天时提示可使用弹幕，5秒后隐藏
    private void showBroadcastTip() {
        // The tip appears only when anchor_private is false, and only once ever, because the shown
        // flag is saved right away. It hides after 5000 ms.
        if (!Utils.strBool(roomParams.get("anchor_private"))) {
            if (!UserInfoConfig.getInstance().isShowUseBroadcast) {
                broadcastTipText.setVisibility(View.VISIBLE);
                UserInfoConfig.getInstance().updateIsShowUseBroadcast(true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        broadcastTipText.setVisibility(View.GONE);
                    }
                }, 5000);
            } else {
                broadcastTipText.setVisibility(View.GONE);
            }
        }
    }

    // 打开私信会话
    private void openPrivateConversation(String targetId, String uiConversationTitle) {
        RongConversationModel conversationModel = new RongConversationModel();
        conversationModel.setFromLive(true);
        conversationModel.setConversationTargetId(targetId);
        conversationModel.setConversationType(Conversation.ConversationType.PRIVATE);
        conversationModel.setUIConversationTitle(uiConversationTitle);

        conversationLayout.setVisibility(View.VISIBLE);

        // 打开会话
        conversationListFragment.openConversation(conversationModel);
    }

    /**
     * 依次播放队列中的奖励次数动画
     */
    private void playNextBonusAnimation() {
        // flagEight allows only one bonus animation at a time. A call made while one is playing
        // returns at once, and onAnimationEnd clears the flag and calls this again to take the
        // next entry.
        if (flagEight) {
            return;
        }
        String timesNum = bonusTimesQueue.poll();
        // A null or empty entry ends the chain and clears the queue, so any entries still behind
        // it are dropped too.
        if (TextUtils.isEmpty(timesNum)) {
            bonusTimesQueue.clear();
            return;
        } else {
            flagEight = true;
        }
        // The background resource id is looked up from the name prefix and timesNum.
        int resId = Utils.getFiledDrawable("ic_icon_bonus_times_", timesNum);
        // 放置背景
        bonusTimesNumImage.setBackgroundResource(resId);

        // 奖励次数动画
        Animation animation = flowerAnimationSetOne.getAnimations().get(flowerAnimationSetOne.getAnimations().size() - 1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 背景动画循环播放
                Animation bgAnimation = flowerAnimationSetTwo.getAnimations().get(0);
                // The background loops forever and stops only when onAnimationEnd clears it.
                bgAnimation.setRepeatCount(Animation.INFINITE);
                bonusTimesNumBg.setVisibility(View.VISIBLE);
                bonusTimesNumBg.startAnimation(flowerAnimationSetTwo);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bonusTimesNumImage.clearAnimation();
                bonusTimesNumBg.clearAnimation();
                bonusTimesNumImage.setVisibility(View.GONE);
                bonusTimesNumBg.setVisibility(View.GONE);
                bonusAnimationLayout.setVisibility(View.GONE);
                flagEight = false;
                playNextBonusAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bonusAnimationLayout.setVisibility(View.VISIBLE);
        bonusTimesNumImage.setVisibility(View.VISIBLE);
        bonusTimesNumImage.startAnimation(flowerAnimationSetOne);
    }

    /**
     * 开始播放时间倒计时
     */
    private void startBonusTimer() {
        // Any running countdown is cancelled first, so a restart never leaves two timers lowering
        // effectDelayMillis.
        cancelCountdown();
        // The countdown is 5000 ms and drops by 10 ms every 10 ms tick, so it hides after about
        // 500 ticks, or roughly 5 seconds.
        effectDelayMillis = 5000;
        countdownTimer2 = new Timer();
        bonusTimesCountText.setText(TimeFormatter.format(effectDelayMillis, 0, "."));

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the counter and views change only inside
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        effectDelayMillis -= 10;
                        bonusTimesCountText.setText(TimeFormatter.format(effectDelayMillis, 0, "."));
                        if (effectDelayMillis <= 0) {
                            bonusTimeRipple.setVisibility(View.GONE);
                            bonusTimesCountLayout.setVisibility(View.GONE);
                            cancelCountdown();
                        }
                    }
                });
            }

        };
        // 每10ms刷新一次
        countdownTimer2.schedule(timerTask, 10, 10);
    }

    @Override
    public boolean onPreviewTouch(MotionEvent event) {
        // Every preview touch sends a flower, and the touch is reported as not handled.
        sendFlower();
        return false;
    }

    @Override
    public boolean onOffsetChanged(float scrollPercent) {
        return false;
    }

    /**
     * JELLY_BEAN_MR2 is API level 18.
     */
    protected static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    protected Bitmap decodeRawBitmap(Resources res, int resId) {
        TypedValue value = new TypedValue();
        // openRawResource fills value with the density of the resource variant that was picked;
        // using it as inTargetDensity makes the target match the source, so the bitmap is decoded
        // at its stored pixel size with no density scaling.
        res.openRawResource(resId, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(res, resId, opts);
    }

}
