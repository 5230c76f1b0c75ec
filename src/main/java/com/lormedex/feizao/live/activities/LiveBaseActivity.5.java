package com.lormedex.feizao.live.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.R;
import com.lormedex.feizao.adapters.ModeratorGuardAdapter;
import com.lormedex.feizao.android.util.DialogUtils;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.common.UrlConfig;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.common.analytics.EventTracker;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.danmu.DanmuBase.BroadcastDanmakuChannel;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.library.utils.Logger;
import com.lormedex.feizao.library.utils.TimeFormatter;
import com.lormedex.feizao.live.fragment.GameContentDialogFragment;
import com.lormedex.feizao.live.fragment.GameListDialogFragment;
import com.lormedex.feizao.live.model.LiveBoxBean;
import com.lormedex.feizao.live.model.LiveBroadcastCard;
import com.lormedex.feizao.live.model.LiveGame;
import com.lormedex.feizao.live.model.LiveGiftNum;
import com.lormedex.feizao.live.model.LivePKConfig;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnBroadcastMessageBean;
import com.lormedex.feizao.live.model.OnInvitePK;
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
import com.lormedex.feizao.live.model.http.LiveAnchorGuard;
import com.lormedex.feizao.live.pk.PKIntruder;
import com.lormedex.feizao.live.presenter.LiveRoomMessagePresenter;
import com.lormedex.feizao.live.presenter.contract.LiveRoomListener;
import com.lormedex.feizao.live.ui.CameraPreviewRelativeView;
import com.lormedex.feizao.live.ui.GiftPanelView;
import com.lormedex.feizao.live.ui.LiveChatFragment;
import com.lormedex.feizao.live.ui.LiveFansEmblemView;
import com.lormedex.feizao.live.ui.livebox.LiveBoxLayout;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;
import com.lormedex.feizao.ui.FavorLayout;
import com.lormedex.feizao.ui.HorizontalListView;
import com.lormedex.feizao.websocket.listener.WebSocketListener;
import com.gj.effect.EffectComposition;
import com.gj.effect.EffectLoadCallback;
import com.gj.effect.EffectLoader;
import com.gj.effect.GJEffectView;
import com.lonzh.lib.network.RxLoadTask;
import tv.guojiang.core.util.ToastUtil;
import io.rong.imkit.RongIM;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.json.JSONObject;

