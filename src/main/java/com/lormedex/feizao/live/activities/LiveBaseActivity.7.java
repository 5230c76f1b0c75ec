package com.lormedex.feizao.live.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.content.MutableContextWrapper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.R;
import com.lormedex.feizao.adapters.ModeratorGuardAdapter;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.common.Constants;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.danmu.DanmuBase;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.library.util.Logger;
import com.lormedex.feizao.library.util.TimeFormatter;
import com.lormedex.feizao.live.api.AnchorRepository;
import com.lormedex.feizao.live.model.LiveHotRank;
import com.lormedex.feizao.live.model.LiveRoomActivityBean;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.model.http.LiveAnchorGuard;
import com.lormedex.feizao.live.presenter.room.LiveRoomListener;
import com.lormedex.feizao.live.ui.CameraPreviewRelativeView;
import com.lormedex.feizao.live.ui.GiftEffectAnimHelper;
import com.lormedex.feizao.live.ui.GiftPanelView;
import com.lormedex.feizao.live.ui.HotRankPopup;
import com.lormedex.feizao.live.ui.LiveActivityLayout;
import com.lormedex.feizao.live.ui.LiveChatFragment;
import com.lormedex.feizao.live.ui.LiveFansEmblemView;
import com.lormedex.feizao.model.GiftEffectViewData;
import com.lormedex.feizao.model.GiftEffectViewHolder;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;
import com.lormedex.feizao.ui.HorizontalListView;
import com.lormedex.feizao.ui.MyWebView;
import com.lormedex.feizao.websocket.callback.WebSocketListener;
import com.lonzh.lib.network.ApiHelper;
import com.lonzh.lib.network.ApiObserver;
import com.lonzh.lib.network.JSONParser;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.rong.imkit.RongIM;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.json.JSONObject;
import tv.guojiang.core.util.JsonUtil;
import tv.guojiang.core.util.ToastUtil;

