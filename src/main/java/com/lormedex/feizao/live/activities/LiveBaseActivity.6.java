package com.lormedex.feizao.live.activities;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.airbnb.lottie.LottieAnimationView;
import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.R;
import com.lormedex.feizao.adapters.ModeratorGuardAdapter;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.common.UrlConfig;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.common.stats.EventTracker;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.library.log.Logger;
import com.lormedex.feizao.listener.ViewClickListener;
import com.lormedex.feizao.live.fragment.LiveActivityDialogFragment;
import com.lormedex.feizao.live.model.LiveGiftNum;
import com.lormedex.feizao.live.model.LiveHotRank;
import com.lormedex.feizao.live.model.LiveRoomActivityBean;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnAccountChange;
import com.lormedex.feizao.live.model.OnPlayAnimationBean;
import com.lormedex.feizao.live.model.http.LiveAnchorGuard;
import com.lormedex.feizao.live.model.http.WelfareBox;
import com.lormedex.feizao.live.presenter.LiveRoomMessagePresenter;
import com.lormedex.feizao.live.presenter.listener.LiveRoomListener;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.live.ui.CameraPreviewRelativeView;
import com.lormedex.feizao.live.ui.GiftPanelView;
import com.lormedex.feizao.live.ui.LiveActivityLayout;
import com.lormedex.feizao.live.ui.LiveChatFragment;
import com.lormedex.feizao.live.ui.LiveFansEmblemView;
import com.lormedex.feizao.live.ui.livebox.LiveBoxLayout;
import com.lormedex.feizao.model.GiftEffectViewData;
import com.lormedex.feizao.model.GiftEffectViewHolder;
import com.lormedex.feizao.rongcloud.act.RongCloudConversationFragment;
import com.lormedex.feizao.rongcloud.act.RongCloudLiveConversationListFragment;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;
import com.lormedex.feizao.ui.HorizontalListView;
import com.lormedex.feizao.ui.MyWebView;
import com.lormedex.feizao.ui.ShadowGradientTextView;
import com.lormedex.feizao.websocket.WebSocketClient;
import com.lormedex.feizao.websocket.listener.WebSocketListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lonzh.lib.network.ApiHelper;
import com.lonzh.lib.network.ApiObserver;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;
import tv.guojiang.core.util.NetworkUtil;
import tv.guojiang.core.util.ToastUtil;

/**
 * 普通直播间与类似直播间的基类
 */