@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity
        implements View.OnClickListener, LiveRoomListener, CameraPreviewRelativeView.CameraPreviewListener,
        LiveFansEmblemView.EmblemListener, WebSocketListener {
    protected static final int ACTIVITY_REQUEST_CODE = 528;
    public static final int MSG_ENTER_ROOM = 0x201;
    public static final int MSG_GAME_CLOSE = 0x1214;
    protected static final int MAX_RETRY_COUNT2 = 3;

    /**
     * These are keys into each banner SparseArray, used for the view tags. Key 2 holds the image
     * address.
     */
    protected static int INDEX_SECOND_TAG = 0;
    protected static int INDEX_FIRST_TAG = 1;

    protected BroadcastDanmakuChannel broadcastChannel;
    protected ImageView bottomImage;
    protected LiveChatFragment chatFragment;
    protected Animation dialogInAnim;
    // 观众人数标题
    protected TextView titleText;
    protected RelativeLayout overlayLayout;
    protected LiveRoomMessagePresenter chatController;
    protected String anchorId;
    // 礼物面板信息
    private GiftPanelView giftPanel;
    // 观众人数
    private int audienceCount;
    // 主播收到的金币
    private long anchorEarnCoin;
    // 主播获得金币数量
    private TextView anchorEarnCoinView;
    // 点赞动画
    private FavorLayout favorLayout;
    // 有守护时显示
    private ImageView guardArrow;
    // 无守护时显示
    private ImageView guardEmptyView;
    private HorizontalListView guardListView;
    private ModeratorGuardAdapter guardAdapter;
    // 新手福利
    private LinearLayout beginnerWelfareLayout;
    // 新手福利文本
    private TextView beginnerWelfareText;
    // 用户输入文本框
    private EditText chatInput;
    private RelativeLayout levelUpLayout;
    private GJEffectView giftEffectView;
    private Dialog insufficientBalanceDialog;
    private LiveBoxLayout liveBoxLayout;
    private TextView boxTextOne;
    // 广播卡价格
    private int boxCount;
    private RelativeLayout welfareBoxView;
    protected LiveRoomInfoBean roomInfo;
    protected String currentUserId;
    protected int screenOrientation;

    protected ConcurrentLinkedQueue<JSONObject> pendingJsonQueue;
    private boolean effectPlaying;
    protected BlockingQueue<OnSendGifBean> giftQueue;
    protected List<RelativeLayout> relativeLayoutList;
    protected BlockingQueue<String> bonusTimesQueue;

    // 坐骑动画队列
    private BlockingQueue<Map<String, String>> mountQueue;
    private int mountQueueState;

    // 等级上升动画队列
    private BlockingQueue<JSONObject> guardQueue;

    protected ArrayList<SparseArray<String>> bannerInfos;

    public static class Placeholder {
    }

    public static class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener {
        /**
         * A weak reference lets the activity be collected while the listener is still registered.
         * Callbacks that arrive after collection are ignored.
         */
        private WeakReference<LiveBaseActivity> activityRef;

        public UnreadCountListener(LiveBaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onMessageIncreased(int count) {
            LiveBaseActivity activity = activityRef.get();
            if (activity != null) {
                Logger.d("LiveBaseActivity", "OnReceiveUnreadCountChangedListener onMessageIncreased: " + count);
                activity.unreadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                // The badge shows at most "99". For example, 150 unread shows "99", and 0 hides
                // the badge.
                activity.unreadCountView.setText(count > 99 ? "99" : count + "");
            }
        }
    }

    /**
     * 聊天消息点击
     */
    class ChatMessageClickListener implements LiveChatFragment.ChatClickListener {

        @Override
        public void onClick(String nickname, String uId) {
            try {
                String targetRoleType;
                // Role codes sent to the card dialog are "2" for the moderator, "3" for admins and
                // "1" for everyone else. A nickname may hold HTML and is shown as plain text.
                if (uId.equals(roomInfo.moderator.id)) {
                    targetRoleType = "2";
                } else if (adminUids.contains(uId)) {
                    targetRoleType = "3";
                } else {
                    targetRoleType = "1";
                }
                if (TextUtils.isEmpty(nickname)) {
                    createPersonalCardDialog(null, targetRoleType, uId);
                } else {
                    createPersonalCardDialog(Html.fromHtml(nickname).toString(), targetRoleType, uId);
                }
            } catch (Exception e) {
                com.google.a.a.a.a.a.a_2.b(e);
            }
        }
    }

    private class BarrageSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                // Turning on danmu clears the broadcast toggle, so the two modes are never both
                // selected.
                if (barrageToggleIcon.isSelected()) {
                    barrageToggleIcon.setSelected(false);
                }
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickOpenBarrage");
            } else {
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickCloseBarrage");
            }
            // 当选择聊天发送目标用户或者关注主播时,过滤掉弹幕的切换
            if ("0".equals(chatInputHelper.getSendTarget())) {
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
            // 将广播的身份切换成0
            chatInputHelper.setSendTarget("0");
            broadcastHintIcon.setVisibility(View.GONE);
            if (danmuToggle.isChecked()) {
                chatInput.setHint(R.string.live_input_danmu_tip);
            } else {
                chatInput.setHint(R.string.click_to_chat_with_player);
            }
        }
    }

    /**
     * 键盘隐藏监听事件
     *
     */
    private class KeyboardHideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);
            // The 100 ms delay lets the keyboard start hiding before the conversation panel
            // animates out.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    conversationLayout.startAnimation(dialogOutAnim);
                    conversationLayout.setVisibility(View.INVISIBLE);
                    RongCloudHelper.getInstance().setConversationClosed(true);
                }
            }, 100);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // 4353–4355 hide combo slots 0–2, so relativeLayoutList must hold at least three
            // layouts.
            case 4353:
                // 连击礼物效果隐藏
                hideView(relativeLayoutList.get(0));
                break;
            case 4354:
                hideView(relativeLayoutList.get(1));
                break;
            case 4355:
                hideView(relativeLayoutList.get(2));
                break;
            case 4356:
                // 更新标题观众人数
                titleText.setText(String.format(mActivity.getResources().getString(R.string.live_audience_num), String.valueOf(audienceCount)));
                break;
            case 4627:
            case 4628:
            case 4629:
            case 4357: {
                // 余额不足
                if (insufficientBalanceDialog != null && insufficientBalanceDialog.isShowing()) {
                    break;
                }
                DialogInterface.OnClickListener rechargeListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTracker.getInstance().onEvent("rechargeInNotSufficientFundsBox");
                        String url = UrlConfig.getWebUrl(UrlConfig.URL_RECHARGE + "?via=room");
                        startWebPageForResult(url, true, 513);
                        EventTracker.getInstance().onEvent("ClickRechargeButtonOfInsufficientBalancePanel", roomInfo.id);
                    }
                };
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTracker.getInstance().onEvent("ClickCancelButtonOfInsufficientBalancePanel", roomInfo.id);
                    }
                };
                // -1 marks "no string resource". Then 4629 shows the text carried in msg.obj, and
                // the other codes use fixed resource strings.
                int textId = -1;
                String msgTip = "";
                if (msg.what == 4627) {
                    textId = R.string.live_blance_lack_tip_for_broadcast;
                } else if (msg.what == 4628) {
                    textId = R.string.live_blance_lack_tip_for_danmu;
                } else if (msg.what == 4629) {
                    msgTip = msg.obj.toString();
                } else {
                    // 礼物不足
                    textId = R.string.live_blance_lack_tip_for_gift;
                }
                if (textId != -1) {
                    insufficientBalanceDialog = DialogUtils.showConfirmDialog(mActivity, textId,
                            R.string.recharge, R.string.cancel, rechargeListener, cancelListener);
                } else {
                    insufficientBalanceDialog = DialogUtils.showConfirmDialog(mActivity, msgTip,
                            R.string.recharge, R.string.cancel, rechargeListener, cancelListener);
                }
                break;
            }
            case 4358: {
                OnSendGifBean giftInfo = (OnSendGifBean) msg.obj;
                // 礼物奖励倍数
                try {
                    // Bonus handling runs only for the current user's own gifts. It sits in its
                    // own try so missing bonus data does not stop the effect, combo and earnings
                    // updates below.
                    if (giftInfo.giftBonus.bonus_times != null && giftInfo.giftBonus.bonus_times.length > 0
                            && giftInfo.fromUid.equals(currentUserId)) {
                        for (String string1 : giftInfo.giftBonus.bonus_times) {
                            bonusTimesQueue.offer(string1);
                        }
                        playNextBonusAnimation();
                        giftPanel.coinBalance = giftInfo.leftCoin;
                        UserInfoConfig.getInstance().updateCoin(giftPanel.coinBalance);
                    }
                } catch (Exception e) {
                    com.google.a.a.a.a.a.a_2.b(e);
                }

                // 按播放次数加入动效队列
                if (!TextUtils.isEmpty(giftInfo.androidSvgaEffect) && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Each play of the animation adds its own queue entry and its own 4359. For
                    // example, animationTimes 3 adds the same bean three times. Zero or less adds
                    // nothing, and landscape adds nothing at all.
                    for (int i = 0; i < giftInfo.animationTimes; i++) {
                        giftQueue.offer(giftInfo);
                        sendEmptyMsg(4359);
                    }
                }
                if (giftInfo.combo) {
                    showGiftEffect(giftInfo);
                }

                if (giftInfo.fromUid.equals(currentUserId)) {
                    ToastUtil.showToast("赠送成功");
                    // An empty pkgItemsetId means the gift was paid in coins, so the balance is
                    // taken from leftCoin. Otherwise only the package item count is updated.
                    if (TextUtils.isEmpty(giftInfo.pkgItemsetId)) {
                        giftPanel.coinBalance = giftInfo.leftCoin;
                        UserInfoConfig.getInstance().updateCoin(giftPanel.coinBalance);
                        giftPanel.coinText.setText(giftPanel.coinBalance);
                    } else {
                        giftPanel.updatePackageItemCount("" + giftInfo.num, giftInfo.pkgItemsetId);
                    }
                }

                // 更新收益值
                long updateAnchorCoin = anchorEarnCoin + Integer.parseInt(giftInfo.cost);
                anchorEarnCoin = updateAnchorCoin;
                anchorEarnCoinView.setText(String.valueOf(anchorEarnCoin));
                if (!TextUtils.isEmpty(giftInfo.activityId)) {
                    // 礼物活动进度显示
                    showActivityProgress(giftInfo);
                }
                break;
            }
            case 4359: {
                // Only one gift effect plays at a time. Every path that sets effectPlaying to true
                // must later clear it and send 4359 again, or the rest of giftQueue waits. Surplus
                // 4359 messages are dropped here while an effect runs.
                if (effectPlaying) {
                    break;
                }
                Logger.d(TAG, "showGifEffect...MSG_SHOW_GIF_GIFT_SUCCESS");
                final OnSendGifBean giftInfo = giftQueue.poll();
                if (giftInfo != null) {
                    // PK 礼物只刷新守护列表
                    if (giftInfo.locGift != null && giftInfo.locGift.equals("pk")) {
                        refreshGuards(chatController.getAnchorGuards());
                    } else {
                        effectPlaying = true;
                        AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                showGiftTip(giftInfo);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                overlayLayout.setVisibility(View.GONE);
                                // The flag is cleared before the next effect is requested, so the
                                // 4359 sent here is not turned away by the effectPlaying gate.
                                effectPlaying = false;
                                sendEmptyMsg(4359);
                                giftEffectView.stopEffect();
                                giftEffectView.removeAllViews();
                                giftEffectView.setVisibility(View.GONE);
                                // 拉起新手福利box
                                if (giftInfo.isWelfareBox) {
                                    welfareBoxView.setVisibility(View.VISIBLE);
                                }
                            }
                        };
                        EffectLoader
                                .with(mActivity)
                                .setLoadTask(new RxLoadTask())
                                .load(giftInfo.androidSvgaEffect, new EffectLoadCallback() {

                                    @Override
                                    public void onLoaded(EffectComposition composition) {
                                        Logger.d(TAG, "showGifEffect...loading EffectComposition：" + composition);
                                        // Loading is asynchronous, so orientation is checked again
                                        // here. If the screen turned to landscape during the load,
                                        // the effect is skipped like a failed load.
                                        if (composition != null && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                            giftEffectView.setConfig(composition);
                                            giftEffectView.setVisibility(View.VISIBLE);
                                            giftEffectView.startEffect(adapter);
                                        } else {
                                            // On a failed or skipped load the flag is cleared and
                                            // the next entry is requested, so one bad effect does
                                            // not block the queue.
                                            Logger.d(TAG, "showGifEffect...礼物动效播放失败，播放下一个");
                                            effectPlaying = false;
                                            sendEmptyMsg(4359);
                                        }
                                    }
                                });
                    }

                }
                break;
            }
            case 4360:
                // 展示点赞信息
                favorLayout.addFavor();
                break;
            case 4361: {
                SpannableString string = chatFragment.buildMessage((String) msg.obj);
                chatFragment.addMessage(string);
                break;
            }
            case 4368:
                giftPanel.updateCount(msg.arg1);
                break;
            case 4369: {
                // 添加购买守护人
                LiveAnchorGuard guard = (LiveAnchorGuard) msg.obj;
                long guarderCoin = anchorEarnCoin + Integer.parseInt(guard.cost);
                anchorEarnCoin = guarderCoin;
                anchorEarnCoinView.setText(String.valueOf(anchorEarnCoin));
                List<LiveAnchorGuard> data = guardAdapter.getData();
                // Any existing entry with the same uid and guard type is removed first, so a
                // renewal moves the guard instead of listing it twice. At most one match is
                // removed.
                Iterator<LiveAnchorGuard> iterator = data.iterator();
                while (iterator.hasNext()) {
                    LiveAnchorGuard next = iterator.next();
                    if (next.uid.equals(guard.uid) && next.type.equals(guard.type)) {
                        iterator.remove();
                        break;
                    }
                }
                // 新购买的插入到有顺序该类型守护人之前
                int showIndex = 0;
                // The new guard goes before the first entry of the same timeType. If there is
                // none, showIndex stays 0 and the guard goes to the front.
                for (int i = 0; i < data.size(); i++) {
                    LiveAnchorGuard item = data.get(i);
                    if (item.timeType.equals(guard.timeType)) {
                        showIndex = i;
                        break;
                    }
                }
                data.add(showIndex, guard);

                ViewGroup.LayoutParams params = guardListView.getLayoutParams();
                // The list is sized to 44dp per guard. For example, 5 guards give a width of 220dp
                // before conversion to pixels.
                params.width = Utils.dip2px(mActivity, 44) * data.size();
                guardListView.setLayoutParams(params);

                guardArrow.setVisibility(guardAdapter.getData().size() > 0 ? View.VISIBLE : View.GONE);
                guardEmptyView.setVisibility(guardAdapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
                guardAdapter.notifyDataSetChanged();

                // 如果是判断当前是否是自己买了守护
                if (guard.uid.equals(currentUserId)) {
                    roomInfo.isGuard = true;
                    giftPanel.onGuardPurchased(Integer.valueOf(guard.cost));
                }
                break;
            }
            case 4370: {
                long currentEarnCoin = anchorEarnCoin + (Integer) msg.obj;
                anchorEarnCoin = currentEarnCoin;
                anchorEarnCoinView.setText(String.valueOf(anchorEarnCoin));
                break;
            }
            case 4372:
                // 更新新手福利文本
                long leftm = (long) msg.obj;
                if (leftm <= 60) {
                    beginnerWelfareText.setText(R.string.live_new_user_welfare);
                    beginnerWelfareLayout.setVisibility(View.GONE);
                } else {
                    beginnerWelfareText.setText(TimeFormatter.formatTime(leftm * 1000, 2));
                }
                break;
            case 4384: {
                // Entries are shown only while mountQueueState is 0. A mount effect also plays
                // only when mountId is above 0 and androidMount is not empty.
                if (mountQueueState == 0) {
                    Map<String, String> enterMap = mountQueue.poll();
                    if (enterMap != null) {
                        showUserEntry(enterMap);
                        if (Utils.getInteger(enterMap.get("mountId"), 0) > 0 && !TextUtils.isEmpty(enterMap.get("androidMount"))) {
                            playGiftEffect(enterMap.get("androidMount"));
                        }
                    }
                }
                break;
            }
            case 4385: {
                // Level-up notices play one at a time. The next one is taken from guardQueue only
                // when the previous layout is no longer visible.
                if (levelUpLayout.getVisibility() != View.VISIBLE) {
                    JSONObject object = guardQueue.poll();
                    if (object != null) {
                        showLevelUp(object.optString("nickname"), object.optString("moderatorLevel"), object.optString("moderatorLevelName"));
                    }
                }
                break;
            }
            case 12289:// 获取轮播图成功后进行刷新
                if (bannerInfos.size() > 0) {
                    bottomImage.setVisibility(View.VISIBLE);
                    // Only the last banner is shown. Its keys 0 and 1 go into the view tags, and
                    // key 2 is the image to load.
                    SparseArray<String> url = bannerInfos.get(bannerInfos.size() - 1);
                    bottomImage.setTag(R.id.tag_second, url.get(INDEX_SECOND_TAG));
                    bottomImage.setTag(R.id.tag_first, url.get(INDEX_FIRST_TAG));
                    ImageLoader.getInstance().loadImage(mActivity.getApplicationContext(), bottomImage, url.get(2));
                } else {
                    bottomImage.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    public void setLiveBoxes(List<LiveBoxBean> liveBoxes) {
        liveBoxLayout.addBoxes(liveBoxes);
    }

    public void appendLiveBoxes(List<LiveBoxBean> liveBoxes) {
        liveBoxLayout.addBoxes(liveBoxes);
    }

    public void removeLiveBoxes(List<LiveBoxBean> liveBoxes) {
        liveBoxLayout.removeBoxes(liveBoxes);
    }

    public void updateBroadcastCard(LiveBroadcastCard model) {
        // The price is stored before the count is applied, so a hint that shows the price uses the
        // new value.
        boxCount = model.price;
        updateBroadcastCardCount(model.cardNum);
    }

    /**
     * Text that is not a number, zero or negative counts as 0 cards.
     */
    private int getBroadcastCardCount() {
        int cardNum = 0;
        try {
            cardNum = Integer.parseInt(boxTextOne.getText().toString().trim());
            if (cardNum <= 0) {
                cardNum = 0;
            }
        } catch (NumberFormatException e) {
            // 不理会
        }
        return cardNum;
    }

    public void updateBroadcastCardCount(int leftCards) {
        boxTextOne.setText(leftCards + "");
        // INVISIBLE keeps the badge's space in the layout when there are no cards.
        boxTextOne.setVisibility(leftCards > 0 ? View.VISIBLE : View.INVISIBLE);
        if (barrageToggleIcon.isSelected()) {
            // 切换到广播界面时
            if (leftCards <= 0) {//如果广播卡数量为0,提示广播使用价格
                chatInput.setHint(getString(R.string.chat_tips_without_broadcast_card, boxCount));
            } else {
                chatInput.setHint(R.string.chat_tips_with_broadcast_card);
            }
        }
    }

    public void onBroadcastMessage(OnBroadcastMessageBean message) {
        updateBroadcastCardCount(message.cardNum);
    }

    public void onInvitePK(OnInvitePK pk) {
        pkView.onInvitePK(pk);
    }

    public void onInvitePKIgnored(OnInvitePK pk) {

    }

    public void onRefusePK(OnRefusePK refuse) {
        pkView.onRefusePK(refuse);
    }

    public void onRefusePKIgnored(OnRefusePK refuse) {

    }

    public void onPKStart(OnPKStart start) {
        pkView.onPKStart(start);
    }

    public void onPKResult(OnPKResult result) {
        // A summary goes into chat when this room's anchor wins. The PK view is updated either
        // way.
        if (result.winner.equals(anchorId)) {
            showPKSummary();
        }
        pkView.onPKResult(result);
    }

    public void onPKEnd(OnPKEnd end) {
        // For end type 2 with a known endMid, a summary is written only when the ending side is
        // not this room's anchor.
        if (end.type == 2 && end.endMid != null) {
            if (!end.endMid.equals(anchorId)) {
                showPKSummary();
            }
        }
        pkView.onPKEnd(end);
    }

    private void showPKSummary() {
        if (pkView.getPKSummary() != null) {
            SpannableString string = chatFragment.buildMessage(pkView.getPKSummary());
            chatFragment.addMessage(string);
        }
    }

    public void onPKGift(OnPKGift gift) {
        pkView.onPKGift(gift);
    }

    public void onPKFail(OnPKFail fail) {
        pkView.onPKFail(fail);
    }

    public void onPKClose(OnPKClose close) {
        pkView.onPKClose(close);
    }

    public void onPKPublish(OnPKPublish publish) {
        pkView.onPKPublish(publish);
    }

    public void onPKEvent(PKIntruder pkIntruder) {
        pkView.onPKEvent(pkIntruder);
    }

    public void onPKConfig(LivePKConfig config) {
        // isPk is a Boolean that may be null; null is treated as false.
        if (config.isPk != null && config.isPk) {
            pkView.showPKPanel();
        }
        pkView.setPKConfig(config.isPk != null && config.isPk, anchorId, config);
    }

    public void updatePKList(List<PKIntruder> lists) {
        pkView.setPKList(lists);
    }

    public void updateExtraGiftNumbers(List<LiveGiftNum> gifts) {
        giftPanel.setExtraGiftNumbers(gifts);
    }

    public void onPlayAnimation(OnPlayAnimationBean bean) {
        // The bean carries only the effect and the welfare flag. locGift stays null, so it always
        // takes the playing path, and orientation is checked only when the effect loads.
        OnSendGifBean giftInfo = new OnSendGifBean();
        giftInfo.androidSvgaEffect = bean.androidEffect;
        giftInfo.isWelfareBox = bean.isWelfareBox;
        giftQueue.offer(giftInfo);
        sendEmptyMsg(4359);
    }

    public void showGameEntry(List<LiveGame> games) {
        // A null or empty game list hides the whole game entry.
        if (games == null || games.size() == 0) {
            dialogLayout.setVisibility(View.GONE);
        } else {
            if (!UserInfoConfig.getInstance().isOpenGame) {
                dialogIcon.setVisibility(View.VISIBLE);
            }
            dialogLayout.setVisibility(View.VISIBLE);
            // The click listener is set again on every call, so it always opens the latest list.
            dialogLayout.setOnClickListener(v -> {
                if (!Utils.isFastDoubleClick()) {
                    EventTracker.getInstance().onClickEvent("ClickBroadcastRoom_GameButton");
                    dialogIcon.setVisibility(View.GONE);
                    UserInfoConfig.getInstance().updateIsOpenGame(true);
                    GameListDialogFragment fragment = GameListDialogFragment.newInstance((ArrayList<LiveGame>) games);
                    fragment.show(getSupportFragmentManager(), "GameListDialogFragment");
                    fragment.setItemClickListener(liveGame -> {
                        fragment.dismiss();
                        // The dialog closes before the checks, so a double tap or a game without a
                        // url just dismisses it.
                        if (!Utils.isFastDoubleClick() && liveGame != null && liveGame.url != null) {
                            EventTracker.getInstance().onClickEvent("ClickBroadcastRoom_Game_" + liveGame.type);
                            // widthHeight 0 opens the game full screen. Any other value opens it
                            // in a draggable overlay.
                            if (liveGame.widthHeight == 0.0F) {
                                GameActivity.start(mActivity, liveGame);
                            } else {
                                //可拖动浮层
                                GameContentDialogFragment overlayFragment = GameContentDialogFragment.newInstance(liveGame);
                                overlayFragment.show(getSupportFragmentManager(), "GameContentDialogFragment");
                            }
                        }
                    });
                }
            });
        }
    }
}