@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity implements View.OnClickListener, LiveRoomListener, CameraPreviewRelativeView.CameraPreviewListener, LiveFansEmblemView.EmblemListener, WebSocketListener {


    public static final int MSG_GAME_OPEN = 0x1105;
    protected static final int MAX_RETRY_COUNT2 = 3;
    protected static final int ACTIVITY_REQUEST_CODE = 0x210;

    //装extra参数，用于网络请求参数 k:v形式
    protected Map<String, String> roomParams;
    // 主播信息
    protected LiveRoomInfoBean roomInfo;

    // 视频容器
    protected CameraPreviewRelativeView cameraPreview;


    protected DanmuBase.DanmuView danmuView;


    protected TextView titleText;


    protected ConcurrentLinkedQueue<JSONObject> pendingJsonQueue;



    protected LiveChatFragment chatFragment;

    protected Animation dialogOutAnim;
    protected Animation dialogInAnim;
    protected Animation slideAnim;

    protected Button actionButton;


    // 主播头像与昵称信息相关
    private ImageView anchorAvatar, anchorPhotoVImage;

    private TextView anchorNameView, anchorUidView, anchorEarnCoinView, currentDateView;
    private int audienceCount;
    // 热度排名
    protected TextView countText;
    private long anchorEarnCoin;



    private GiftPanelView giftPanel;
    protected LiveActivityLayout activityLayout;
    protected String anchorPrivate;

    // 充值页加载完成
    private boolean keyboardVisible;

    public static class Placeholder {


    }

    public static class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener {
        private WeakReference<LiveBaseActivity> activityRef;

        public UnreadCountListener(LiveBaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onMessageIncreased(int count) {
            // Read through a weak reference so this listener does not keep a finished activity
            // reachable.
            LiveBaseActivity activity = activityRef.get();
            if (activity != null) {
                Logger.d("LiveBaseActivity", "OnReceiveUnreadCountChangedListener onMessageIncreased: " + count);
                activity.unreadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                // Counts above 99 are capped at the text "99".
                activity.unreadCountView.setText(count > 99 ? "99" : count + "");
            }

        }
    }

    class ChatMessageClickListener implements LiveChatFragment.ChatClickListener {
        @Override
        public void onClick(String rawHtml, String uid) {
            try {
                // 1:普通用户 2:主播 3:管理员
                String identity;
                // The moderator check runs first, so a moderator who is also an admin is reported
                // as "2".
                if (uid.equals(roomInfo.moderator.id)) {
                    identity = "2";
                } else if (adminUids.contains(uid)) {
                    identity = "3";
                } else {
                    identity = "1";
                }
                if (TextUtils.isEmpty(rawHtml)) {
                    createPersonalCardDialog(null, identity, uid);
                } else {
                    // Html.fromHtml strips the markup and passes plain text to the card.
                    createPersonalCardDialog(Html.fromHtml(rawHtml).toString(), identity, uid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private class BarrageSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (barrageToggleIcon.isSelected()) {
                    barrageToggleIcon.setSelected(false);
                }
                // 点击打开弹幕模式
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickOpenBarrage");
            } else {
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickCloseBarrage");
            }
            // The hint follows the toggle only in input mode "0". Other modes keep their own hint.
            if ("0".equals(chatInputHelper.getInputMode())) {
                if (isChecked)
                    chatInput.setHint(R.string.live_input_danmu_tip);
                else
                    chatInput.setHint(R.string.click_to_chat_with_player);
            }
        }
    }

    private class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The tag must hold a JSONObject. Any other tag throws and the click is ignored.
                JSONObject jsonObject = (JSONObject) v.getTag();
                onBarrageClick(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DanmuModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            chatInputHelper.setInputMode("0");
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
        public void onClick(final View v) {
            // The 100 ms delay below lets the keyboard start hiding before the chat panel animates
            // out.
            inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);
            // 延迟隐藏输入框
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

    private MyWebView rechargeWebView;
    private MyWebView luckyBoxWebView;
    private ImageView guardArrow;
    private ImageView guardEmptyView;
    private HorizontalListView guardListView;
    private ModeratorGuardAdapter guardAdapter;
    private ImageView badgeImage;

    /**
     * The first call with a non-empty URL builds the recharge view, and each later call flushes
     * the queue. While the page is still loading, queued items stay in pendingJsonQueue and
     * onPageFinished drains them. An empty URL on the first call creates nothing, so the next call
     * tries again.
     */
    private void loadRechargeWebPage(final String rechargeUrl) {
        if (rechargeWebView == null) {

            try {
                if (!TextUtils.isEmpty(rechargeUrl)) {
                    ApiHelper.getInstance().syncCookiesToWebView();
                    MutableContextWrapper mContext = new MutableContextWrapper(this);
                    rechargeWebView = new MyWebView(mContext);
                    cameraPreview.addView(rechargeWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    rechargeWebView.initSettings();
                    rechargeWebView.addJavascriptInterface(new WebViewJsBridge(false), "recharge");
                    rechargeWebView.setBackgroundColor(0);
                    // The URL loads only after the view's first layout pass. The listener removes
                    // itself first, so the page is requested exactly once.
                    rechargeWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            rechargeWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            rechargeWebView.loadUrl(rechargeUrl);

                        }
                    });
                    rechargeWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Logger.d(TAG, "onReceivedError");
                            // After a load error the view stays hidden and its queue is not
                            // drained here.
                            rechargeWebView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            Logger.d(TAG, "onPageFinished");
                            // This flag means "page loaded". From now on later calls push items
                            // straight to the page instead of waiting.
                            keyboardVisible = true;
                            // The view is shown only when there is something to play, so an empty
                            // queue leaves it invisible over the camera preview.
                            if (!pendingJsonQueue.isEmpty() && rechargeWebView != null) {

                                rechargeWebView.setVisibility(View.VISIBLE);
                            }
                            // One JS call per queued item, in arrival order. poll() removes each
                            // item, so none is replayed.
                            while (!pendingJsonQueue.isEmpty() && rechargeWebView != null) {
                                rechargeWebView.loadUrl("javascript:showWebviewAnimation(" + toJsStringLiteral(pendingJsonQueue.poll()) + ")");
                            }
                        }
                    });

                    rechargeWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                            com.d.a.j.c(consoleMessage.message(), new Object[0]);
                            return super.onConsoleMessage(consoleMessage);
                        }
                    });
                    // Hidden until the page has loaded and there is queued content.
                    rechargeWebView.setVisibility(View.INVISIBLE);
                    if (luckyBoxWebView != null) {
                        // addView put the recharge view on top, so the lucky box view is raised
                        // back above it.
                        luckyBoxWebView.bringToFront();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Before the page has loaded, the new item simply waits in the queue for
            // onPageFinished.
            if (keyboardVisible) {

                rechargeWebView.setVisibility(View.VISIBLE);
                while (!pendingJsonQueue.isEmpty()) {
                    rechargeWebView.loadUrl("javascript:showWebviewAnimation(" + toJsStringLiteral(pendingJsonQueue.poll()) + ")");
                }
            }
        }

    }

    /**
     * Returns a double-quoted JavaScript string literal that can sit inside a javascript: URL.
     * JSONObject.quote escapes quotes, backslashes and control characters. A null value becomes
     * the text "null", not a JS null.
     */
    private static String toJsStringLiteral(Object value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }


    private void scheduleMessages() {
        try {
            // Each key is a delay in seconds and each value is the message payload. For example,
            // key "30" posts its value 30000 ms from now.
            Map<String, String> map = JSONParser.parseOne(JsonUtil.getInstance().toJson(roomInfo.messages));
            for (Map.Entry<String, String> entry: map.entrySet()) {
                // A key that is not a number throws here. Entries already posted stay scheduled,
                // and the remaining ones are skipped.
                int time = Integer.parseInt(entry.getKey());
                Message message = new Message();
                message.what = 0x1109;
                message.obj = entry.getValue();
                sendMsg(message, time * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected AnchorRepository hotRankApi;

    private void loadGuardList() {
        // The moderator id is read when the chain is subscribed, not when it is built. A missing
        // roomInfo becomes a stream error instead of a throw here.
        Observable.fromCallable(() -> roomInfo.moderator.id)
                .j(hotRankApi::subsGuardList)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<List<LiveAnchorGuard>>() {
                    @Override
                    public void onSuccess(List<LiveAnchorGuard> liveAnchorGuards) {
                        refreshGuards(liveAnchorGuards);
                    }
                });
    }

    /**
     * 热度排名数据返回更新
     */
    protected void updateHotRank(LiveHotRank rankBean) {
        if (roomInfo != null) {
            // A rank of "-1" means not ranked. Only the flag is cleared, and the last shown rank
            // text stays as it was.
            if ("-1".equals(rankBean.rank)) {
                roomInfo.isHot = false;
            } else {
                roomInfo.isHot = true;
                countText.setText(rankBean.rank);
                // A popup failure is swallowed so that the flag and count text above remain
                // updated.
                try {
                    hotRankPopup.updateRank(rankBean, roomParams.get("rid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected HotRankPopup hotRankPopup;

    private void refreshGuards(List<LiveAnchorGuard> guardList) {
        // A null list leaves the current guards untouched. An empty list gives width 0, hides the
        // arrow and shows the empty image.
        if (guardList != null) {
            guardAdapter.clearData();
            ViewGroup.LayoutParams params = guardListView.getLayoutParams();
            // Each guard avatar takes 44dp. For example, 3 guards give a 132dp-wide list,
            // converted to px.
            params.width = Utils.dip2px(mActivity, 44) * guardList.size();
            guardListView.setLayoutParams(params);
            guardArrow.setVisibility(guardList.size() > 0 ? View.VISIBLE : View.GONE);
            guardEmptyView.setVisibility(guardList.size() > 0 ? View.GONE : View.VISIBLE);
            guardAdapter.addData(guardList);
        }
    }


    /**
     * 更新活动tip
     */
    private void showActivityProgress(OnSendGifBean data) {
        // A total of 0 means no activity data, and the activity bar is left unchanged.
        if (data.activityTotalGiftNum != 0) {
            // Type 4 reports its own current count and target. Every other type uses the total
            // gift count with target -1.
            boolean beauty = data.activityType == 4;
            LiveRoomActivityBean activityBean = new LiveRoomActivityBean();
            activityBean.activityId = data.activityId;
            activityBean.activityPropertyCount = beauty ? data.stBoCurNum : data.activityTotalGiftNum ;
            activityBean.targetNum = beauty ? data.stBoCurTarNum : -1;
            activityBean.pairInfos = data.pairInfos;

            activityLayout.updateActivity(activityBean);
        }
    }

    //初始化主播头像名称等信息
    private void bindAnchorInfo() {
        Logger.log(TAG, "initRoomAnchorInfo ---moderator id : " + roomInfo.moderator.id, true);
        // 主播头像
        ImageLoader.getInstance().loadImage(mActivity, anchorAvatar, roomInfo.moderator.headPic);
        // 主播获得的总香豆数
        anchorEarnCoin = roomInfo.moderator.earnCoin;
        anchorEarnCoinView.setText("" + roomInfo.moderator.earnCoin);
        anchorPhotoVImage.setVisibility(Constants.VERIFIED.equals(roomInfo.moderator.verified) ? View.VISIBLE : View.GONE);
        // 主播昵称
        if (!Utils.isStrEmpty(roomInfo.moderator.trueName)) {
            anchorNameView.setText(roomInfo.moderator.trueName);
        }
        anchorUidView.setText(String.format(getString(R.string.live_current_uid), roomInfo.moderator.id));
        currentDateView.setText(TimeFormatter.format(new Date(), "yyyy.MM.dd"));
        titleText.setText(String.format(mActivity.getResources().getString(R.string.live_audience_num),
                String.valueOf(audienceCount)));
    }

    private void updateGuardTip() {
        if (AppConfig.getInstance().sp_guard_new_tip) {
            badgeImage.setVisibility(View.VISIBLE);
            giftPanel.guardNewTipView.setVisibility(View.VISIBLE);
        } else {
            badgeImage.setVisibility(View.GONE);
            giftPanel.guardNewTipView.setVisibility(View.GONE);
        }
    }

    /**
     * 礼物特效
     *
     * @param data 姓名 头像 礼物 数量
     */
    private void showGiftEffect(OnSendGifBean data) {
        // 在已显示特效中查找相同id的view

        // 需要同时显示的个数
        int count = relativeLayoutList.size();
        // 最小index
        int minIndex = count - 1;
        // 最小index对应的礼物价格
        int minValue = Integer.MAX_VALUE;
        //不是当前用户送的礼物不参与流水显示
        if (currentUserId.equals(data.fromUid) && Utils.getBooleanFlag(data.bonusButtonEnabled) && !bonusTimeRipple.isShown()) {
            bonusTimesCountLayout.setVisibility(View.VISIBLE);
            bonusTimeRipple.setVisibility(View.VISIBLE);
            dismissDialogAndShowChat();
            startBonusTimer();

        }

        for (int i = 0; i < relativeLayoutList.size(); i++) {
            if (relativeLayoutList.get(i).getVisibility() == View.VISIBLE) {
                final GiftEffectViewData effectViewData = giftEffectDataList.get(i);

                // 显示的view中价格最小
                if (effectViewData.giftPrice <= minValue) {
                    minValue = effectViewData.giftPrice;
                    minIndex = i;
                }
                // 在显示的view里找同一人送的同一个礼物
                if (data.fromUid.equals(effectViewData.uid) && data.pId.equals(effectViewData.giftId)) {
                    fillGiftEffectData(data, effectViewData);
                    bindGiftEffect(relativeLayoutList.get(i), effectViewData);
                    return;
                }
            }
        }

        int i = count - 1;
        for (; i >= 0; i--) {
            // 没有显示
            if (relativeLayoutList.get(i).getVisibility() != View.VISIBLE) {
                // 显示第一个空闲一个
                GiftEffectViewData productEffectData = giftEffectDataList.get(i);
                fillGiftEffectData(data, productEffectData);
                bindGiftEffect(relativeLayoutList.get(i), productEffectData);
                return;
            }
        }
        // 如果一直没有找到就显示最便宜的
        GiftEffectViewData productEffectData = giftEffectDataList.get(minIndex);
        if (null != mHandler) {
            // The slot being taken over loses its pending hide message, so the old timer cannot
            // hide the new gift.
            mHandler.removeMessages(productEffectData.msgWhat);
        }
        // Marked invisible so bindGiftEffect runs the full entry path and does not add to the old
        // counts.
        relativeLayoutList.get(minIndex).setVisibility(View.INVISIBLE);
        fillGiftEffectData(data, productEffectData);
        bindGiftEffect(relativeLayoutList.get(minIndex), productEffectData);

    }

    /**
     * A visible slot gets its counts refreshed with a pulse animation. A hidden slot gets a full
     * bind and an entry animation. Both paths restart the 3.5 s hide timer.
     */
    public void bindGiftEffect(final RelativeLayout view, final GiftEffectViewData data) {
        final GiftEffectViewHolder holder = (GiftEffectViewHolder) view.getTag();
        // Recomputed on every bind because giftNum can change between merges.
        data.isActivityFlag = hasGiftNumber(data.giftNum);
        //view已经显示的情况下 数量叠加
        if (view.getVisibility() == View.VISIBLE) {
            int accumulate = data.groupCount;
            holder.tvGiftGroupCount.setText(ToastUtil.getString(R.string.group_gift_num, accumulate));
            holder.tvGroupGiftNum.setVisibility(data.giftNum == 1 ? View.GONE : View.VISIBLE);
            holder.tvGroupGiftNum.setText(ToastUtil.getString(R.string.group_gift_num, data.giftNum));
            holder.ivActivityIcon.setVisibility(data.isActivityFlag ? View.VISIBLE : View.GONE);
            holder.background.setBackgroundResource(GiftEffectAnimHelper.getBackgroundRes(data));
            //设置动画显示
            boolean toShowContinue = data.groupCount > 1 && data.giftNum > 1;
            holder.tvContinue.setVisibility(toShowContinue ? View.VISIBLE : View.GONE);
            // Gifts of 66 or more also play the star highlight.
            boolean toShowStartAnimation = data.giftNum >= 66;

            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator changeSize = GiftEffectAnimHelper.createScaleAnimator(holder.tvGiftGroupCount);
            if (!toShowStartAnimation) {
                animatorSet.play(changeSize);
            } else {
                ObjectAnimator starAnimation = GiftEffectAnimHelper.createStarAnimator(holder.bgHighLight);
                animatorSet.play(changeSize).with(starAnimation);
            }
            animatorSet.start();
            if (toShowStartAnimation) {
                //星星动画
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        holder.starsImg.l();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        holder.starsImg.f();
                        animatorSet.removeAllListeners();
                    }
                });
            }

        } else {
            ImageLoader.getInstance().loadImageWithPlaceholder(mActivity, holder.ivAvatar, data.avatar, R.drawable.bg_user_default, R.drawable.bg_user_default);
            ImageLoader.getInstance().loadImageWithPlaceholder(mActivity, holder.ivGiftIcon, data.giftIcon, R.drawable.bg_user_default, R.drawable.bg_user_default);
            holder.ivAvatar.setTag(R.id.tag_first, data.nickname);
            holder.ivAvatar.setTag(R.id.tag_second, data.uid);
            holder.tvNickname.setText(data.nickname);
            holder.tvGiftName.setText(ToastUtil.getString(R.string.send_gift, data.giftName));
            holder.tvGroupGiftNum.setVisibility(data.giftNum == 1 ? View.GONE : View.VISIBLE);
            holder.tvGroupGiftNum.setText(ToastUtil.getString(R.string.group_gift_num, data.giftNum));
            holder.tvGiftGroupCount.setText(ToastUtil.getString(R.string.group_gift_num, data.groupCount));
            holder.ivActivityIcon.setVisibility(data.isActivityFlag ? View.VISIBLE : View.GONE);
            holder.background.setBackgroundResource(GiftEffectAnimHelper.getBackgroundRes(data));
            int highlightBYT = GiftEffectAnimHelper.getHighlightRes(data);
            // A result of -1 means no highlight, and the previous background is kept.
            if (highlightBYT != -1) {
                holder.bgHighLight.setBackgroundResource(highlightBYT);
            }
            //动画
            ObjectAnimator alphaApear = GiftEffectAnimHelper.createAlphaAnimator(holder.content);
            ObjectAnimator fromTop = GiftEffectAnimHelper.createEnterAnimator(holder.tvNickname);
            ObjectAnimator fromBottom = GiftEffectAnimHelper.createEnterAnimator(holder.tvGiftName);
            ObjectAnimator fromLeft = GiftEffectAnimHelper.createEnterAnimator(holder.ivGiftIcon);
            ObjectAnimator continueFromBack = GiftEffectAnimHelper.createEnterAnimator(holder.tvGiftGroupCount);
            ObjectAnimator fromLeftAvatar = GiftEffectAnimHelper.createEnterAnimator(holder.ivAvatar);
            ObjectAnimator changeSize = GiftEffectAnimHelper.createScaleAnimator(holder.tvGiftGroupCount);
            final AnimatorSet animatorSet = new AnimatorSet();
            boolean toShowContinue = data.groupCount > 1 && data.giftNum > 1;
            holder.tvContinue.setVisibility(toShowContinue ? View.VISIBLE : View.GONE);

            boolean toShowStartAnimation = data.giftNum >= 66;
            if (!toShowStartAnimation) {
                animatorSet.play(changeSize).after(alphaApear).with(fromTop).with(fromBottom).with(fromLeft).with(continueFromBack).with(fromLeftAvatar);
            } else {
                ObjectAnimator starAnimation = GiftEffectAnimHelper.createStarAnimator(holder.bgHighLight);
                animatorSet
                        .play(changeSize).with(starAnimation)
                        .after(alphaApear).with(fromTop)
                        .with(fromBottom).with(fromLeft)
                        .with(continueFromBack).with(fromLeftAvatar);
            }
            animatorSet.start();
            if (toShowStartAnimation) {
                //星星动画
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        holder.starsImg.l();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        holder.starsImg.f();
                        animatorSet.removeAllListeners();
                    }
                });
            }
            // Made visible only after binding, so the visibility check at the top of this method
            // sees a hidden slot as new.
            view.setVisibility(View.VISIBLE);
        }
        // 取消消失延时回调，重新计时
        if (null != mHandler) {
            mHandler.removeMessages(data.msgWhat);
        }
        // The slot hides 3500 ms after its last gift. Each merged gift pushes the hide time back.
        sendEmptyMsgDelayed(data.msgWhat, 3500L);
    }



}