@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity implements View.OnClickListener,
        LiveRoomListener, CameraPreviewRelativeView.CameraPreviewListener,
        LiveFansEmblemView.EmblemListener, WebSocketListener {

    protected static final int ACTIVITY_REQUEST_CODE = 528;

    public static final int MSG_GAME_OPEN = 4357;

    protected static final int MAX_RETRY_COUNT2 = 3;

    /**
     * Read once when the class is initialised, so FeizaoApp.appContext must already be set by
     * then.
     */
    public static String defaultShareTitle = FeizaoApp.appContext.getString(R.string.live_share_title);

    /****** layout start *****/
    protected RelativeLayout guardLayout;
    protected ImageView bottomImage;
    protected LiveActivityLayout activityLayout;
    protected LinearLayout bottomLayoutOne;
    protected LinearLayout bottomLayoutTwo;
    protected ToggleButton danmuToggle;
    protected RelativeLayout conversationLayout;
    protected RongCloudLiveConversationListFragment conversationListFragment;
    protected LiveChatFragment chatFragment;
    protected RelativeLayout bottomLayout;
    private LinearLayout bottomPanel;
    private LiveFansEmblemView fansEmblemView;
    private GiftPanelView giftPanel;
    private FrameLayout conversationContainer;
    private FragmentManager fragmentManager;
    private MyWebView luckyBoxWebView;
    private ImageView guardArrow;
    private ImageView guardEmptyView;
    private HorizontalListView guardListView;
    private LiveBoxLayout liveBoxLayout;
    private RelativeLayout welfareBoxView;
    private LiveActivityDialogFragment activityDialog;
    /****** layout end *****/

    /****** data api start *****/
    protected AnchorRepository hotRankApi;
    /****** data api end *****/

    /****** controller start *****/
    protected LiveRoomMessagePresenter chatController;
    /****** controller end *****/

    /****** websocket start *****/
    protected WebSocketClient chatSocket;

    protected WebSocketClient chatSocket2;

    private Timer scheduleTimer;
    /****** websocket end *****/

    /****** anim start *****/
    protected Animation dialogOutAnim;
    protected Animation fadeAnimation;
    protected Animation slideInAnimation;
    /****** anim end *****/

    /****** data start *****/
    protected int screenOrientation;//屏幕朝向
    protected LiveRoomInfoBean roomInfo;//房间详情信息

    protected String shareContent;
    protected String shareTitle;
    protected String sharePic;
    protected String shareUrl;
    protected String anchorId;//主播的Id
    protected ChatMessageClickListener chatClickListener;//聊天信息点击事件（头像和昵称）
    protected Map<String, String> roomParams;
    protected List<RelativeLayout> relativeLayoutList;
    private List<GiftEffectViewData> giftEffectDataList;
    protected InputMethodManager inputMethodManager;
    protected List<String> adminUids;//房间管理员id的集合
    protected AlertDialog dialog;//对话框
    private int audienceCount;//人数
    private ViewClickListener buyPropClickListener;
    /****** data end *****/

    /******* flags start ****/
    private boolean chatSocketStopped;
    private boolean chatSocket2Stopped;
    private boolean keyboardShown;
    /******* flags end ****/

    public static class Placeholder {

    }

    /**
     * Runs only after giftPanel has been set.
     */
    public void updateAccountBalance(OnAccountChange msg) {
        com.d.a.j.e("onAccountChange");
        if (msg.uid != null) {
            // Only the current user's balance is updated. A null uid, or another user's uid, is
            // ignored.
            if (msg.uid.equals(UserInfoConfig.getInstance().id)) {
                // 只更新自身的金币数
                UserInfoConfig.getInstance().updateCoin(msg.coin);
                giftPanel.setBalance(msg.coin);
            }
        }
    }

    /**
     * 更新余额。
     */
    public void updateBalance(String coin) {
        // 用户自身的总金币数
        UserInfoConfig.getInstance().updateCoin(coin);
        giftPanel.setBalance(coin);
    }

    private void hideInputPanels() {
        bottomPanel.setVisibility(View.GONE);
        fansEmblemView.setVisibility(View.GONE);
        // 键盘没有收起时，同时收起键盘
        if (keyboardShown) {
            // The keyboard is hidden only while keyboardShown is true. The window token comes from
            // the decor view.
            inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);
        }

    }

    private void showConversationList() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (null == conversationListFragment) {
            conversationListFragment = new RongCloudLiveConversationListFragment();
            conversationListFragment.setmViewOnClickListener(buyPropClickListener);
            conversationListFragment.setEmotionBroadListener(new RongCloudConversationFragment.EmotionBroadListener() {
                @Override
                public void onBoardExpanded(int i) {
                    Logger.d(TAG, "onBoardExpanded i:" + i);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) conversationContainer.getLayoutParams();
                    // Each expansion adds i pixels on top of the current height. Heights keep
                    // growing until onBoardCollapsed resets them.
                    layoutParams.height += i;
                    conversationContainer.setLayoutParams(layoutParams);
                }

                @Override
                public void onBoardCollapsed() {
                    Logger.d(TAG, "onBoardCollapsed");
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) conversationContainer.getLayoutParams();
                    // Collapsing restores a fixed height: 213 dp when screenOrientation is 0,
                    // otherwise the dimension resource.
                    if (screenOrientation == 0) {
                        layoutParams.height = Utils.dip2px(mActivity, 213);
                    } else {
                        layoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.live_conversation_layout_heigth);
                    }
                    conversationContainer.setLayoutParams(layoutParams);
                }
            });
            if (conversationListFragment.isAdded()) {
                // Allowing state loss keeps this from throwing when it runs after the activity has
                // saved its state.
                transaction.show(conversationListFragment).commitAllowingStateLoss();
            } else {
                transaction.add(R.id.live_conversation_main, conversationListFragment).commitAllowingStateLoss();
            }
        }
    }

    //绑定提醒模块的数据
    private void bindGiftEffectView(View itemView) {
        GiftEffectViewHolder holder = new GiftEffectViewHolder();
        holder.tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
        holder.tvGiftName = (TextView) itemView.findViewById(R.id.tv_gift_name);
        holder.tvGroupGiftNum = (TextView) itemView.findViewById(R.id.tv_group_gift_num);
        holder.tvGiftGroupCount = (ShadowGradientTextView) itemView.findViewById(R.id.tv_gift_group_count);
        holder.ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickHeadInGift");
                // The avatar view's tag_first and tag_second must hold the nickname and uid as
                // Strings when the gift item is bound.
                String nickname = (String) v.getTag(R.id.tag_first);
                String uid = (String) v.getTag(R.id.tag_second);
                chatClickListener.onClick(nickname, uid);
            }
        });
        holder.ivGiftIcon = (ImageView) itemView.findViewById(R.id.iv_gift_icon);
        holder.background = itemView.findViewById(R.id.rl_bg_gift);
        holder.tvContinue = itemView.findViewById(R.id.tv_continue);
        holder.bgHighLight = itemView.findViewById(R.id.bg_high_light);
        holder.starsImg = (LottieAnimationView) itemView.findViewById(R.id.iv_stars);
        holder.ivActivityIcon = itemView.findViewById(R.id.iv_activity_icon);
        holder.content = itemView;
        // Later bindings get the holder back from the item view's tag instead of calling
        // findViewById again.
        itemView.setTag(holder);
    }

    private void initGiftEffectData() {
        //存入一个数据结构包裹类  设置唯一标识性
        for (int i = 0; i < relativeLayoutList.size(); i++) {
            // Each gift effect slot gets a consecutive id starting at 4353. With three layouts the
            // ids are 4353, 4354 and 4355. The list is appended to and not cleared, so calling
            // this twice adds a second set with the same ids.
            GiftEffectViewData data = new GiftEffectViewData(i + 4353);
            giftEffectDataList.add(data);
        }
    }

    private void hideView(View itemView) {
        itemView.clearAnimation();
        itemView.setVisibility(View.INVISIBLE);
    }

    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Removes every fragment in the support manager in one transaction. It commits allowing state
     * loss, so it also works after onSaveInstanceState, but that state is not kept.
     */
    private void removeAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            transaction.remove(fragments.get(i));
        }
        transaction.commitAllowingStateLoss();
    }

    protected void startWebSocket() {
        Logger.log(TAG, "startWebSocket ---------- ", true);
        chatSocketStopped = false;
        chatSocket2Stopped = false;
        // 启动websocket
        chatSocket.connect(buildChatUrl());
        chatSocket2.connect(buildFlowerUrl());
        // One timer serves both sockets. It is created only when none exists, so calling
        // startWebSocket again does not stack a second keep-alive task. stopWebSocket sets the
        // field back to null.
        if (scheduleTimer == null) {
            scheduleTimer = new Timer();
            // Runs on the Timer's own background thread, not the UI thread. Both sockets get
            // keepAlive every 3 * 60000 = 180000 ms (3 minutes), and the first call also comes
            // only after 3 minutes.
            scheduleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    chatSocket.keepAlive();
                    chatSocket2.keepAlive();
                }
            }, 3 * 60000, 3 * 60000);
        }

    }

    protected void stopWebSocket() {
        Logger.log(TAG, "stopWebSocket ---------- ", true);
        chatSocketStopped = true;
        chatSocket2Stopped = true;
        // 关闭websocket
        chatSocket.disconnect();

        chatSocket2.disconnect();

        if (scheduleTimer != null) {
            scheduleTimer.cancel();
            // 已取消的Timer不能再用，重新启动时需新建
            scheduleTimer = null;
        }

    }

    public void initRoomData() {
        if (roomInfo == null) {
            return;
        }

        updateExtraGiftNumbers(roomInfo.giftSendItem);

        Logger.d(TAG, "initRoomData ------- " + roomInfo.toString());

        adminUids = roomInfo.adminUids;

        // Adds to the current count rather than replacing it. Each call of initRoomData adds
        // onlineNum again.
        audienceCount += roomInfo.onlineNum;


        this.bindAnchorInfo();
        this.loadGuardList();

        // The sockets must be connecting before the gift panel receives chatSocket on the next
        // lines.
        this.startWebSocket();

        giftPanel.setRoomInfo(roomInfo, null, chatSocket);
        giftPanel.init();


        // 初始化分享信息
        this.initShareInfo();

        this.scheduleMessages();

        // anchorId is assigned here, and the fans medal load and the box layout below both read
        // it. Keep these calls after this line.
        this.anchorId = roomInfo.moderator.id;
        this.chatController.loadFansMedals(anchorId);
        this.chatController.loadBroadcastCard();
        this.chatController.loadRoomExtraInfo(roomInfo.id);
        // PK config is loaded only when Utils.strBool reports the anchor_private room parameter as
        // false.
        if (!Utils.strBool(roomParams.get("anchor_private"))) {
            chatController.loadPKConfig(roomInfo.id);
        }
        liveBoxLayout.setAnchorAndRoomId(anchorId, roomInfo.id);
        liveBoxLayout.setOnGetBoxPackageGiftListener(() -> giftPanel.refreshPackageGifts());
        this.initActivityEntries();
    }

    /**
     * 显示领奖图标
     */
    public void showWelfareBox(final WelfareBox welfareBox) {
        // A null box or show == false leaves the icon exactly as it was, including any earlier
        // click listener.
        if (welfareBox != null && welfareBox.show) {
            welfareBoxView.setOnClickListener(v -> {
                if (!NetworkUtil.isNetworkAvailable(ToastUtil.getContext())) {
                    ToastUtil.showToast(R.string.net_err_not_force);
                } else {
                    EventTracker.getInstance().onEvent("ClickBroadcastRoom_LuckyTreasureBoxButton");
                    openWebUrl(UrlConfig.buildUrl(welfareBox.url));
                }

            });

            if (UserInfoConfig.getInstance().isShowWelfareBoxAnim) {
                welfareBoxView.setVisibility(View.VISIBLE);
            } else {
                // timeWait is in seconds. For example, 5 becomes 5000 ms.
                int delayTime = welfareBox.timeWait * 1000;
                // The flag is set only inside this delayed task. If it never runs, the next call
                // waits and animates again. Once it is set, later calls show the icon at once
                // without the animation.
                mHandler.postDelayed(() -> {
                    UserInfoConfig.getInstance().updateIsShowWelfareBoxAnim(true);
                    OnPlayAnimationBean onPlayAnimationBean = new OnPlayAnimationBean();
                    onPlayAnimationBean.androidEffect = welfareBox.androidEffect1;
                    onPlayAnimationBean.isWelfareBox = true;
                    onPlayAnimation(onPlayAnimationBean);
                }, delayTime);
            }
        }
    }

    private boolean hasGiftNumber(int g) {
        if (roomInfo == null || roomInfo.giftSendItem == null) {
            return false;
        }
        // Returns true on the first entry whose num equals g. For example, num "99" matches g =
        // 99.
        for (LiveGiftNum giftNum : roomInfo.giftSendItem) {
            try {
                String targetName = giftNum.targetPid;
                // Entries with no target, or with target "0", never count as a match.
                if (targetName == null || targetName.equals("0")) {
                    continue;
                }
                // A num that is not an integer throws here. The catch below swallows it and the
                // loop moves on to the next entry.
                int gn = Integer.parseInt(giftNum.num);
                if (gn == g) {
                    return true;
                }
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    public void loadHotRank() {
        // roomInfo must be set before this is called. The subscription is disposed on ON_DESTROY,
        // so updateHotRank is not reached after the activity is destroyed.
        this.hotRankApi.getHotRank(roomInfo.moderator.id)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<LiveHotRank>() {
                    @Override
                    public void onNext(LiveHotRank liveHotRank) {
                        updateHotRank(liveHotRank);
                    }
                });
    }

    private void initShareInfo() {
        // The room's own share fields are used only when its shareTitle is non-empty. Otherwise
        // the title is the default, the content names the anchor, and the URL is the share base
        // plus the anchor id.
        if (!TextUtils.isEmpty(roomInfo.shareTitle)) {
            shareTitle = roomInfo.shareTitle;
            shareContent = roomInfo.shareContent;
            shareUrl = roomInfo.shareUrl;
            sharePic = roomInfo.sharePic;
        } else {
            shareTitle = defaultShareTitle;
            shareContent = getString(R.string.live_share_content, roomInfo.moderator.trueName);
            sharePic = roomInfo.sharePic;
            shareUrl = UrlConfig.buildUrl(UrlConfig.SHARE_ROOM_URL) + roomInfo.moderator.id;
        }
    }

    /**
     * 初始化活动入口
     */
    private void initActivityEntries() {
        // In private rooms the activity layout's visibility is left untouched.
        if (!Utils.strBool(roomParams.get("anchor_private"))) {
            List<LiveRoomActivityBean> activitys = roomInfo.activityLists;
            if (activitys != null && activitys.size() != 0) {

                activityLayout.setVisibility(View.VISIBLE);
                activityLayout.setData(activitys);
                activityLayout.setOnItemClickListener(bean -> {
                    // Items without a jump key are ignored, and fast repeated taps are too, so the
                    // dialog is not shown twice.
                    if (TextUtils.isEmpty(bean.logoJumpKey) || Utils.isFastDoubleClick()) return;
                    // The second argument is true only when this activity is a
                    // LiveCameraStreamActivity.
                    activityDialog = LiveActivityDialogFragment.newInstance(bean.logoJumpUrl, this instanceof LiveCameraStreamActivity);
                    activityDialog.show(getSupportFragmentManager(), "LiveActivityDialogFragment");
                });
            } else {
                activityLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initGuardViews() {
        guardLayout = (RelativeLayout) findViewById(R.id.guard_layout);
        guardArrow = (ImageView) findViewById(R.id.guard_arrow);
        guardEmptyView = (ImageView) findViewById(R.id.guard_logo);
        guardListView = (HorizontalListView) findViewById(R.id.guard_listview);
        bottomImage = (ImageView) findViewById(R.id.private_user_logo);
        guardAdapter = new ModeratorGuardAdapter(mActivity);
        if (AppConfig.getInstance().showGuard) {
            guardLayout.setVisibility(View.VISIBLE);
            guardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes straight into guardAdapter, so the list must use this
                    // adapter.
                    LiveAnchorGuard guard = (LiveAnchorGuard) guardAdapter.getItem(position);
                    chatClickListener.onClick(guard.nickname, guard.uid);
                }
            });
            guardListView.setAdapter(guardAdapter);
        } else {
            // INVISIBLE rather than GONE keeps the guard area's space in the layout.
            guardLayout.setVisibility(View.INVISIBLE);
        }
        giftPanel.setShowGuard(AppConfig.getInstance().showGuard);
    }


    private void openWebUrl(String url) {
        // A null or empty URL does nothing.
        if (!TextUtils.isEmpty(url)) {
            // The web view is built once, on first use, with cookies synced before it is created.
            // Later calls only load the new URL into the same view.
            if (luckyBoxWebView == null) {
                ApiHelper.getInstance().syncCookiesToWebView();
                // Wrapping the activity lets the view's base context be swapped later without
                // recreating it.
                MutableContextWrapper wrapper = new MutableContextWrapper(this);
                luckyBoxWebView = new MyWebView(wrapper);
                cameraPreview.addView(luckyBoxWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                luckyBoxWebView.initSettings();
                luckyBoxWebView.addJavascriptInterface(new WebViewJsBridge(true), "recharge");
                luckyBoxWebView.addJavascriptInterface(new AlipayJsBridge(), "gBridge");
                luckyBoxWebView.setBackgroundColor(Color.TRANSPARENT);

                // 布局完成后再加载页面
                luckyBoxWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so the page is loaded once, on the first
                        // layout pass only.
                        luckyBoxWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        luckyBoxWebView.loadUrl(url);
                    }
                });

                luckyBoxWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Logger.d(TAG, "onReceivedError");
                        luckyBoxWebView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        luckyBoxWebView.setVisibility(View.VISIBLE);
                    }
                });
                // Stays invisible while loading. It is shown on onPageFinished and hidden as GONE
                // on a load error.
                luckyBoxWebView.setVisibility(View.INVISIBLE);
            } else {
                luckyBoxWebView.loadUrl(url);
            }
        }
    }


    /**
     * The card type is "2" for the anchor, "3" for a room admin and "1" for everyone else.
     */
    class ChatMessageClickListener implements LiveChatFragment.ChatClickListener {

        @Override
        public void onClick(String nickName, String uid) {
            try {
                String type = "1";
                if (uid.equals(roomInfo.moderator.id)) {
                    type = "2";
                } else if (adminUids.contains(uid)) {
                    type = "3";
                }

                // Nicknames may hold HTML, so it is stripped to plain text. An empty nickname is
                // passed on as null.
                if (TextUtils.isEmpty(nickName)) {
                    createPersonalCardDialog(null, type, uid);
                } else {
                    createPersonalCardDialog(Html.fromHtml(nickName).toString(), type, uid);
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    private class BarrageSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean switchOn) {
            if (switchOn) {
                if (barrageToggleIcon.isSelected()) {
                    barrageToggleIcon.setSelected(false);
                }
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickOpenBarrage");
            } else {
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickCloseBarrage");
            }
            // The hint changes only while the send target is "0". Other targets keep their own
            // hint.
            if ("0".equals(chatInputHelper.getSendTarget())) {
                if (switchOn) {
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
                // The clicked view's tag must be a JSONObject. Any other tag throws, and the catch
                // below swallows it.
                JSONObject chat = (JSONObject) v.getTag();
                onBarrageClick(chat);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private class DanmuModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Switching back to target "0" makes the hint follow the danmu toggle, the same way
            // BarrageSwitchListener does.
            chatInputHelper.setSendTarget("0");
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
            // The panel is animated out and marked closed 100 ms after the keyboard hide request.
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
}
