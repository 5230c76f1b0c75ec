/*
 * Runs the shared viewer side of a live room. Room info reaches initRoomData either from the saved
 * state or from connectRoom. initRoomData binds the anchor header, opens the chat and flower
 * sockets, and starts the presenter loads. Socket callbacks then feed chat lines, danmu channels
 * and three single-runner queues, which handleMessage drains on the main thread. giftQueue is
 * gated by effectPlaying, mountQueue by mountQueueState, and levelUpQueue by the visibility of the
 * level-up layout; each playback end posts its code again to pull the next item. Sockets, timers,
 * receivers and the EventBus registration are paired between onCreate/startWebSocket and
 * stopWebSocket/onDestroy, and resetRoom clears per-room state when onNewIntent brings a different
 * rid.
 */
package com.lormedex.feizao.live.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.MutableContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import cn.lormedex.feizao.ui.dialog.UserCardDialog;
import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.ShareDialogActivity;
import com.lormedex.feizao.activities.WebViewActivity;
import com.lormedex.feizao.adapters.ModeratorGuardAdapter;
import com.lormedex.feizao.android.util.DialogUtils;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.common.CommonConstants;
import com.lormedex.feizao.common.Constants;
import com.lormedex.feizao.common.GTValidateRequest;
import com.lormedex.feizao.common.PayConstants;
import com.lormedex.feizao.common.UrlConfig;
import com.lormedex.feizao.common.UrlConstants;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.common.helper.RoomStateHelper;
import com.lormedex.feizao.common.statistics.EventTracker;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.config.AppLocalConfig;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.danmu.DanmuBase;
import com.lormedex.feizao.danmu.DanmuBase.BroadcastDanmakuChannel;
import com.lormedex.feizao.danmu.DanmuBase.DanmakuChannel;
import com.lormedex.feizao.danmu.DanmuBase.DanmakuChannelGroup;
import com.lormedex.feizao.emoji.EmojiHelper;
import com.lormedex.feizao.fansmedal.model.FansMedalBean;
import com.lormedex.feizao.fansmedal.model.FansMedalListBean;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.library.util.Logger;
import com.lormedex.feizao.library.util.StringUtil;
import com.lormedex.feizao.library.util.TimeFormatter;
import com.lormedex.feizao.listener.ViewClickListener;
import com.lormedex.feizao.live.fragment.GameContentDialogFragment;
import com.lormedex.feizao.live.fragment.GameListDialogFragment;
import com.lormedex.feizao.live.fragment.LiveActivityDialogFragment;
import com.lormedex.feizao.live.model.LiveBoxBean;
import com.lormedex.feizao.live.model.LiveBroadcastCard;
import com.lormedex.feizao.live.model.LiveGame;
import com.lormedex.feizao.live.model.LiveGiftNum;
import com.lormedex.feizao.live.model.LiveHotRank;
import com.lormedex.feizao.live.model.LivePKConfig;
import com.lormedex.feizao.live.model.LiveRoomActivityBean;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnAccountChange;
import com.lormedex.feizao.live.model.OnBeFansBean;
import com.lormedex.feizao.live.model.OnBroadcastMessageBean;
import com.lormedex.feizao.live.model.OnInvitePK;
import com.lormedex.feizao.live.model.OnLoginBean;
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
import com.lormedex.feizao.live.model.OnSysMessageBean;
import com.lormedex.feizao.live.model.OnUserShareBean;
import com.lormedex.feizao.live.model.http.LiveAnchorGuard;
import com.lormedex.feizao.live.model.http.WelfareBox;
import com.lormedex.feizao.live.pk.LivePKView;
import com.lormedex.feizao.live.pk.PKIntruder;
import com.lormedex.feizao.live.presenter.LiveRoomMessagePresenter;
import com.lormedex.feizao.live.presenter.listener.LiveRoomListener;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.live.ui.CameraPreviewRelativeView;
import com.lormedex.feizao.live.ui.FansMedalGetDialog;
import com.lormedex.feizao.live.ui.GiftEffectAnimHelper;
import com.lormedex.feizao.live.ui.GiftPanelView;
import com.lormedex.feizao.live.ui.HotRankPopup;
import com.lormedex.feizao.live.ui.LiveActivityLayout;
import com.lormedex.feizao.live.ui.LiveChatFragment;
import com.lormedex.feizao.live.ui.LiveFansEmblemView;
import com.lormedex.feizao.live.ui.ManageDialog;
import com.lormedex.feizao.live.ui.livebox.LiveBoxLayout;
import com.lormedex.feizao.model.GiftEffectViewData;
import com.lormedex.feizao.model.GiftEffectViewHolder;
import com.lormedex.feizao.model.PayResult;
import com.lormedex.feizao.receiver.ConnectionChangeReceiver;
import com.lormedex.feizao.rongcloud.act.RongCloudConversationFragment;
import com.lormedex.feizao.rongcloud.act.RongCloudLiveConversationListFragment;
import com.lormedex.feizao.rongcloud.event.RongCloudEvent;
import com.lormedex.feizao.rongcloud.model.ConversationTypes;
import com.lormedex.feizao.rongcloud.model.RongCloudJumpKeys;
import com.lormedex.feizao.rongcloud.model.RongConversationModel;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;
import com.lormedex.feizao.social.fragment.UserFragment;
import com.lormedex.feizao.ui.FavorLayout;
import com.lormedex.feizao.ui.HorizontalListView;
import com.lormedex.feizao.ui.MyWebView;
import com.lormedex.feizao.ui.RippleBackground;
import com.lormedex.feizao.ui.SwipeBackLayout;
import com.lormedex.feizao.ui.TypeTextView;
import com.lormedex.feizao.user.api.PayApi;
import com.lormedex.feizao.user.model.AlipayData;
import com.lormedex.feizao.user.model.WechatPrepaidData;
import com.lormedex.feizao.voicechat.helper.VoiceChatFreezeHelper;
import com.lormedex.feizao.websocket.WebSocketClient;
import com.lormedex.feizao.websocket.listener.FlowerSocketHandler;
import com.lormedex.feizao.websocket.listener.FlowerSocketListener;
import com.lormedex.feizao.websocket.listener.RoomSocketHandler;
import com.lormedex.feizao.websocket.listener.WebSocketListener;
import com.alipay.sdk.app.PayTask;
import com.gj.effect.EffectComposition;
import com.gj.effect.EffectLoadCallback;
import com.gj.effect.EffectLoader;
import com.gj.effect.EffectLoaderTask;
import com.gj.effect.GJEffectView;
import com.lonzh.lib.network.ApiHelper;
import com.lonzh.lib.network.ApiObserver;
import com.lonzh.lib.network.EmptyObserver;
import com.lonzh.lib.network.JSONParser;
import com.lonzh.lib.network.RxLoadTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.umeng.analytics.MobclickAgent;
import tv.guojiang.core.network.exception.ApiException;
import tv.guojiang.core.util.JsonUtil;
import tv.guojiang.core.util.NetworkUtil;
import tv.guojiang.core.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 观看直播房间父类activity
 * 普通直播间与类似直播间的基类
 * <p>
 * Base live-room screen. It routes clicks, chat and private-message panels, gift panel balance,
 * bonus countdowns and activity results for subclasses.
 * Base screen for a live room. It turns room socket events into chat lines, danmu items and
 * handler messages. Each offer to mountQueue, giftQueue or levelUpQueue is paired with a message, so
 * the queued item is picked up when that message is handled.
 * <p>
 * Lint's "Registered" check is suppressed because this activity is meant to be extended, not
 * declared in the manifest on its own.
 */
@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity implements View.OnClickListener, LiveRoomListener,
        CameraPreviewRelativeView.CameraPreviewListener, LiveFansEmblemView.EmblemListener, WebSocketListener {

    /**
     * Event with no payload. The onEventMainThread overload for it stops both sockets and
     * unregisters the message presenter without finishing the activity.
     */
    public static class RoomCleanupEvent {
    }

    /**
     * 未读私信数量变化时刷新未读提示
     */
    public static class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener {
        /**
         * Held weakly so that the listener, which setEventsListeners registers with RongIM, does
         * not keep a finished activity reachable. Once the activity has been collected, unread
         * updates are dropped.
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
                mainActivity.unreadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                // The badge text is capped: a count of 150 shows "99". A count of 0 hides the
                // badge, though its text is still set to "0".
                mainActivity.unreadCountView.setText(count > 99 ? "99" : "" + count);
            }
        }
    }

    /**
     * Opens the user card for a tapped name. The role code is "2" when the user is the room's
     * anchor, "3" when the user is in adminUids, and "1" otherwise. The anchor check runs first,
     * so an anchor who is also listed as admin still gets "2".
     */
    class ChatMessageClickListener implements LiveChatFragment.ChatClickListener {
        @Override
        public void onClick(String nickName, String userId) {

            try {
                String role = "1";

                // This reads roomInfo.moderator, so roomInfo must already be loaded. With a null
                // roomInfo or userId the exception is caught below and the tap does nothing.
                if (userId.equals(roomInfo.moderator.id)) {
                    role = "2";
                } else if (adminUids.contains(userId)) {
                    role = "3";
                }

                if (TextUtils.isEmpty(nickName)) {
                    createPersonalCardDialog(null, role, userId);
                } else {
                    // Html.fromHtml followed by toString drops any markup, so only plain text
                    // reaches the card.
                    createPersonalCardDialog(Html.fromHtml(nickName).toString(), role, userId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lifting a finger anywhere on the chat list closes the emoji panel, the fans emblem view and
     * the keyboard. Returning false leaves the touch unconsumed, so the list still scrolls.
     */
    private class ChatTouchListener implements LiveChatFragment.OnChatTouchListener {
        @Override
        public boolean onChatTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hideInputPanels();
            }
            return false;
        }
    }

    /**
     * Shared by all four danmu channels. The clicked view's tag is expected to be the danmu
     * JSONObject. Any other tag type fails the cast and is caught; a null tag reaches
     * onBarrageClick, which ignores it.
     */
    private class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                JSONObject jsonObject = (JSONObject) v.getTag();
                onBarrageClick(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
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
            // The hide request goes out first, and the panel slides out 100 ms later on the
            // handler. Setting the closed flag in RongCloudHelper matches what onBackPressed does
            // when it closes the same panel.
            inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);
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

    /**
     * Request codes passed to openWebPage or startActivity flows and matched again in
     * onActivityResult. REQUEST_CODE_GUARD (513) is also used as a literal by the recharge dialog
     * in handleMessage, so both return through the same branch.
     */
    protected static final int ACTIVITY_REQUEST_CODE = 528;
    private static final int REQUEST_CODE_PROP_STORE = 514;
    private static final int REQUEST_CODE_NEW_USER_WELFARE = 515;
    /**
     * Handler message codes. Each is matched by a case in handleMessage, so a new code must not
     * collide with these values or with the slot-hide codes 4353-4355.
     */
    private static final int MSG_UPDATE_AUDIENCE = 4356;
    private static final int MSG_GIFT_SENT = 4358;
    private static final int MSG_PLAY_GIFT_EFFECT = 4359;
    private static final int MSG_SEND_FLOWER = 4360;
    private static final int MSG_ADD_CHAT_MESSAGE = 4361;
    private static final int MSG_UPDATE_GIFT_COUNT = 4368;
    private static final int MSG_GUARD_BOUGHT = 4369;
    private static final int MSG_ADD_ANCHOR_COIN = 4370;
    private static final int MSG_WHAT_4371 = 4371;
    private static final int MSG_WELFARE_COUNTDOWN = 4372;
    private static final int MODE_CHAT = 1;
    private static final int MODE_DANMU = 2;
    protected static final String DEFAULT_PAGE_ID = "17";
    /**
     * When this code is handled, the last entry of bannerInfos is shown on bottomImage, or
     * bottomImage is hidden if the list is empty. Whoever fills bannerInfos must post the code
     * afterwards.
     */
    protected static final int MSG_BANNER_LOADED = 12289;
    // 守护页面请求码
    public static final int REQUEST_CODE_GUARD = 513;
    public static final int REQUEST_CODE_USER_STATE = 516;
    private static final int MSG_SHOW_USER_ENTRY = 4384;
    private static final int MSG_SHOW_LEVEL_UP = 4385;
    /**
     * Once this many chat-socket closes have been counted in a row, each further close in
     * onSocketClosed also shows an error toast while reconnecting goes on. onSocketOpen sets the
     * count back to zero.
     */
    private static final int MAX_RETRY_COUNT = 5;
    public static final int REQUEST_CODE_WELFARE = 517;
    /**
     * Keys for intents and saved state. ANCHOR_RID_KEY holds the whole room parameter map, not
     * only the rid, and ANCHOR_PRIVATE_KEY is looked up inside that map with Utils.strBool.
     */
    public static final String ANCHOR_RID_KEY = "anchor_rid";
    public static final String ANCHOR_PRIVATE_KEY = "anchor_private";
    public static final String ROOM_INFO_KEY = "room_info";
    /**
     * All four shortage codes share one case in handleMessage and differ only in the dialog text.
     * MSG_BALANCE_LACK_TIP must carry its text in msg.obj; the others use fixed string resources.
     */
    public static final int MSG_GIFT_BALANCE_LACK = 4357;
    public static final int MSG_BROADCAST_BALANCE_LACK = 4627;
    public static final int MSG_DANMU_BALANCE_LACK = 4628;
    public static final int MSG_BALANCE_LACK_TIP = 4629;
    /**
     * Values for chatMode. In MODE_EXIT, onBackPressed posts MSG_BOX_CODE instead of prompting to
     * exit; switchRoom sets MODE_SWITCH_ROOM just before finishing.
     */
    protected static final int MODE_NORMAL = 1;
    protected static final int MODE_EXIT = 2;
    protected static final int MODE_SWITCH_ROOM = 3;
    protected static final int MSG_BOX_CODE = 20481;
    protected static final int MAX_RETRY_COUNT2 = 3;

    /**
     * Read from application resources once, when the class is first loaded, so later resource
     * changes in the same process are not seen. initShareInfo falls back to it when the room has
     * no share title of its own.
     */
    public static String defaultShareTitle = FeizaoApp.appContext.getString(R.string.live_share_title);

    /**
     * These are keys into each banner SparseArray, used for the view tags. INDEX_IMAGE holds the
     * image address.
     */
    protected static int INDEX_SECOND_TAG = 0;
    protected static int INDEX_FIRST_TAG = 1;
    protected static int INDEX_IMAGE = 2;
    // 视频容器
    protected CameraPreviewRelativeView cameraPreview;
    // 封装的弹幕
    protected DanmakuChannelGroup danmuView;
    /**
     * Moved to a new parent on each orientation switch: into cameraPreview at index 0 in
     * landscape, and into giftBarContainer in portrait.
     */
    protected RelativeLayout guardLayout;
    protected ImageView bottomImage;
    protected LiveActivityLayout activityLayout;
    protected LinearLayout activityEntryLayout;
    protected LinearLayout activityLeftLayout;
    protected ToggleButton danmuToggle;
    // 私信会话布局
    protected RelativeLayout conversationLayout;
    protected RongCloudLiveConversationListFragment conversationListFragment;
    //#公屏
    protected LiveChatFragment chatFragment;
    /**
     * Loaded in initData. dialogOutAnim and slideInAnimation animate the private-message panel
     * closing and opening, and slideInAnimation's duration also serves as the double-tap window
     * for the message button.
     */
    protected Animation dialogOutAnim;
    protected Animation slideInAnimation;
    protected Animation fadeAnimation;
    protected Animation slideInRightAnimation;
    protected Animation slideOutRightAnimation;
    protected Animation animation;
    protected Animation slideAnim;
    protected RelativeLayout watermarkLayout;
    // 观众人数标题
    protected TextView audienceText;
    protected Button buttonOne;
    protected Button shareButton;
    protected Button reportButton;
    protected Button exitButton;
    // 动画遮罩
    protected RelativeLayout overlayLayout;
    /**
     * Keep-alive timer for both sockets. It exists only between startWebSocket and stopWebSocket.
     */
    private Timer scheduleTimer;
    private ConnectionChangeReceiver connectionReceiver;
    /**
     * Wall-clock time, in ms, of the back press that showed the exit prompt. onBackPressed
     * compares the next press against it.
     */
    private long lastBackPressTime;
    protected FrameLayout entryLayout;
    protected LiveBaseActivity.ChatMessageClickListener chatClickListener;
    /**
     * Forwarded unchanged to the share screen by shareLiveRoom, together with the share fields set
     * in initShareInfo.
     */
    protected String anchorRid;
    protected String anchorPrivate;
    protected String roomInfoKey;
    protected String roomId;
    protected InputMethodManager inputMethodManager;
    protected PayApi payApi;
    protected AnchorRepository anchorApi;
    protected ImageView avatarImage;
    /**
     * Created in initMembers, then released and set to null in onDestroy. After that,
     * onRankUpdated skips it because of its null check.
     */
    protected HotRankPopup hotRankPopup;
    // 热度排名
    protected TextView hotRankText;
    /**
     * Loads medals, broadcast cards, PK config and room extras. register and unregister follow the
     * chat socket: onResume registers when it reconnects that socket, and finish, switchRoom, the
     * cleanup event and onDestroy unregister.
     */
    protected LiveRoomMessagePresenter messagePresenter;
    /**
     * Set from roomInfo.moderator.id in initRoomData. The PK callbacks compare winners and ending
     * sides against it, so it is null until the first room info arrives.
     */
    protected String anchorId;
    protected LivePKView pkView;
    private LinearLayout bottomPanel;
    private EmojiHelper emojiHelper;
    // 粉丝勋章弹窗
    private LiveFansEmblemView fansEmblemView;
    private RelativeLayout medalLayout;
    private ImageView medalIcon;
    private ImageView medalRedPoint;
    private TextView medalTipText;
    // 礼物面板
    private GiftPanelView giftPanel;
    private FrameLayout conversationContainer;
    private FrameLayout chatFragmentLayout;
    private TextView anchorNameView;
    //  左上角主播信息内
    private ImageView anchorAvatar;
    private ImageView anchorPhotoVImage;
    private RelativeLayout anchorInfoLayout;
    private TextView anchorUidView;
    private TextView currentDateView;
    // 观众人数
    private int audienceCount;
    // 主播收到的金币
    private long anchorEarnCoin;
    private TextView roomIdText;
    // 主播获得金币数量
    private TextView anchorEarnCoinView;
    private RelativeLayout rankingLayout;
    // 点赞层
    private FavorLayout favorLayout;
    private Button chatButton;
    // 私信标记
    private ImageView chatNoticeIcon;
    private Button conversationMessageButton;
    private TextView unreadCountView;
    /**
     * Badge on the gift button. The gift panel toggles it through onBadgeVisibilityChanged, and
     * updateGuardTip sets it from the stored guard-tip flag.
     */
    private ImageView badgeImage;
    private UserCardDialog userCardDialog;
    private ManageDialog manageDialog;
    private SwipeBackLayout swipeBackLayout;
    private FragmentManager fragmentManager;
    private LinearLayout bottomLeftLayout;
    /**
     * B and A make up barrageView for ordinary danmu; C and D make up danmuView for broadcast-type
     * items. onDanmuMessage picks the group by btype.
     */
    private DanmakuChannel danmuViewA, danmuViewB;
    protected BroadcastDanmakuChannel danmuViewC, danmuViewD;
    private DanmakuChannelGroup barrageView;
    private View.OnClickListener danmuClickListener;
    // 充值页加载完成
    private boolean rechargePageLoaded;
    private MyWebView rechargeWebView;
    /**
     * 开箱网页
     */
    private MyWebView luckyBoxWebView;
    private ImageView rechargeCloseImage;
    private ImageView luckyBoxCloseImage;
    /**
     * Whenever the list changes, its width is set to 44 dp times the guard count; for example,
     * three guards give 132 dp.
     */
    private HorizontalListView guardListView;
    private ModeratorGuardAdapter guardAdapter;
    // 有守护时显示
    private ImageView guardArrow;
    // 无守护时显示
    private ImageView guardEmptyView;
    // 新手福利
    private LinearLayout beginnerWelfareLayout;
    // 新手福利文本
    private TextView beginnerWelfareText;
    /**
     * Beginner-welfare countdown timer. It is cancelled from inside its own task when the
     * remainder reaches zero, and again in onDestroy.
     */
    private Timer countdownTimer;
    /**
     * Seconds left until the beginner welfare deadline. The countdown's TimerTask lowers it on the
     * timer thread and passes each new value by value in message.obj.
     */
    private long beginnerRemainSeconds;
    private LinearLayout chatBarLayout;
    // 聊天 EditText
    private EditText chatInput;
    private ImageView emojiButton;
    private ImageView broadcastHintIcon;
    private Button sendButton;
    // 使用弹幕提示
    private TextView broadcastTipText;
    // 热门排行弹窗的父布局
    private View popupParentView;
    // animation 用户进入
    private View bannerView;
    private ImageView userLevelImage;
    private ImageView entryEffectBg;
    private TypeTextView entryText;
    private TextView bannerText;
    private Animation bannerInAnimation;
    private Animation levelFadeInAnimation;
    private Animation bannerFadeAnimation;
    /**
     * Per-uid time of the last entry banner, in seconds of elapsedRealtime. isRecentlyShown
     * creates the map lazily on first use.
     */
    private ArrayMap<String, Long> lastShowTimes;
    //Mount Effect Queue 0,则说明没有播放坐骑动画,1表示有消息在发送，可能也有动画在播放
    private int mountQueueState;
    private GJEffectView effectView;
    // anim 等级提升
    private TypeTextView congratsText;
    private TypeTextView anchorNameText;
    private TypeTextView levelUpMessageText;
    private RelativeLayout levelUpLayout;
    private ImageView levelUpBg;
    private ImageView anchorLevelImage;
    private ImageView anchorLevelAnimImage;
    private Animation levelUpRotateAnimation;
    private Animation levelUpTranslateAnimation;
    private LinearLayout batterEffectLayout;
    private View maskView;
    protected RelativeLayout rootLayout;
    private GJEffectView giftEffectView;
    private ImageView effectIcon;
    private TextView giftUserNameText;
    private TextView giftNameText;
    private LinearLayout topInfoLayout;
    // 奖励次数倒计时布局
    private RelativeLayout bonusTimesCountLayout;
    // 奖励次数涟漪效果
    private RippleBackground bonusTimeRipple;
    // 奖励礼物动画布局
    private RelativeLayout bonusAnimationLayout;
    private Button bonusTimesCountButton;
    private TextView bonusTimesCountText;
    private ImageView bonusTimesNumImage, bonusTimesNumBg;
    /**
     * Loaded from XML in initData. playNextBonusAnimation attaches its end listener to the last
     * animation in this set, so the set's own timing decides when the next multiplier plays.
     */
    private AnimationSet bonusNumAnimationSet;
    private AnimationSet bonusBgAnimationSet;
    /**
     * 礼物Dialog
     */
    private AlertDialog giftDialog;
    private RelativeLayout gameEntryLayout;
    private ImageView gameUnreadIcon;
    private Dialog insufficientBalanceDialog;
    private FansMedalListBean fansMedalList;
    private LiveBoxLayout liveBoxLayout;
    private ImageView broadcastToggleIcon;
    private TextView broadcastCardCountText;
    /**
     * 主播私藏房间相关
     */
    private LinearLayout anchorPrivateLayout;
    private TextView anchorPrivateText;
    // 广播卡价格
    private int broadcastCardPrice;
    /**
     * Recorded at send time by SendClickListener. When the server echoes the broadcast as btype 8,
     * onDanmuMessage deducts 0 if a card was used and broadcastCardPrice otherwise.
     */
    private boolean usedBroadcastCard;
    /**
     * 开箱Layout
     */
    private RelativeLayout welfareBoxView;
    private LiveActivityDialogFragment activityDialog;
    //websocket通信
    protected WebSocketClient chatSocket;
    //webSocket
    protected WebSocketClient flowerSocket;
    //装extra参数，用于网络请求参数 k:v形式
    protected Map<String, String> roomParams;
    // 主播信息
    protected LiveRoomInfoBean roomInfo;
    protected AlertDialog dialog;
    protected String currentUserId;
    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, set by switchToPortrait and
     * switchToLandscape. It is saved and restored with the instance state.
     */
    protected int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    // 主播私藏房间
    protected boolean privateRoom;
    protected String shareContent;
    protected String shareTitle;
    protected String sharePic;
    protected String shareUrl;
    private boolean chatSocketStopped;
    private boolean flowerSocketStopped;
    /**
     * Kept up to date by the global layout listener in registerKeyboardListener. hideInputPanels
     * asks the input method to hide only while this is true.
     */
    private boolean keyboardShown;
    /**
     * Set by markMsgSocketPaused after onConnectStatus errors. resetRoom does not clear it, so
     * once set it keeps connectRoom from reconnecting the chat socket in later rooms too.
     */
    private boolean msgSocketPaused;
    private boolean networkConnected;
    // 返回守护页面后，获取到用户信息时刷新余额
    private boolean refreshBalanceOnReturn;
    /**
     * When true, onSocketClosed neither counts the close nor schedules a reconnect.
     */
    private boolean exiting;
    protected Button moreButton;
    protected Button imvBtnGift;
    private View giftBarView;
    private RelativeLayout giftBarContainer;
    private LinearLayout bottomMenuLayout;
    private int minResizeKeyboardHeight;
    private final String sendSuccessText = "\u8d60\u9001\u6210\u529f";
    /**
     * One of MODE_NORMAL, MODE_EXIT or MODE_SWITCH_ROOM; onBackPressed reads it to choose between
     * prompting to exit and posting MSG_BOX_CODE.
     */
    protected int chatMode = MODE_NORMAL;
    private int sendMode = MODE_CHAT;
    private boolean flowerSocketPaused = false;
    /**
     * Set by any onConnectStatus error on the flower socket. Once it is true, the flower
     * listener's onClose never schedules a reconnect.
     */
    private boolean flowerConnectRejected = false;
    /**
     * Set by onNoConnected and cleared at the end of connectRoom. While it is true,
     * checkNetworkLost shows a toast and stops sending, sharing and socket reconnects.
     */
    protected boolean networkLost = false;
    private boolean isPaused = false;
    private boolean isGiftPanelShown = false;
    private boolean isEmojiPanelShown = false;
    private boolean isFollowing = false;
    /**
     * One shared instance, so replyToUser, the broadcast toggle and the danmu hint button can all
     * change its send target before the user presses send.
     */
    private SendClickListener sendClickListener = new SendClickListener();
    /**
     * initRoomData replaces it with roomInfo.adminUids, and onAdminSet and onAdminUnset edit it
     * afterwards. ChatMessageClickListener reads it to pick the role code "3".
     */
    protected List<String> adminUids = new ArrayList<>();
    protected int pageIndex = 1;
    /**
     * Reward payloads waiting for the recharge web view. They are passed to showWebviewAnimation
     * in arrival order once the page has loaded.
     */
    protected ConcurrentLinkedQueue<JSONObject> pendingJsonQueue = new ConcurrentLinkedQueue<>();
    /**
     * Gate for giftQueue. It is true from the start of an effect load until that effect ends or
     * fails to load; onResume also forces it back to false.
     */
    private boolean effectPlaying;
    /**
     * Gift effect requests, one entry per play. MSG_PLAY_GIFT_EFFECT drains it one entry at a
     * time; onPlayAnimation and PK clear messages add entries as well.
     */
    protected BlockingQueue<OnSendGifBean> giftQueue = new LinkedBlockingQueue<>();
    /**
     * The three combo gift slots. Slot i pairs with giftEffectDataList entry i and with hide code
     * 4353 + i.
     */
    protected List<RelativeLayout> relativeLayoutList = new ArrayList<>();
    /**
     * Per-slot combo state, built by initGiftEffectData in initData. That runs after initMembers
     * has filled relativeLayoutList, which the loop size depends on.
     */
    private List<GiftEffectViewData> giftEffectDataList = new ArrayList<>();
    /**
     * Hide codes for slots 0-2. bindGiftEffect reschedules the code 3500 ms after each update, so
     * a slot hides 3.5 s after the last gift it showed.
     */
    private final int msgHideGiftGroup1 = 4353;
    private final int msgHideGiftGroup2 = 4354;
    private final int msgHideGiftGroup3 = 4355;
    /**
     * Bonus countdown in ms. startBonusTimer resets it to 5000, and each 10 ms tick takes 10 off,
     * so it reaches zero after 500 ticks.
     */
    private long bonusRemainMillis = 5000L;
    private Timer bonusCountdownTimer = null;
    /**
     * Bonus multiplier strings waiting to animate, played in order: for example, "2" then "5"
     * gives two animations. An empty string stops playback and clears any entries behind it.
     */
    protected BlockingQueue<String> bonusTimesQueue = new LinkedBlockingQueue<>();
    private boolean bonusAnimPlaying = false;
    private final int animDuration = 3500;
    // 坐骑动画队列
    private BlockingQueue<Map<String, String>> mountQueue = new LinkedBlockingQueue<>();
    // 等级上升动画队列
    private BlockingQueue<JSONObject> levelUpQueue = new LinkedBlockingQueue<>();
    /**
     * setEventsListeners hands it to RongIM 500 ms after that method runs.
     */
    public RongIM.OnReceiveUnreadCountChangedListener unreadListener = new UnreadCountListener(this);
    /**
     * Each entry maps INDEX_SECOND_TAG, INDEX_FIRST_TAG and INDEX_IMAGE to strings; only the last
     * entry is displayed.
     */
    protected ArrayList<SparseArray<String>> bannerInfos = new ArrayList<>();
    /**
     * Stops the ripple when a finger lifts from the bonus button. Returning false lets the click
     * still fire, and onClick starts the ripple again if the bonus gift is sent.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                LiveBaseActivity.this.bonusTimeRipple.stopRipple();
            }
            return false;
        }
    };
    private int reconnectCount = 0;
    /**
     * Callbacks for the flower socket. Errors and closes decide whether to reconnect, a like from
     * this client goes through the handler as MSG_SEND_FLOWER, and likes from other users become
     * chat lines.
     */
    FlowerSocketListener flowerSocketListener = new FlowerSocketListener() {
        @Override
        public void onOpen() {
            Logger.d(LiveBaseActivity.this.TAG, "flower websocket onOpen");
        }

        @Override
        public void onError(String code, String message, String method) {
            // Code "-300" starts the validation request; execution then continues with the checks
            // below.
            if ("-300".equals(code)) {
                GTValidateRequest.getInstance().validate(new WeakReference<>(LiveBaseActivity.this));
            }
            // A refused connection stops the automatic reconnect in onClose
            if ("onConnectStatus".equals(method)) {
                LiveBaseActivity.this.flowerConnectRejected = true;
                if ("100".equals(code)) {
                    return;
                }
            }
            ToastUtil.show(message);
        }

        @Override
        public void onClose(int code, String reason) {
            Logger.d(LiveBaseActivity.this.TAG,
                    "flower websocket onClose code:" + code + " errosMsg:" + reason);
            // Reconnects after 2 s unless the close code is 1005, the network is marked lost, or
            // the server refused the connection. When the network is lost, checkNetworkLost also
            // shows its toast.
            if (code != 1005 && !LiveBaseActivity.this.checkNetworkLost() && !LiveBaseActivity.this.flowerConnectRejected) {
                LiveBaseActivity.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(LiveBaseActivity.this.TAG,
                                "WebSocketEngine flower websocket onClose ------ ");
                        // buildFlowerUrl reads roomInfo, so roomInfo must still be set when this
                        // delayed reconnect runs.
                        LiveBaseActivity.this.flowerSocket.connect(LiveBaseActivity.this.buildFlowerUrl());
                    }
                }, 2000L);
            }
        }

        @Override
        public void onSendFlower() {
            Logger.d(LiveBaseActivity.this.TAG, "flower websocket onSendFlower");
            Message message = Message.obtain();
            message.what = MSG_SEND_FLOWER;
            LiveBaseActivity.this.sendMsg(message);
        }

        @Override
        public void onUserSendFlower(String userId, String nickname, String userType, String level, String count, String extra) {
            // There is no subscribeOn, so the callable runs on the calling thread at subscribe
            // time; observeOn only moves the emitted 0 to the main thread. addMessage is therefore
            // called on the socket callback's thread.
            Observable.fromCallable((Callable<Integer>) () -> {
                SpannableStringBuilder builder = LiveBaseActivity.this.chatFragment.buildMessage(userId, nickname, level, userType, null,
                        " \u9001\u4e86\u5fc3", count, null, extra, null);
                LiveBaseActivity.this.chatFragment.addMessage(builder);
                return 0;
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmptyObserver());
        }
    };
    EmojiHelper.OnFaceListener emojiFaceListener = new EmojiHelper.OnFaceListener() {
        @Override
        public void onFaceSelected(SpannableString string) {
            // The face is inserted at the cursor, not appended, so it can go into the middle of
            // the text.
            if (string != null) {
                LiveBaseActivity.this.chatInput.getText().insert(LiveBaseActivity.this.chatInput.getSelectionStart(), string);
            }
        }

        @Override
        public void onFaceDeleted() {
            int selectionStart = LiveBaseActivity.this.chatInput.getSelectionStart();
            String s = LiveBaseActivity.this.chatInput.getText().toString();
            // Nothing is deleted with the cursor at 0. Example: text "hi[smile]" with the cursor
            // at 9. The character before is "]" and the last "[" is at 2, so 2..9 is removed,
            // leaving "hi".
            if (selectionStart > 0) {
                // A face is written as "[...]" and is deleted as a whole
                int lastIndexOf = s.lastIndexOf("[", selectionStart - 1);
                if ("]".equals(s.substring(selectionStart - 1, selectionStart)) && lastIndexOf >= 0) {
                    LiveBaseActivity.this.chatInput.getText().delete(lastIndexOf, selectionStart);
                } else {
                    // Any other character, or a "]" with no "[" before it, removes a single
                    // character.
                    LiveBaseActivity.this.chatInput.getText().delete(selectionStart - 1, selectionStart);
                }
            }
        }
    };
    /**
     * Given to the conversation list fragment. Its buy-prop button opens the prop store page, and
     * the result returns through REQUEST_CODE_PROP_STORE, which re-reads the balance.
     */
    private ViewClickListener buyPropClickListener = new ViewClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case com.lormedex.feizao.R.id.live_conversation_buy_prop:
                    LiveBaseActivity.this.openWebPage(UrlConfig.getUrl(UrlConfig.PROP_STORE), true, REQUEST_CODE_PROP_STORE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        isSystemBarTint = false;
        // 进入的房间，由IntentUtils.enterLiveRoom放在intent里
        roomParams = (Map<String, String>) getIntent().getSerializableExtra(ANCHOR_RID_KEY);
        super.onCreate(bundle);
        // Keeps the screen on while this window is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered here and unregistered in onDestroy, after super.onDestroy.
        EventBus.getDefault().register(this);
        // freeze here is paired with VoiceChatFreezeHelper release in onDestroy.
        VoiceChatFreezeHelper.getInstance().freeze();
    }

    @Override
    protected int getLayoutRes() {
        return com.lormedex.feizao.R.layout.include_live_play_control_layout;
    }

    // chatLayout 不能为null
    private void adjustChatLayout(boolean isShowChatBar) {
        RelativeLayout.LayoutParams layouParams = (LayoutParams) chatFragmentLayout.getLayoutParams();
        // Only the ABOVE anchor changes: above the chat bar while typing, above the bottom menu
        // otherwise. addRule overwrites the earlier ABOVE target.
        layouParams.addRule(
                        RelativeLayout.ABOVE,
                        isShowChatBar ? R.id.playing_ll_chat
                                : R.id.live_bottom_menu_layout);
        chatFragmentLayout.setLayoutParams(layouParams);
    }

    /**
     * Finds and wires the views. Order matters: the three gift slots are added and bound before
     * initData builds their data, bottomMenuLayout and exitButton exist before initGiftDialog, and
     * initGuardViews runs after giftPanel is created. setEventsListeners attaches listeners to
     * guardArrow, guardEmptyView and bottomImage, so this must have run first.
     */
    @Override
    protected void initMembers() {
        // The PK view is built from the activity rather than found in the layout; onDestroy
        // releases it and resetRoom resets it.
        pkView = new LivePKView(this);
        swipeBackLayout = findViewById(R.id.swipebacklayout);
        swipeBackLayout.attachToActivity(mActivity);
        batterEffectLayout = findViewById(R.id.live_batter_effect_layout);
        effectView = findViewById(R.id.live_entry_effect);
        giftEffectView = findViewById(R.id.live_gift_effect);
        overlayLayout = findViewById(R.id.live_gift_gifview_info);
        //头像
        effectIcon = findViewById(R.id.item_gif_user_photo);
        //名字
        giftUserNameText = findViewById(R.id.item_gif_user_name);
        //礼物名
        giftNameText = findViewById(R.id.item_gif_gift_name);
        // Each group is bound right after it is added. relativeLayoutList starts as an empty list,
        // so get(0), get(1) and get(2) point at the new entries.
        relativeLayoutList.add((RelativeLayout)findViewById(R.id.item_gift_group1));
        bindGiftEffectView(relativeLayoutList.get(0));
        relativeLayoutList.add((RelativeLayout)findViewById(R.id.item_gift_group2));
        bindGiftEffectView(relativeLayoutList.get(1));
        relativeLayoutList.add((RelativeLayout)findViewById(R.id.item_gift_group3));
        bindGiftEffectView(relativeLayoutList.get(2));
        bottomLeftLayout = findViewById(R.id.danmu_layout);
        danmuViewA = findViewById(R.id.danA);
        danmuViewB = findViewById(R.id.danB);
        danmuViewC = findViewById(R.id.broadcastDanmuA);
        danmuViewD = findViewById(R.id.broadcastDanmuB);
        entryLayout = findViewById(R.id.item_user_entry_layout);
        bannerView = entryLayout.findViewById(R.id.item_user_entry_bg);
        entryEffectBg = entryLayout.findViewById(R.id.item_effect_background);
        userLevelImage = entryLayout.findViewById(R.id.item_level);
        bannerText = entryLayout.findViewById(R.id.item_user_guard_entry_text);
        entryText = entryLayout.findViewById(R.id.item_user_entry_text);
        activityLayout = findViewById(R.id.activity_layout);

        activityLeftLayout = findViewById(R.id.playing_activity_left_layout);
        activityEntryLayout = findViewById(R.id.playing_activity_linearlayout);

        //新手福利界面
        beginnerWelfareLayout = findViewById(R.id.live_new_user_welfare_layout);
        //界面文字框
        beginnerWelfareText = findViewById(R.id.live_new_user_welfare_tv);

        //摄像头主视图界面布局
        cameraPreview = findViewById(R.id.play_main_layout);

        //主播信息布局
        anchorInfoLayout = findViewById(R.id.live_anchor_info_layout);
        //返回键
        exitButton = findViewById(R.id.live_btn_exit);

        //主播图标
        anchorAvatar = findViewById(R.id.fragment_playing_other_anchor_iv_photo);
        //v认证图标
        anchorPhotoVImage = findViewById(R.id.fragment_playing_other_anchor_iv_photo_v);
        //主播昵称
        anchorNameView = findViewById(R.id.fragment_playing_other_anchor_tv_nickname);

        //水印区域
        watermarkLayout = findViewById(R.id.live_watermark_layout);
        // uid
        anchorUidView = findViewById(R.id.playing_activity_tv_uid);
        //时间文字描述
        currentDateView = findViewById(R.id.playing_activity_tv_date);
        // 观众人数
        audienceText = findViewById(R.id.live_audience);
        roomIdText = findViewById(R.id.roomId);
        anchorEarnCoinView = findViewById(R.id.playing_p_total);
        //实时排行区域的layout
        rankingLayout = findViewById(R.id.playing_ranking_layout_show);
        chatBarLayout = findViewById(R.id.playing_ll_chat);
        //公屏区域
        chatFragmentLayout = findViewById(R.id.live_chat_fragment);
        //弹出公屏按钮
        chatButton = findViewById(R.id.live_chat);
        //公屏未读的图标
        chatNoticeIcon = findViewById(R.id.iv_unread_chat);
        //弹出礼物按钮
        imvBtnGift = findViewById(R.id.playing_rl_gift);
        //举报按钮
        reportButton = findViewById(R.id.live_report);
        //分享按钮
        shareButton = findViewById(R.id.live_share);
        conversationMessageButton = findViewById(R.id.live_conversation_message);
        unreadCountView = findViewById(R.id.live_conversation_message_unread);
        badgeImage = findViewById(R.id.live_gift_unread);
        //飄心
        favorLayout = findViewById(R.id.favorLayout);
        //bonus
        bonusTimesCountLayout = findViewById(R.id.live_gift_rl_count_bonus_times);
        bonusAnimationLayout = findViewById(R.id.live_gift_rl_bonus_times);
        bonusTimesNumBg = findViewById(R.id.live_gift_bonus_times_num_bg);
        bonusTimesNumImage = findViewById(R.id.live_gift_bonus_times_num);
        bonusTimeRipple = findViewById(R.id.live_gift_rl_bonus_times_count_time);
        bonusTimesCountButton = findViewById(R.id.live_gift_bonus_times_btn_count_time);
        bonusTimesCountText = findViewById(R.id.live_gift_bonus_times_tv_count_time);

        broadcastHintIcon = findViewById(R.id.playing_iv_clear_msg_content);
        danmuToggle = findViewById(R.id.input_type_button);
        chatInput = findViewById(R.id.playing_et_msg_content);
        emojiButton = findViewById(R.id.playing_iv_emotion);
        sendButton = findViewById(R.id.playing_btn_send_msg);
        bottomPanel = findViewById(R.id.playing_gv_eomotions);
        fansEmblemView = findViewById(R.id.view_fans_emblem);
        medalLayout = findViewById(R.id.ry_medal_open);
        medalIcon = findViewById(R.id.iv_medal_bg);
        medalRedPoint = findViewById(R.id.iv_medal_point);
        medalTipText = findViewById(R.id.tv_medal_msg);
        bottomMenuLayout = findViewById(R.id.live_bottom_menu_layout);
        giftBarView = findViewById(R.id.menu_line_2);
        giftBarContainer = findViewById(R.id.live_top_layout);

        // Created before the chat fragment, which receives it, and reused by every tap handler
        // that opens a user card.
        chatClickListener = new ChatMessageClickListener();

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace plus commitAllowingStateLoss attaches the chat fragment even if state has
        // already been saved. On a room change resetRoom clears the fragment instead of rebuilding
        // it.
        chatFragment = new LiveChatFragment(chatClickListener);
        chatFragment.setOnChatTouchListener(new ChatTouchListener());
        fragmentTransaction.replace(R.id.live_chat_fragment, chatFragment);
        fragmentTransaction.commitAllowingStateLoss();

        conversationLayout = findViewById(R.id.live_conversation_layout);
        conversationContainer = findViewById(R.id.live_conversation_main);
        // Adds the private-message list fragment now, so later taps on the message button only
        // have to show conversationLayout.
        showConversationList();

        //主播升级
        congratsText = findViewById(R.id.anchor_level_up_tip1);
        anchorNameText = findViewById(R.id.anchor_level_up_tip2);
        levelUpMessageText = findViewById(R.id.anchor_level_up_tip3);
        anchorLevelImage = findViewById(R.id.anchor_level);
        anchorLevelAnimImage = findViewById(R.id.anchor_level_anim);
        levelUpBg = findViewById(R.id.anchor_level_up_bg);
        levelUpLayout = findViewById(R.id.anchor_level_up_layout);

        hotRankText = findViewById(R.id.hot_rank_now_rank);
        hotRankPopup = new HotRankPopup(this);
        popupParentView = getWindow().getDecorView();
        // giftPanel must exist before initGuardViews, which calls setShowGuard on it, and before
        // initData sets its listener and balances.
        giftPanel = new GiftPanelView(mActivity);
        // The dismiss listener refers to bottomMenuLayout and exitButton, which are already
        // assigned at this point.
        initGiftDialog();

        liveBoxLayout = findViewById(R.id.live_box_layout);

        broadcastToggleIcon = findViewById(R.id.iv_broadcast_card);
        broadcastCardCountText = findViewById(R.id.tv_broadcast_card_count);
        anchorPrivateText = findViewById(R.id.tv_broadcast_cart_hint);
        broadcastTipText = findViewById(R.id.tv_broadcast_tip);
        anchorPrivateLayout = findViewById(R.id.ll_broadcast_card);
        initGuardViews();
        avatarImage = findViewById(R.id.iv_first_charge);
        gameEntryLayout = findViewById(R.id.rl_game);
        gameUnreadIcon = findViewById(R.id.iv_game_unread);
        welfareBoxView = findViewById(R.id.rl_welfare_box);
    }

    /**
     * The dialog is created empty; showGiftPanelDialog sets giftPanel as its content each time it
     * opens. Dismissing it by any path brings back the bottom menu and exit button that the gift
     * button hid.
     */
    private void initGiftDialog() {
        giftDialog = new AlertDialog.Builder(mActivity).create();
        giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomMenuLayout.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showGiftPanelDialog() {
        // The content view is set after show, and the window attributes after that: the result is
        // a bottom sheet at full width and wrap-content height, using the bottom_dialog window
        // animation.
        giftDialog.show();
        giftDialog.setContentView(giftPanel);
        Window window = giftDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.bottom_dialog);
        window.setDimAmount(0.0f); //去除黑色遮罩
    }

    /**
     * Builds the two danmu channel groups and both socket clients. The clients are only built
     * here; they connect later, in onResume or startWebSocket.
     */
    @Override
    public void initWidgets() {
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        audienceText.setText(String.format(mActivity.getResources().getString(R.string.live_audience_num),
                String.valueOf(0)));

        chatBarLayout.setVisibility(View.INVISIBLE);

        // barrageView gets B before A, while danmuView gets C then D. Every channel shares
        // danmuClickListener.
        barrageView = new DanmakuChannelGroup();
        danmuClickListener = new TagClickListener();
        barrageView.addChannel(danmuViewB);
        barrageView.addChannel(danmuViewA);
        danmuViewA.setOnClickListener(danmuClickListener);
        danmuViewB.setOnClickListener(danmuClickListener);

        medalLayout.setOnClickListener(this);
        danmuView = new DanmakuChannelGroup();
        danmuView.addChannel(danmuViewC);
        danmuView.addChannel(danmuViewD);
        danmuViewC.setOnClickListener(danmuClickListener);
        danmuViewD.setOnClickListener(danmuClickListener);

        // Room socket events reach this activity through a handler built from it, since the
        // activity implements WebSocketListener.
        RoomSocketHandler socketListener = new RoomSocketHandler(this);

        // 启动websocket
        chatSocket = new WebSocketClient.Builder(socketListener).build();
        flowerSocket = new WebSocketClient.Builder(new FlowerSocketHandler(flowerSocketListener)).build();

        messagePresenter = new LiveRoomMessagePresenter(this, this);
        fansEmblemView.setFansEmblemCallBack(this);
    }

    @Override
    protected void setEventsListeners() {
        registerKeyboardListener();
        anchorInfoLayout.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        beginnerWelfareLayout.setOnClickListener(this);
        emojiButton.setOnClickListener(new EmojiButtonClickListener());
        chatInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    focusChatInput();
                }
                return false;
            }
        });

        broadcastHintIcon.setOnClickListener(new DanmuModeClickListener());
        // The send button hands its click to sendClickListener, which also holds the send type set
        // in DanmuModeClickListener.
        sendButton.setOnClickListener(sendClickListener);
        danmuToggle.setOnCheckedChangeListener(new BarrageSwitchListener());

        broadcastToggleIcon.setOnClickListener(new BroadcastToggleClickListener());
        chatFragmentLayout.setOnClickListener(this);
        bonusTimesCountLayout.setOnClickListener(this);
        bonusTimesCountButton.setOnClickListener(this);
        bonusTimesCountButton.setOnTouchListener(touchListener);

        // The preview touch listener, which sends a flower on each call, is attached unless the
        // source tag is "2". The base getSourceTag returns null, so it is always attached unless
        // that method is overridden.
        if(getSourceTag() == null || !"2".equals(getSourceTag())){
            cameraPreview.setListener(this);
        }

        chatButton.setOnClickListener(this);
        imvBtnGift.setOnClickListener(new GiftButtonClickListener() );
        reportButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        conversationMessageButton.setOnClickListener(this);

        conversationLayout.setOnClickListener(new KeyboardHideClickListener());
        effectIcon.setOnClickListener(this);
        guardArrow.setOnClickListener(this);
        guardEmptyView.setOnClickListener(this);
        bottomImage.setOnClickListener(this);
        hotRankText.setOnClickListener(this);
        // The unread listener is registered on the handler after 500 ms, not at once, and covers
        // the first three unread conversation types.
        if (RongIM.getInstance() != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadListener,
                            ConversationTypes.UNREAD_TYPES[0], ConversationTypes.UNREAD_TYPES[1], ConversationTypes.UNREAD_TYPES[2]);
                }
            }, 500L);
        }
        // Paired with unregisterNetworkReceiver at the start of onDestroy.
        registerNetworkReceiver();
    }

    @Override
    protected void initData(Bundle bundle) {

        payApi = new PayApi();
        anchorApi = new AnchorRepository();

        Logger.debug(TAG, "initData");

        //动画
        dialogOutAnim = AnimationUtils.loadAnimation(mActivity, R.anim.actionsheet_dialog_out);
        slideInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.actionsheet_dialog_in);
        slideInRightAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.a_slide_in_right);
        slideOutRightAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.a_slide_out_right);

        bonusNumAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mActivity, R.anim.anim_live_gift_num_times_scale);
        bonusBgAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mActivity, R.anim.rotate_0_360_anim);

        currentUserId = UserInfoConfig.getInstance().id;

        // initRoomData returns at once while roomInfo is null. In that case connectRoom later
        // fetches the room and calls initRoomData when the response arrives.
        initBeginnerCountdown();
        initGiftEffectData();
        initRoomData();

        // roomParams must already hold "rid" by this point. The init calls above run before it is
        // read.
        String rid = roomParams.get("rid");
        roomIdText.setText(String.format("房间号：%s", rid));
        // A logged-out viewer keeps the gift panel's default balance strings; empty stored values
        // are also skipped.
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
        updatePrivateRoomView(privateRoom);

        // getLeftMedalCount returns -1, and hasAnchorMedal returns false, until onFansMedalsLoaded
        // stores the medal list.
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
                return fansMedalList != null ? fansMedalList.leftMedal : -1;
            }

            @Override
            public boolean hasAnchorMedal() {
                return fansMedalList != null ? fansMedalList.modHasMedal : false;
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
        chatNoticeIcon.setVisibility(isReadLiveChat ? View.GONE : View.VISIBLE);
    }

    private void initBeginnerCountdown() {
        // Remaining seconds = deadline in seconds minus the current time in seconds; a deadline
        // two hours ahead gives 7200. The layout shows only when more than 60 s remain, and the
        // ticking text only within one day (86400 s); a later deadline shows the layout with its
        // default text.
        beginnerRemainSeconds = UserInfoConfig.getInstance().beginnerDeadline - System.currentTimeMillis() / 1000;
        if (beginnerRemainSeconds > 60) {
            beginnerWelfareLayout.setVisibility(View.VISIBLE);
            if (beginnerRemainSeconds <= 24 * 60 * 60) { // 小于 1 天，显示倒计时
                beginnerWelfareText.setText(TimeFormatter.format(beginnerRemainSeconds * 1000, TimeFormatter.STYLE_HOUR));
                countdownTimer = new Timer();
                // The first tick comes after 60 s, then every 60 s. Each tick takes 60 off and
                // posts MSG_WELFARE_COUNTDOWN with the new remainder, so 10800 becomes 10740, then 10680.
                countdownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        beginnerRemainSeconds -= 60;
                        Message message = Message.obtain();
                        message.what = MSG_WELFARE_COUNTDOWN;
                        message.obj = beginnerRemainSeconds;
                        sendMsg(message);
                        // At zero or below, the countdown text is replaced by the welfare label on
                        // the main thread and the timer stops. No later tick can push the value
                        // further negative.
                        if (beginnerRemainSeconds <= 0) {
                            runOnUiThread(() -> beginnerWelfareText.setText(R.string.live_new_user_welfare));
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
        // These keys must match the ones read in onRestoreInstanceState. roomParams is stored
        // through its Serializable form.
        outState.putParcelable(ROOM_INFO_KEY,roomInfo);
        // The map is cast to Serializable; the cast works only for a map class that implements it,
        // such as the HashMap that switchRoom builds.
        outState.putSerializable(ANCHOR_RID_KEY, (Serializable) roomParams);
        outState.putInt("screenOrientation", screenOrientation);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug(TAG,"onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        // Only portrait, as set by switchToPortrait, is re-applied here.
        screenOrientation = savedInstanceState.getInt("screenOrientation");
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            switchToPortrait();
        }
        roomParams = (Map<String, String>) savedInstanceState.getSerializable(ANCHOR_RID_KEY);
        // This runs after onCreate and onStart, so these values replace the ones initData already
        // used; nothing is reloaded here.
        roomInfo = savedInstanceState.getParcelable(ROOM_INFO_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each socket reconnects only when it is down. The message presenter restarts together
        // with the first socket only, not with flowerSocket.
        if (!chatSocket.isConnected()) {
            chatSocket.connect();
            messagePresenter.register();
        }
        if (!flowerSocket.isConnected()) {
            flowerSocket.connect();
        }

        // The gift effect gate is cleared on every resume, so the next MSG_PLAY_GIFT_EFFECT starts
        // a new effect even if an earlier one never reported its end.
        effectPlaying = false;

        // Foreground true here is paired with false in onStop.
        RongCloudHelper.getInstance().setForeground(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        RongCloudHelper.getInstance().setForeground(false);
    }

    /**
     * Closes the topmost layer first: the private-message panel (unless its fragment handles back
     * itself), then the emoji panel or emblem view, then the gift dialog. Only when none of these
     * is open does back lead toward exiting.
     */
    @Override
    public void onBackPressed() {
        if (conversationLayout.getVisibility() == View.VISIBLE) {
            if (!conversationListFragment.onBackPressed()) {
                conversationLayout.startAnimation(dialogOutAnim);
                conversationLayout.setVisibility(View.INVISIBLE);
                RongCloudHelper.getInstance().setConversationClosed(true);
            }
            return;
        }

        if (bottomPanel.getVisibility() == View.VISIBLE || fansEmblemView.isShown()) {
            bottomPanel.setVisibility(View.GONE);
            fansEmblemView.setVisibility(View.GONE);
        } else if (giftDialog.isShowing()) {
            giftDialog.dismiss();
        } else {
            // In MODE_EXIT, back posts MSG_BOX_CODE instead of starting the exit sequence.
            if (chatMode == MODE_EXIT) {
                sendEmptyMsg(MSG_BOX_CODE);
                return;
            }
            // Example: presses at 10.0 s and 11.5 s finish the screen; presses at 10.0 s and 12.5
            // s only show the prompt again and move the reference to 12.5 s.
            long currentTime = System.currentTimeMillis();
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
        // RoomStateHelper is reset on every new intent, even when the rid does not change.
        RoomStateHelper.reset();
        if (intent != null) {
            String curRid = roomParams.get("rid");
            roomParams = (Map<String, String>) intent.getSerializableExtra(ANCHOR_RID_KEY);
            // 快速切换同一个房间不刷新
            String newRid = roomParams.get("rid");
            privateRoom = Utils.strBool(roomParams.get(ANCHOR_PRIVATE_KEY));
            // The old rid is read before roomParams is replaced. Re-entering the same room keeps
            // the current state, while privateRoom is still refreshed from the new intent.
            if (!curRid.equals(newRid)) {
                // resetRoom stops the sockets and clears roomInfo, but it does not load the new
                // room.
                resetRoom();
            }
        }
    }

    /**
     * Teardown order: the network receiver and fragments go first, then sockets, dialogs, timers
     * and handler messages. mHandler is nulled here, so any handler access later in this method
     * has to check it first.
     */
    @Override
    public void onDestroy() {

        unregisterNetworkReceiver();

        removeAllFragments();
        stopWebSocket();
        if (userCardDialog != null && userCardDialog.isShowing()) {
            userCardDialog.dismiss();
        }

        barrageView.release();
        danmuView.release();

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        favorLayout.removeAllViews();

        dismissDialog();

        // The MutableContextWrapper is pointed at ToastUtil's context before destroy, so the
        // discarded WebView no longer refers to this activity; the view is also removed from its
        // parent.
        if (rechargeWebView != null) {
            ((MutableContextWrapper) rechargeWebView.getContext()).setBaseContext(ToastUtil.getContext());
            ((ViewGroup) rechargeWebView.getParent()).removeView(rechargeWebView);
            rechargeWebView.removeAllViews();
            rechargeWebView.destroy();
            rechargeWebView = null;
        }

        if (luckyBoxWebView != null) {
            ((MutableContextWrapper) luckyBoxWebView.getContext()).setBaseContext(ToastUtil.getContext());
            ((ViewGroup) luckyBoxWebView.getParent()).removeView(luckyBoxWebView);
            luckyBoxWebView.removeAllViews();
            luckyBoxWebView.destroy();
            luckyBoxWebView = null;
        }

        cancelCountdown();
        RoomStateHelper.reset();

        if (hotRankPopup != null) {
            hotRankPopup.release();
            hotRankPopup = null;
        }
        // The presenter may already have been unregistered by finish; here it is unregistered
        // again before super.onDestroy.
        messagePresenter.unregister();
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        VoiceChatFreezeHelper.getInstance().release();
        pkView.release();
        liveBoxLayout.release();
        // The chat socket is released last, after stopWebSocket has already disconnected it
        // earlier in this method.
        chatSocket.release();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info(TAG,"onConfigurationChanged:"+newConfig.toString());
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//land
            Logger.warn(TAG,"change screen full...begin");
            Logger.warn(TAG,"change screen full...finish");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//port
            Logger.warn(TAG,"change PORTRAIT_SREEN...begin");
            Logger.warn(TAG,"change PORTRAIT_SREEN...end");
        }
    }

    /**
     * Brings the screen back to an empty room without leaving the activity. State and queues are
     * cleared first, then handler messages, so that pending slot hides and gift effects do not
     * fire in the next room, then the sockets and views. When onNewIntent calls this, privateRoom
     * already holds the new intent's value.
     */
    protected void resetRoom() {
        roomInfo = null;
        audienceCount = 0;
        giftPanel.reset();
        pendingJsonQueue.clear();
        giftQueue.clear();

        mHandler.removeCallbacksAndMessages(null);
        // 先断开房间连接
        stopWebSocket();

        chatFragment.clear();
        entryLayout.setVisibility(View.GONE);

        barrageView.clear();
        danmuView.clear();

        overlayLayout.setVisibility(View.GONE);

        // Slots are hidden with GONE here, while the timed hide uses INVISIBLE; showGiftEffect
        // treats any slot that is not VISIBLE as free.
        for (RelativeLayout relativeLayout : relativeLayoutList) {
            relativeLayout.clearAnimation();
            relativeLayout.setVisibility(View.GONE);
        }

        hotRankText.setVisibility(View.GONE);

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

        updatePrivateRoomView(privateRoom);

        liveBoxLayout.reset();

        fansEmblemView.clear();
        pkView.reset();

        activityLayout.clearData();
    }

    /**
     * Only hides the broadcast card views: a false value leaves them as they are.
     */
    protected void updatePrivateRoomView(boolean privateRoom) {
        if (privateRoom) {
            anchorPrivateText.setVisibility(View.GONE);
            anchorPrivateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 切换到横屏模式
     */
    protected void switchToLandscape() {
        // Saved with the instance state.
        screenOrientation = Configuration.ORIENTATION_LANDSCAPE;

        // The view is removed before it is added, because a view can have only one parent and
        // addView throws while it still has one.
        ViewGroup parent = (ViewGroup) guardLayout.getParent();
        parent.removeView(guardLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.BELOW, R.id.live_top_layout);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.playing_ranking_layout_show);
        // Index 0 puts the guard row first among cameraPreview's children, so it is drawn beneath
        // the others.
        cameraPreview.addView(guardLayout, 0, params);

        RelativeLayout.LayoutParams watermarkLayoutLp = (RelativeLayout.LayoutParams) watermarkLayout.getLayoutParams();
        // In landscape, the watermark and activity layouts sit lower: 90.66 dp and 130.66 dp,
        // against 54 dp and 94 dp in portrait.
        watermarkLayoutLp.topMargin = Utils.dip2px(mActivity, 90.66f);
        watermarkLayout.setLayoutParams(watermarkLayoutLp);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) activityEntryLayout.getLayoutParams();
        rlp.topMargin = Utils.dip2px(mActivity, 130.66f);
        activityEntryLayout.setLayoutParams(rlp);

        RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams) bottomMenuLayout.getLayoutParams();
        btnLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        btnLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnLp.addRule(RelativeLayout.LEFT_OF, R.id.live_gift_btn_layout);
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

        // Gift effects are hidden on the switch; MSG_GIFT_SENT queues effects only in portrait,
        // and a loaded effect plays only in portrait.
        giftEffectView.setVisibility(View.GONE);
        chatFragmentLayout.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) conversationContainer.getLayoutParams();
        lp.height = (int) mActivity.getResources().getDimension(R.dimen.live_conversation_layout_heigth);
        conversationContainer.setLayoutParams(lp);

        giftPanel.refresh();

        RelativeLayout.LayoutParams levelRlp = (RelativeLayout.LayoutParams) levelUpLayout.getLayoutParams();
        levelRlp.topMargin = Utils.dip2px(mActivity, 100);
        levelUpLayout.setScaleX(1.0f);
        levelUpLayout.setScaleY(1.0f);
        levelUpLayout.setLayoutParams(levelRlp);

        RelativeLayout.LayoutParams bonusRlp = (RelativeLayout.LayoutParams) bonusAnimationLayout.getLayoutParams();
        bonusRlp.topMargin = Utils.dip2px(mActivity, 130);
        bonusRlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // From API 17 on, removeRule clears CENTER_IN_PARENT; earlier versions clear it by setting
        // the rule to 0.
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
        // onRestoreInstanceState re-applies this mode when it reads ORIENTATION_PORTRAIT.
        screenOrientation = Configuration.ORIENTATION_PORTRAIT;

        ViewGroup parent = (ViewGroup) guardLayout.getParent();
        parent.removeView(guardLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, R.id.live_report);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.live_anchor_info_layout);
        giftBarContainer.addView(guardLayout, params);

        RelativeLayout.LayoutParams rlpOne = (RelativeLayout.LayoutParams) watermarkLayout.getLayoutParams();
        rlpOne.topMargin = Utils.dip2px(mActivity, 54);
        watermarkLayout.setLayoutParams(rlpOne);

        RelativeLayout.LayoutParams rlpTwo = (RelativeLayout.LayoutParams) activityEntryLayout.getLayoutParams();
        rlpTwo.topMargin = Utils.dip2px(mActivity, 94);
        activityEntryLayout.setLayoutParams(rlpTwo);

        RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams) bottomMenuLayout.getLayoutParams();
        btnLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomMenuLayout.setOrientation(LinearLayout.VERTICAL);
        giftBarView.setVisibility(View.GONE);
        bottomMenuLayout.setLayoutParams(btnLp);

        // Gift effects still waiting are dropped on entering portrait.
        giftQueue.clear();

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
        // The level-up layout is scaled to 0.7 in portrait and back to 1.0 in landscape.
        levelUpLayout.setScaleX(.7f);
        levelUpLayout.setScaleY(.7f);
        levelRlp.topMargin = Utils.dip2px(mActivity, 50);
        levelUpLayout.setLayoutParams(levelRlp);

        RelativeLayout.LayoutParams bonusRlp = (RelativeLayout.LayoutParams) bonusAnimationLayout.getLayoutParams();
        bonusRlp.topMargin = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bonusRlp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            bonusRlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        }
        bonusRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bonusAnimationLayout.setLayoutParams(bonusRlp);
    }

    /**
     * Dispatches on the request code. A completed login refreshes the balance and reconnects both
     * sockets under the new identity; the guard, prop store, welfare and user-state returns each
     * refresh the balance or the gift panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_LOGIN) {
            // 当前页面跳转登陆界面
            Logger.d(TAG, "onActivityResult REQUEST_CODE_LOGIN " + resultCode);
            // Only result code 100 is treated as a completed login here.
            if (resultCode == 100) {
                String coins = UserInfoConfig.getInstance().coin; // 余额
                if (!Utils.isStrEmpty(coins)) {
                    giftPanel.coinBalance = coins;
                }
                giftPanel.coinText.setText(giftPanel.coinBalance);
                currentUserId = UserInfoConfig.getInstance().id;
                // reconnect rebuilds both URLs, so the new session and uid cookies are read by
                // buildChatSocketUrl and buildFlowerUrl.
                chatSocket.reconnect(buildChatSocketUrl());
                flowerSocket.reconnect(buildFlowerUrl());
            }
        } else if (requestCode == 4112) {
            if (resultCode == RESULT_OK) {
                chatSocket.send(WebSocketClient.REFRESH_MESSAGE);
            }
        } else if (requestCode == REQUEST_CODE_GUARD) {
            // refreshBalanceOnReturn makes the balance update happen once per return from the guard page. It is
            // cleared on the first success and stays set if the request fails.
            refreshBalanceOnReturn = true;
            payApi.getUserInfo().as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,
                    Lifecycle.Event.ON_DESTROY)))
                    .subscribe(new ApiObserver() {
                        @Override
                        public void onNext(Object value) {
                            handleUserInfo((UserInfoConfig) value);
                        }

                        public void handleUserInfo(UserInfoConfig userInfo) {
                            dismissLoadingDialog();
                            if (refreshBalanceOnReturn) {
                                refreshBalanceOnReturn = false;
                                String coins = UserInfoConfig.getInstance().coin; // 余额
                                if (!Utils.isStrEmpty(coins)) {
                                    giftPanel.coinBalance = coins;
                                    giftPanel.coinText.setText(giftPanel.coinBalance);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissLoadingDialog();
                        }
                    });
        } else if (requestCode == REQUEST_CODE_PROP_STORE) {
            // The cached coin value is re-read whatever the result code is.
            giftPanel.coinBalance = UserInfoConfig.getInstance().coin;
            giftPanel.coinText.setText(giftPanel.coinBalance);
        } else if (requestCode == REQUEST_CODE_NEW_USER_WELFARE) {
            // 新人福利
            giftPanel.refresh();
        } else if (requestCode == REQUEST_CODE_USER_STATE) {
            giftPanel.coinBalance = UserInfoConfig.getInstance().coin;
            giftPanel.coinText.setText(giftPanel.coinBalance);
            messagePresenter.refreshUserState();
        } else if (requestCode == REQUEST_CODE_WELFARE && resultCode == RESULT_OK) {
            giftPanel.refresh();
            messagePresenter.refreshWelfare();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_gif_user_photo:
                MobclickAgent.onEvent(FeizaoApp.appContext, "clickHeadInGift");
                chatClickListener.onClick((String) v.getTag(R.id.tag_first),
                        (String) v.getTag(R.id.tag_second));
                break;
            case R.id.live_chat:
                // Opens the chat bar: marks live chat as read, hides the emoji panel and share
                // button, then toggles the soft keyboard. Once the keyboard is seen as open, the
                // listener from registerKeyboardListener shows the chat bar.
                if (roomInfo != null && roomInfo.moderator != null) {
                    messagePresenter.onChatOpened(roomInfo.moderator.id);
                }
                UserInfoConfig.getInstance().updateIsReadLiveChat(true);
                chatNoticeIcon.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.GONE);
                chatInput.requestFocus();
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                showBroadcastTip();
                break;
            case R.id.live_conversation_message:
                // The double-tap window equals the slide-in animation's length, so a second tap
                // during the animation is ignored. Nothing opens before roomInfo has loaded.
                if (!Utils.isFastDoubleClick(slideInAnimation.getDuration()) && roomInfo != null
                        && roomInfo.moderator != null) {
                    MobclickAgent.onEvent(FeizaoApp.appContext, "privateMessageInButtomButton");
                    // Anchor info is set once per room; resetRoom sets it back to null, so the
                    // next room's anchor is picked up here.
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
                    // The guard page URL is the configured base followed by the anchor id;
                    // returning from it refreshes the balance in onActivityResult.
                    openWebPage(UrlConfig.getUrl(UrlConfig.URL_GUARD) + roomInfo.moderator.id, true,
                            REQUEST_CODE_GUARD);
                    EventTracker.getInstance().track("ClickGuardButtonOfBroadcastRoom", roomInfo.id);
                }
                break;
            case R.id.swipebacklayout:
                MobclickAgent.onEvent(FeizaoApp.appContext, "clickScreenToSendFlower");
                EventTracker.getInstance().track("clickScreenToSendFlower");
                sendFlower();
                break;
            case R.id.playing_ranking_layout_show:
                MobclickAgent.onEvent(FeizaoApp.appContext, "rankingListInLiveroom");
                Bundle bundle = new Bundle();
                bundle.putString("rid", roomParams.get("rid"));
                IntentUtils.gotoActivity(this, LiveRankActivity.class, bundle, -1);
                break;
            case R.id.hot_rank_now_rank:
                // The popup shows at once with whatever it already holds; loadHotRank then fills
                // it when the request returns, through updateHotRank.
                hotRankPopup.showAtLocation(popupParentView, Gravity.CENTER, 0, 0);
                loadHotRank();
                break;
            case R.id.private_user_logo:
                MobclickAgent.onEvent(FeizaoApp.appContext, "clickUserImgOfTheOnlineAudience");
                EventTracker.getInstance().track("clickUserImgOfTheOnlineAudience");
                chatClickListener.onClick((String) v.getTag(R.id.tag_first),
                        (String) v.getTag(R.id.tag_second));
                break;
            case R.id.live_new_user_welfare_layout:
                EventTracker.getInstance().trackClick("ClickNewWelfareButtonofBroadcastRoom");
                openWebPage(UrlConfig.getUrl(UrlConfig.URL_NEW_USER_WELFARE), true, REQUEST_CODE_NEW_USER_WELFARE);
                break;
            case R.id.live_gift_rl_count_bonus_times:
                // Tapping the countdown area while the ripple is showing closes the countdown and
                // stops its timer.
                if (bonusTimeRipple.isShown()) {
                    bonusTimeRipple.setVisibility(View.GONE);
                    bonusTimesCountLayout.setVisibility(View.GONE);
                    cancelCountdown();
                }
                break;
            case R.id.live_gift_bonus_times_btn_count_time:
                // The countdown restarts before the send. If sendBonusGift returns false, the
                // countdown is closed at once; otherwise the ripple animation starts.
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
                MobclickAgent.onEvent(FeizaoApp.appContext, "reportInLiveRoom");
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
        // Only for rooms not flagged anchor_private. The tip is shown once: the flag is saved
        // before the 5 s delayed hide.
        if (!Utils.strBool(roomParams.get(ANCHOR_PRIVATE_KEY))) {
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
        // Builds a private conversation model marked as coming from the live room, shows the panel
        // without its slide animation, and asks the list fragment to open that conversation.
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
        // bonusAnimPlaying allows only one bonus animation at a time. A call made while one is playing
        // returns at once, and onAnimationEnd clears the flag and calls this again to take the
        // next entry.
        if (bonusAnimPlaying) {
            return;
        }
        String timesNum = bonusTimesQueue.poll();
        // An empty or missing entry ends playback and throws away any entries still queued behind
        // it.
        if (TextUtils.isEmpty(timesNum)) {
            bonusTimesQueue.clear();
            return;
        } else {
            bonusAnimPlaying = true;
        }
        // The number image is looked up by name from the prefix plus the multiplier string.
        int resId = Utils.getFiledDrawable("ic_icon_bonus_times_", timesNum);
        // 放置背景
        bonusTimesNumImage.setBackgroundResource(resId);

        // 奖励次数动画
        Animation animation = bonusNumAnimationSet.getAnimations().get(bonusNumAnimationSet.getAnimations().size() - 1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 背景动画循环播放
                Animation bgAnimation = bonusBgAnimationSet.getAnimations().get(0);
                bgAnimation.setRepeatCount(Animation.INFINITE);
                bonusTimesNumBg.setVisibility(View.VISIBLE);
                bonusTimesNumBg.startAnimation(bonusBgAnimationSet);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bonusTimesNumImage.clearAnimation();
                bonusTimesNumBg.clearAnimation();
                bonusTimesNumImage.setVisibility(View.GONE);
                bonusTimesNumBg.setVisibility(View.GONE);
                bonusAnimationLayout.setVisibility(View.GONE);
                bonusAnimPlaying = false;
                playNextBonusAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bonusAnimationLayout.setVisibility(View.VISIBLE);
        bonusTimesNumImage.setVisibility(View.VISIBLE);
        bonusTimesNumImage.startAnimation(bonusNumAnimationSet);
    }

    /**
     * 开始播放时间倒计时
     */
    private void startBonusTimer() {
        // Any running countdown is cancelled first, so a restart never leaves two timers lowering
        // bonusRemainMillis.
        cancelCountdown();
        bonusRemainMillis = 5000;
        bonusCountdownTimer = new Timer();
        bonusTimesCountText.setText(TimeFormatter.format(bonusRemainMillis, TimeFormatter.STYLE_SECOND, "."));

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick posts to the UI thread, where both the subtraction and the redraw
                // happen, so only that thread changes bonusRemainMillis.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bonusRemainMillis -= 10;
                        bonusTimesCountText.setText(TimeFormatter.format(bonusRemainMillis, TimeFormatter.STYLE_SECOND, "."));
                        // At zero the views hide, and cancelCountdown stops the timer from inside
                        // its own task.
                        if (bonusRemainMillis <= 0) {
                            bonusTimeRipple.setVisibility(View.GONE);
                            bonusTimesCountLayout.setVisibility(View.GONE);
                            cancelCountdown();
                        }
                    }
                });
            }

        };
        // 每10ms刷新一次
        bonusCountdownTimer.schedule(timerTask, 10, 10);
    }

    @Override
    public boolean onPreviewTouch(MotionEvent event) {
        sendFlower();
        return false;
    }

    @Override
    public boolean onOffsetChanged(float scrollPercent) {
        return false;
    }

    protected static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Decodes a drawable or raw resource at its stored pixel size. BitmapFactory returns null when
     * it cannot decode the resource.
     */
    protected Bitmap decodeRawBitmap(Resources res, int resId) {
        TypedValue value = new TypedValue();
        // getValue fills value with the density of the resource variant that was picked;
        // using it as inTargetDensity makes the target match the source, so the bitmap is decoded
        // at its stored pixel size with no density scaling.
        res.getValue(resId, value, true);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(res, resId, opts);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // msgHideGiftGroup1-3 hide combo slots 0-2, so relativeLayoutList must hold at least three
            // layouts.
            case msgHideGiftGroup1:
                // 连击礼物效果隐藏
                hideView(relativeLayoutList.get(0));
                break;
            case msgHideGiftGroup2:
                hideView(relativeLayoutList.get(1));
                break;
            case msgHideGiftGroup3:
                hideView(relativeLayoutList.get(2));
                break;
            case MSG_UPDATE_AUDIENCE:
                // 更新标题观众人数
                audienceText.setText(String.format(mActivity.getResources().getString(R.string.live_audience_num), String.valueOf(audienceCount)));
                break;
            case MSG_BROADCAST_BALANCE_LACK:
            case MSG_DANMU_BALANCE_LACK:
            case MSG_BALANCE_LACK_TIP:
            case MSG_GIFT_BALANCE_LACK: {
                // 余额不足
                if (insufficientBalanceDialog != null && insufficientBalanceDialog.isShowing()) {
                    break;
                }
                DialogInterface.OnClickListener rechargeListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTracker.getInstance().onEvent("rechargeInNotSufficientFundsBox");
                        String url = UrlConfig.getUrl(UrlConfig.URL_RECHARGE + "?via=room");
                        // The recharge page opens with request code 513, the same value as
                        // REQUEST_CODE_GUARD, so returning from it runs the guard branch of
                        // onActivityResult and refreshes the balance.
                        openWebPage(url, true, 513);
                        // This reads roomInfo.id when the button is tapped, so roomInfo must still
                        // be set then.
                        EventTracker.getInstance().onEvent("ClickRechargeButtonOfInsufficientBalancePanel", roomInfo.id);
                    }
                };
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTracker.getInstance().onEvent("ClickCancelButtonOfInsufficientBalancePanel", roomInfo.id);
                    }
                };
                // -1 marks "no string resource". Then MSG_BALANCE_LACK_TIP shows the text carried in msg.obj, and
                // the other codes use fixed resource strings.
                int textId = -1;
                String msgTip = "";
                if (msg.what == MSG_BROADCAST_BALANCE_LACK) {
                    textId = R.string.live_blance_lack_tip_for_broadcast;
                } else if (msg.what == MSG_DANMU_BALANCE_LACK) {
                    textId = R.string.live_blance_lack_tip_for_danmu;
                } else if (msg.what == MSG_BALANCE_LACK_TIP) {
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
            case MSG_GIFT_SENT: {
                // For the sender's own gift with bonus multipliers, every multiplier is queued and
                // the balance is taken from leftCoin. Any exception in that block, such as a null
                // giftBonus, is caught, so the rest of this case still runs.
                OnSendGifBean giftInfo = (OnSendGifBean) msg.obj;
                // 礼物奖励倍数
                try {
                    if (giftInfo.giftBonus.bonus_times != null && giftInfo.giftBonus.bonus_times.length > 0
                            && giftInfo.fromUid.equals(currentUserId)) {
                        for (String bonusTimes : giftInfo.giftBonus.bonus_times) {
                            bonusTimesQueue.offer(bonusTimes);
                        }
                        playNextBonusAnimation();
                        giftPanel.coinBalance = giftInfo.leftCoin;
                        UserInfoConfig.getInstance().updateCoin(giftPanel.coinBalance);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 按播放次数加入动效队列
                if (!TextUtils.isEmpty(giftInfo.androidSvgaEffect) && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Each play of the animation adds its own queue entry and its own MSG_PLAY_GIFT_EFFECT. For
                    // example, animationTimes 3 adds the same bean three times. Zero or less adds
                    // nothing, and landscape adds nothing at all.
                    for (int i = 0; i < giftInfo.animationTimes; i++) {
                        giftQueue.offer(giftInfo);
                        sendEmptyMsg(MSG_PLAY_GIFT_EFFECT);
                    }
                }
                // Only combo gifts go to the side slots.
                if (giftInfo.combo) {
                    showGiftEffect(giftInfo);
                }

                // For the user's own gift, a coin gift sets the balance from leftCoin, while a
                // package gift (pkgItemsetId set) updates that item's count by num instead.
                if (giftInfo.fromUid.equals(currentUserId)) {
                    ToastUtil.showToast("赠送成功");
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
            case MSG_PLAY_GIFT_EFFECT: {
                // Only one gift effect plays at a time. Every path that sets effectPlaying to true
                // must later clear it and send MSG_PLAY_GIFT_EFFECT again, or the rest of giftQueue waits. Surplus
                // MSG_PLAY_GIFT_EFFECT messages are dropped here while an effect runs.
                if (effectPlaying) {
                    break;
                }
                Logger.d(TAG, "showGifEffect...MSG_SHOW_GIF_GIFT_SUCCESS");
                final OnSendGifBean giftInfo = giftQueue.poll();
                if (giftInfo != null) {
                    // PK 礼物只刷新守护列表
                    if (giftInfo.locGift != null && giftInfo.locGift.equals("pk")) {
                        refreshGuards(messagePresenter.getAnchorGuards());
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
                                // MSG_PLAY_GIFT_EFFECT sent here is not turned away by the effectPlaying gate.
                                effectPlaying = false;
                                sendEmptyMsg(MSG_PLAY_GIFT_EFFECT);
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
                                    public void onEffectLoaded(EffectComposition composition) {
                                        Logger.d(TAG, "showGifEffect...loading EffectComposition：" + composition);
                                        // A composition that failed to load, or one that arrives
                                        // after a switch to landscape, is skipped: the gate is
                                        // released and the next entry is requested.
                                        if (composition != null && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                            giftEffectView.setConfig(composition);
                                            giftEffectView.setVisibility(View.VISIBLE);
                                            giftEffectView.startEffect(adapter);
                                        } else {
                                            Logger.d(TAG, "showGifEffect...礼物动效播放失败，播放下一个");
                                            effectPlaying = false;
                                            sendEmptyMsg(MSG_PLAY_GIFT_EFFECT);
                                        }
                                    }
                                });
                    }

                }
                break;
            }
            case MSG_SEND_FLOWER:
                // 展示点赞信息
                favorLayout.addFavor();
                break;
            case MSG_ADD_CHAT_MESSAGE: {
                SpannableString string = chatFragment.buildMessage((String) msg.obj);
                chatFragment.addMessage(string);
                break;
            }
            case MSG_UPDATE_GIFT_COUNT:
                giftPanel.updateCount(msg.arg1);
                break;
            case MSG_GUARD_BOUGHT: {
                // 添加购买守护人
                LiveAnchorGuard guard = (LiveAnchorGuard) msg.obj;
                // The guard cost is parsed as an int and added to the anchor's total, as for
                // gifts.
                long guarderCoin = anchorEarnCoin + Integer.parseInt(guard.cost);
                anchorEarnCoin = guarderCoin;
                anchorEarnCoinView.setText(String.valueOf(anchorEarnCoin));
                List<LiveAnchorGuard> data = guardAdapter.getData();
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
                for (int i = 0; i < data.size(); i++) {
                    LiveAnchorGuard item = data.get(i);
                    if (item.timeType.equals(guard.timeType)) {
                        showIndex = i;
                        break;
                    }
                }
                data.add(showIndex, guard);

                ViewGroup.LayoutParams params = guardListView.getLayoutParams();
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
            case MSG_ADD_ANCHOR_COIN: {
                // msg.obj must be an Integer, which is how onBoxCostUpdated sends it.
                long currentEarnCoin = anchorEarnCoin + (Integer) msg.obj;
                anchorEarnCoin = currentEarnCoin;
                anchorEarnCoinView.setText(String.valueOf(anchorEarnCoin));
                break;
            }
            case MSG_WELFARE_COUNTDOWN:
                // 更新新手福利文本
                long leftSeconds = (long) msg.obj;
                // The welfare layout hides once 60 s or less remain. For example 120 becomes 60
                // and hides the layout, and the next tick reaches 0 and stops the timer.
                if (leftSeconds <= 60) {
                    beginnerWelfareText.setText(R.string.live_new_user_welfare);
                    beginnerWelfareLayout.setVisibility(View.GONE);
                } else {
                    beginnerWelfareText.setText(TimeFormatter.format(leftSeconds * 1000, TimeFormatter.STYLE_HOUR));
                }
                break;
            case MSG_SHOW_USER_ENTRY: {
                // An entry starts only while mountQueueState is 0, so an entry with a mount waits
                // until both the banner and the mount effect have released their counts.
                if (mountQueueState == 0) {
                    Map<String, String> enterMap = mountQueue.poll();
                    if (enterMap != null) {
                        showUserEntry(enterMap);
                        // A mount effect plays only for a positive mountId that comes with an
                        // effect URL.
                        if (Utils.getInteger(enterMap.get("mountId"), 0) > 0 && !TextUtils.isEmpty(enterMap.get("androidMount"))) {
                            playMountEffect(enterMap.get("androidMount"));
                        }
                    }
                }
                break;
            }
            case MSG_SHOW_LEVEL_UP: {
                // Level-up notices play one at a time. The next one is taken from levelUpQueue only
                // when the previous layout is no longer visible.
                if (levelUpLayout.getVisibility() != View.VISIBLE) {
                    JSONObject object = levelUpQueue.poll();
                    if (object != null) {
                        showLevelUp(object.optString("nickname"), object.optString("moderatorLevel"), object.optString("moderatorLevelName"));
                    }
                }
                break;
            }
            case MSG_BANNER_LOADED:// 获取轮播图成功后进行刷新
                if (bannerInfos.size() > 0) {
                    bottomImage.setVisibility(View.VISIBLE);
                    // Only the last banner is shown. Its keys 0 and 1 go into the view tags, and
                    // INDEX_IMAGE is the image to load.
                    SparseArray<String> url = bannerInfos.get(bannerInfos.size() - 1);
                    bottomImage.setTag(R.id.tag_second, url.get(INDEX_SECOND_TAG));
                    bottomImage.setTag(R.id.tag_first, url.get(INDEX_FIRST_TAG));
                    ImageLoader.getInstance().loadImage(mActivity.getApplicationContext(), bottomImage, url.get(INDEX_IMAGE));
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
        // The price is stored first, so updateBroadcastCardCount can put it into the hint shown
        // when there is no card.
        broadcastCardPrice = model.price;
        updateBroadcastCardCount(model.cardNum);
    }

    /**
     * Reads the count back from the text view. Empty or non-numeric text gives 0, and negative
     * values also become 0.
     */
    private int getBroadcastCardCount() {
        int cardNum = 0;
        try {
            cardNum = Integer.parseInt(broadcastCardCountText.getText().toString().trim());
            if (cardNum <= 0) {
                cardNum = 0;
            }
        } catch (NumberFormatException e) {
            // 不理会
        }
        return cardNum;
    }

    public void updateBroadcastCardCount(int leftCards) {
        // The text is set even for 0, but the count is hidden with INVISIBLE, which keeps its
        // space, when it is 0 or less. The hint changes only while broadcast mode is selected.
        broadcastCardCountText.setText(leftCards + "");
        broadcastCardCountText.setVisibility(leftCards > 0 ? View.VISIBLE : View.INVISIBLE);
        if (broadcastToggleIcon.isSelected()) {
            // 切换到广播界面时
            if (leftCards <= 0) {//如果广播卡数量为0,提示广播使用价格
                chatInput.setHint(getString(R.string.chat_tips_without_broadcast_card, broadcastCardPrice));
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

    public void onRandomPKInvite(OnInvitePK pk) {

    }

    public void onRefusePK(OnRefusePK refuse) {
        pkView.onRefusePK(refuse);
    }

    public void onRandomPKRefused(OnRefusePK refuse) {

    }

    public void onPKStart(OnPKStart start) {
        pkView.onPKStart(start);
    }

    public void onPKResult(OnPKResult result) {
        // The summary is written before pkView handles the result, so it uses the winner message
        // pkView held before this result. It is written only when this room's anchor won.
        if (result.winner.equals(anchorId)) {
            showPKSummary();
        }
        pkView.onPKResult(result);
    }

    public void onPKEnd(OnPKEnd end) {
        // For a surrender with a known endMid, a summary is written only when the ending side is
        // not this room's anchor.
        if (end.type == OnPKEnd.TYPE_SURRENDER && end.endMid != null) {
            if (!end.endMid.equals(anchorId)) {
                showPKSummary();
            }
        }
        pkView.onPKEnd(end);
    }

    private void showPKSummary() {
        if (pkView.getWinnerMsg() != null) {
            SpannableString string = chatFragment.buildMessage(pkView.getWinnerMsg());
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

    public void onNewIntruder(PKIntruder pkIntruder) {
        pkView.onNewIntruder(pkIntruder);
    }

    public void onPKConfig(LivePKConfig config) {
        // pkView gets the config even when isPk is null or false; showPKViews runs only when it is
        // true.
        if (config.isPk != null && config.isPk) {
            pkView.showPKViews();
        }
        pkView.applyConfig(config.isPk != null && config.isPk, anchorId, config);
    }

    public void updatePKList(List<PKIntruder> lists) {
        pkView.onIntruders(lists);
    }

    public void updateExtraGiftNumbers(List<LiveGiftNum> gifts) {
        giftPanel.setExtraGiftNumbers(gifts);
    }

    public void onPlayAnimation(OnPlayAnimationBean bean) {
        // Wraps a bare effect URL in a gift bean with no pName, so showGiftTip hides the overlay
        // for it. isWelfareBox makes the box view appear when the effect ends.
        OnSendGifBean giftInfo = new OnSendGifBean();
        giftInfo.androidSvgaEffect = bean.androidEffect;
        giftInfo.isWelfareBox = bean.isWelfareBox;
        giftQueue.offer(giftInfo);
        sendEmptyMsg(MSG_PLAY_GIFT_EFFECT);
    }

    public void showGameEntry(List<LiveGame> games) {
        // A null or empty list hides the game entry. Otherwise the click listener keeps this list,
        // which must be an ArrayList because it is cast for newInstance.
        if (games == null || games.size() == 0) {
            gameEntryLayout.setVisibility(View.GONE);
        } else {
            if (!UserInfoConfig.getInstance().isOpenGame) {
                gameUnreadIcon.setVisibility(View.VISIBLE);
            }
            gameEntryLayout.setVisibility(View.VISIBLE);
            gameEntryLayout.setOnClickListener(v -> {
                if (!Utils.isFastDoubleClick()) {
                    EventTracker.getInstance().onClickEvent("ClickBroadcastRoom_GameButton");
                    gameUnreadIcon.setVisibility(View.GONE);
                    UserInfoConfig.getInstance().updateIsOpenGame(true);
                    GameListDialogFragment fragment = GameListDialogFragment.newInstance((ArrayList<LiveGame>) games);
                    fragment.show(getSupportFragmentManager(), "GameListDialogFragment");
                    fragment.setItemClickListener(liveGame -> {
                        fragment.dismiss();
                        if (!Utils.isFastDoubleClick() && liveGame != null && liveGame.url != null) {
                            EventTracker.getInstance().onClickEvent("ClickBroadcastRoom_Game_" + liveGame.type);
                            // A widthHeight of 0 opens the full-screen game activity; any other
                            // value opens the overlay dialog.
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

    public void updateAccountBalance(OnAccountChange msg) {
        com.orhanobut.logger.Logger.e("onAccountChange");
        // Only changes for the current user are applied; a null uid is ignored.
        if (msg.uid != null) {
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
        // Closes the emoji panel and emblem view. The keyboard is asked to hide only when the
        // layout listener has seen it open.
        bottomPanel.setVisibility(View.GONE);
        fansEmblemView.setVisibility(View.GONE);
        // 键盘没有收起时，同时收起键盘
        if (keyboardShown) {
            inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);
        }

    }

    private void showConversationList() {
        // The fragment and its listeners are built only once; later calls just show it, or add it
        // if it was removed.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (null == conversationListFragment) {
            conversationListFragment = new RongCloudLiveConversationListFragment();
            conversationListFragment.setmViewOnClickListener(buyPropClickListener);
            conversationListFragment.setEmotionBroadListener(new RongCloudConversationFragment.EmotionBroadListener() {
                @Override
                public void onBoardExpanded(int i) {
                    Logger.d(TAG, "onBoardExpanded i:" + i);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) conversationContainer.getLayoutParams();
                    // Expanding adds i px to the current height; collapsing does not subtract it
                    // but sets a fixed height.
                    layoutParams.height += i;
                    conversationContainer.setLayoutParams(layoutParams);
                }

                @Override
                public void onBoardCollapsed() {
                    Logger.d(TAG, "onBoardCollapsed");
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) conversationContainer.getLayoutParams();
                    // Collapsing restores a fixed height: 213 dp in portrait,
                    // otherwise the dimension resource.
                    if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        layoutParams.height = Utils.dip2px(mActivity, 213);
                    } else {
                        layoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.live_conversation_layout_heigth);
                    }
                    conversationContainer.setLayoutParams(layoutParams);
                }
            });
        }
        if (conversationListFragment.isAdded()) {
            transaction.show(conversationListFragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.live_conversation_main, conversationListFragment).commitAllowingStateLoss();
        }
    }

    //绑定提醒模块的数据
    private void bindGiftEffectView(View itemView) {
        // Stores a view holder as the slot's tag, and bindGiftEffect reads it back, so slots must
        // be bound before any gift shows. The avatar click reads the nickname and uid tags that
        // bindGiftEffect sets.
        GiftEffectViewHolder holder = new GiftEffectViewHolder();
        holder.tvNickname = itemView.findViewById(R.id.tv_nickname);
        holder.tvGiftName = itemView.findViewById(R.id.tv_gift_name);
        holder.tvGroupGiftNum = itemView.findViewById(R.id.tv_group_gift_num);
        holder.tvGiftGroupCount = itemView.findViewById(R.id.tv_gift_group_count);
        holder.ivAvatar = itemView.findViewById(R.id.iv_avatar);
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(FeizaoApp.appContext, "clickHeadInGift");
                String nickname = (String) v.getTag(R.id.tag_first);
                String uid = (String) v.getTag(R.id.tag_second);
                chatClickListener.onClick(nickname, uid);
            }
        });
        holder.ivGiftIcon = itemView.findViewById(R.id.iv_gift_icon);
        holder.background = itemView.findViewById(R.id.rl_bg_gift);
        holder.tvContinue = itemView.findViewById(R.id.tv_continue);
        holder.bgHighLight = itemView.findViewById(R.id.bg_high_light);
        holder.starsImg = itemView.findViewById(R.id.iv_stars);
        holder.ivActivityIcon = itemView.findViewById(R.id.iv_activity_icon);
        holder.content = itemView;
        itemView.setTag(holder);
    }

    private void initGiftEffectData() {
        //存入一个数据结构包裹类  设置唯一标识性
        for (int i = 0; i < relativeLayoutList.size(); i++) {
            // Each gift effect slot gets a consecutive id starting at msgHideGiftGroup1. With
            // three layouts the ids are those of msgHideGiftGroup1-3. The list is appended to and
            // not cleared, so calling this twice adds a second set with the same ids.
            GiftEffectViewData data = new GiftEffectViewData(i + msgHideGiftGroup1);
            giftEffectDataList.add(data);
        }
    }

    private void hideView(View itemView) {
        // INVISIBLE keeps the slot's space in the layout; showGiftEffect treats the slot as free
        // again.
        itemView.clearAnimation();
        itemView.setVisibility(View.INVISIBLE);
    }

    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void removeAllFragments() {
        // commitAllowingStateLoss is needed here because commit throws after onSaveInstanceState,
        // which may already have run when onDestroy calls this.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            transaction.remove(fragments.get(i));
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Connects both sockets to URLs built from roomInfo, so roomInfo must be set. The keep-alive
     * timer is created only when absent; it first fires after 3 minutes and then every 3 minutes.
     */
    protected void startWebSocket() {
        Logger.log(TAG, "startWebSocket ---------- ", true);
        chatSocketStopped = false;
        flowerSocketStopped = false;
        // 启动websocket
        chatSocket.connect(buildChatSocketUrl());
        flowerSocket.connect(buildFlowerUrl());
        if (scheduleTimer == null) {
            scheduleTimer = new Timer();
            scheduleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    chatSocket.keepAlive();
                    flowerSocket.keepAlive();
                }
            }, 3 * 60000, 3 * 60000);
        }

    }

    /**
     * Both sockets disconnect and the keep-alive timer is dropped; startWebSocket builds a new
     * one.
     */
    protected void stopWebSocket() {
        Logger.log(TAG, "stopWebSocket ---------- ", true);
        chatSocketStopped = true;
        flowerSocketStopped = true;
        // 关闭websocket
        chatSocket.disconnect();

        flowerSocket.disconnect();

        if (scheduleTimer != null) {
            scheduleTimer.cancel();
            // 已取消的Timer不能再用，重新启动时需新建
            scheduleTimer = null;
        }

    }

    /**
     * Applies a loaded room. startWebSocket runs before giftPanel.setRoomInfo, which receives the
     * chat socket. anchorId is assigned near the end, just before the presenter loads that depend
     * on it.
     */
    public void initRoomData() {
        if (roomInfo == null) {
            return;
        }

        updateExtraGiftNumbers(roomInfo.giftSendItem);

        Logger.d(TAG, "initRoomData ------- " + roomInfo.toString());

        // Adopts the room's list object itself; onAdminSet and onAdminUnset then change that same
        // list.
        adminUids = roomInfo.adminUids;

        // The room's online number replaces the current count.
        audienceCount = roomInfo.onlineNum;

        this.bindAnchorInfo();
        this.loadGuardList();

        this.startWebSocket();

        giftPanel.setRoomInfo(roomInfo, null, chatSocket);
        giftPanel.init();

        // 初始化分享信息
        this.initShareInfo();

        // Queues the room's timed chat lines on the handler; see scheduleMessages.
        this.scheduleMessages();

        this.anchorId = roomInfo.moderator.id;
        this.messagePresenter.loadFansMedals(anchorId);
        this.messagePresenter.loadBroadcastCard();
        this.messagePresenter.loadRoomExtraInfo(roomInfo.id);
        // PK config is loaded only for rooms not flagged anchor_private.
        if (!Utils.strBool(roomParams.get(ANCHOR_PRIVATE_KEY))) {
            messagePresenter.loadPKConfig(roomInfo.id);
        }
        liveBoxLayout.setAnchorAndRoomId(anchorId, roomInfo.id);
        // Opening a box refreshes the gift panel's package gifts.
        liveBoxLayout.setOnGetBoxPackageGiftListener(() -> giftPanel.refreshPackageGifts());
        this.initActivityEntries();
    }

    /**
     * 显示领奖图标
     */
    public void showWelfareBox(final WelfareBox welfareBox) {
        if (welfareBox != null && welfareBox.show) {
            welfareBoxView.setOnClickListener(v -> {
                if (!NetworkUtil.isNetworkAvailable(ToastUtil.getContext())) {
                    ToastUtil.showToast(R.string.net_err_not_force);
                } else {
                    EventTracker.getInstance().onEvent("ClickBroadcastRoom_LuckyTreasureBoxButton");
                    openWebUrl(UrlConfig.getUrl(welfareBox.url));
                }

            });

            if (UserInfoConfig.getInstance().isShowWelfareBoxAnim) {
                welfareBoxView.setVisibility(View.VISIBLE);
            } else {
                int delayTime = welfareBox.timeWait * 1000;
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

    /**
     * True when some gift-number entry whose targetPid is neither null nor "0" has a num equal to
     * g. With entries {targetPid "0", num "66"} and {targetPid "12", num "99"}, g 99 is true and g
     * 66 is false. Unparseable nums are skipped.
     */
    private boolean hasGiftNumber(int g) {
        if (roomInfo == null || roomInfo.giftSendItem == null) {
            return false;
        }
        for (LiveGiftNum giftNum : roomInfo.giftSendItem) {
            try {
                String targetName = giftNum.targetPid;
                if (targetName == null || targetName.equals("0")) {
                    continue;
                }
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
        // Needs roomInfo. The request is disposed when the activity is destroyed, so a late
        // response does not reach updateHotRank.
        this.anchorApi.getHotRank(roomInfo.moderator.id)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ApiObserver<LiveHotRank>() {
                    @Override
                    public void onNext(LiveHotRank liveHotRank) {
                        updateHotRank(liveHotRank);
                    }
                });
    }

    private void initShareInfo() {
        // A share title from the server means all four fields come from the room. Otherwise a
        // default title, a content string with the anchor's name and a share URL built from the
        // anchor id are used.
        if (!TextUtils.isEmpty(roomInfo.shareTitle)) {
            shareTitle = roomInfo.shareTitle;
            shareContent = roomInfo.shareContent;
            shareUrl = roomInfo.shareUrl;
            sharePic = roomInfo.sharePic;
        } else {
            shareTitle = defaultShareTitle;
            shareContent = getString(R.string.live_share_content, roomInfo.moderator.trueName);
            sharePic = roomInfo.sharePic;
            shareUrl = UrlConfig.getUrl(UrlConfig.SHARE_ROOM_URL) + roomInfo.moderator.id;
        }
    }

    /**
     * 初始化活动入口
     */
    private void initActivityEntries() {
        // Private rooms never touch the activity layout, which keeps its current state.
        if (!Utils.strBool(roomParams.get(ANCHOR_PRIVATE_KEY))) {
            List<LiveRoomActivityBean> activitys = roomInfo.activityLists;
            if (activitys != null && activitys.size() != 0) {

                activityLayout.setVisibility(View.VISIBLE);
                activityLayout.setData(activitys);
                activityLayout.setOnItemClickListener(bean -> {
                    // Entries without a jump key, and double taps, do nothing. The dialog is told
                    // whether this screen is the camera stream subclass.
                    if (TextUtils.isEmpty(bean.logoJumpKey) || Utils.isFastDoubleClick()) return;
                    activityDialog = LiveActivityDialogFragment.newInstance(bean.logoJumpUrl, this instanceof LiveCameraStreamActivity);
                    activityDialog.show(getSupportFragmentManager(), "LiveActivityDialogFragment");
                });
            } else {
                activityLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initGuardViews() {
        guardLayout = findViewById(R.id.guard_layout);
        guardArrow = findViewById(R.id.guard_arrow);
        guardEmptyView = findViewById(R.id.guard_logo);
        guardListView = findViewById(R.id.guard_listview);
        bottomImage = findViewById(R.id.private_user_logo);
        guardAdapter = new ModeratorGuardAdapter(mActivity);
        // When guards are off in AppConfig, the layout is INVISIBLE, keeping its space, and the
        // list gets no adapter or item listener.
        if (AppConfig.getInstance().showGuard) {
            guardLayout.setVisibility(View.VISIBLE);
            guardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LiveAnchorGuard guard = (LiveAnchorGuard) guardAdapter.getItem(position);
                    chatClickListener.onClick(guard.nickname, guard.uid);
                }
            });
            guardListView.setAdapter(guardAdapter);
        } else {
            guardLayout.setVisibility(View.INVISIBLE);
        }
        giftPanel.setShowGuard(AppConfig.getInstance().showGuard);
    }

    private void openWebUrl(String url) {
        // The first call builds the web view inside cameraPreview and loads the URL after the
        // first layout; later calls only load the new URL. It starts INVISIBLE, becomes visible
        // when a page finishes, and goes GONE on a load error.
        if (!TextUtils.isEmpty(url)) {
            if (luckyBoxWebView == null) {
                ApiHelper.getInstance().syncCookiesToWebView();
                MutableContextWrapper wrapper = new MutableContextWrapper(this);
                luckyBoxWebView = new MyWebView(wrapper);
                cameraPreview.addView(luckyBoxWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                luckyBoxWebView.initSettings();
                // Two bridges: "recharge" in lucky-box mode, and "gBridge" for Alipay calls.
                luckyBoxWebView.addJavascriptInterface(new WebViewJsBridge(true), "recharge");
                luckyBoxWebView.addJavascriptInterface(new AlipayJsBridge(), "gBridge");
                luckyBoxWebView.setBackgroundColor(Color.TRANSPARENT);

                // 布局完成后再加载页面
                luckyBoxWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the URL is loaded once.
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
                luckyBoxWebView.setVisibility(View.INVISIBLE);
            } else {
                luckyBoxWebView.loadUrl(url);
            }
        }
    }

    private void loadRechargeWebPage(final String rechargeUrl) {
        // Only the first call creates the view and uses rechargeUrl; the URL passed to later calls
        // is not loaded. Those calls just flush pendingJsonQueue once the page has loaded.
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
                            rechargeWebView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            Logger.d(TAG, "onPageFinished");
                            rechargePageLoaded = true;
                            if (!pendingJsonQueue.isEmpty() && rechargeWebView != null) {

                                rechargeWebView.setVisibility(View.VISIBLE);
                            }
                            // Each reward JSON is passed to showWebviewAnimation as a quoted
                            // JavaScript string, in arrival order.
                            while (!pendingJsonQueue.isEmpty() && rechargeWebView != null) {
                                rechargeWebView.loadUrl("javascript:showWebviewAnimation(" + toJsStringLiteral(pendingJsonQueue.poll()) + ")");
                            }
                        }
                    });

                    rechargeWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                            com.orhanobut.logger.Logger.i(consoleMessage.message(), new Object[0]);
                            return super.onConsoleMessage(consoleMessage);
                        }
                    });
                    rechargeWebView.setVisibility(View.INVISIBLE);
                    // A lucky-box view that already exists is raised above the new recharge view.
                    if (luckyBoxWebView != null) {
                        luckyBoxWebView.bringToFront();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            if (rechargePageLoaded) {

                rechargeWebView.setVisibility(View.VISIBLE);
                while (!pendingJsonQueue.isEmpty()) {
                    rechargeWebView.loadUrl("javascript:showWebviewAnimation(" + toJsStringLiteral(pendingJsonQueue.poll()) + ")");
                }
            }
        }

    }

    private static String toJsStringLiteral(Object value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * roomInfo.messages goes through JSON into a map of delay seconds to text, and each entry is
     * posted after that many seconds: {"5": "hi"} shows "hi" after 5000 ms. A non-numeric key
     * throws, and the catch skips any remaining entries.
     */
    private void scheduleMessages() {
        try {
            Map<String, String> map = JSONParser.parseOne(JsonUtil.getInstance().toJson(roomInfo.messages));
            for (Map.Entry<String, String> entry: map.entrySet()) {
                int time = Integer.parseInt(entry.getKey());
                Message message = new Message();
                message.what = MSG_ADD_CHAT_MESSAGE;
                message.obj = entry.getValue();
                sendMsg(message, time * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadGuardList() {
        // fromCallable reads the anchor id only at subscription, so a null roomInfo becomes an
        // error for the observer rather than an exception thrown here.
        Observable.fromCallable(() -> roomInfo.moderator.id)
                .flatMap(anchorApi::subsGuardList)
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
        // Rank "-1" only clears isHot here; unlike onRankUpdated, this method does not change the
        // visibility of hotRankText.
        if (roomInfo != null) {
            if ("-1".equals(rankBean.rank)) {
                roomInfo.isHot = false;
            } else {
                roomInfo.isHot = true;
                hotRankText.setText(rankBean.rank);
                try {
                    hotRankPopup.updateRank(rankBean, roomParams.get("rid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void refreshGuards(List<LiveAnchorGuard> guardList) {
        // Replaces the whole row; a null list leaves it as it is.
        if (guardList != null) {
            guardAdapter.clearData();
            ViewGroup.LayoutParams params = guardListView.getLayoutParams();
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
        // Nothing is shown when activityTotalGiftNum is 0.
        if (data.activityTotalGiftNum != 0) {
            // TYPE_NEW_BLOW reports its own current count and target. Every other type uses the total
            // gift count with SAME_TARGET.
            boolean beauty = data.activityType == LiveRoomActivityBean.TYPE_NEW_BLOW;
            LiveRoomActivityBean activityBean = new LiveRoomActivityBean();
            activityBean.activityId = data.activityId;
            activityBean.activityPropertyCount = beauty ? data.stBoCurNum : data.activityTotalGiftNum ;
            activityBean.targetNum = beauty ? data.stBoCurTarNum : LiveRoomActivityBean.SAME_TARGET;
            activityBean.pairInfos = data.pairInfos;

            activityLayout.updateActivity(activityBean);
        }
    }

    //初始化主播头像名称等信息
    private void bindAnchorInfo() {
        // Fills the top-left header from roomInfo.moderator and seeds anchorEarnCoin, so later
        // gift and guard messages add to the server's total.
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
        audienceText.setText(String.format(mActivity.getResources().getString(R.string.live_audience_num),
                String.valueOf(audienceCount)));
    }

    private void updateGuardTip() {
        // The stored guard-tip flag drives both the gift button badge and the panel's guard tip
        // together.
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
        if (data.fromUid.equals(currentUserId) && Utils.getBooleanFlag(data.bonusButtonEnabled) && !bonusTimeRipple.isShown()) {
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
        // The slot's hide message is cancelled and the slot made INVISIBLE first, so
        // bindGiftEffect takes the fresh-entry branch and replays the enter animation.
        if (null != mHandler) {
            mHandler.removeMessages(productEffectData.msgWhat);
        }
        relativeLayoutList.get(minIndex).setVisibility(View.INVISIBLE);
        fillGiftEffectData(data, productEffectData);
        bindGiftEffect(relativeLayoutList.get(minIndex), productEffectData);

    }

    /**
     * On a visible slot, the counts update and only the scale pulse runs, with stars added at 66
     * or more. On a hidden slot, every field loads and the full enter animation plays. In both
     * cases the slot's hide message is rescheduled for 3500 ms.
     */
    public void bindGiftEffect(final RelativeLayout view, final GiftEffectViewData data) {
        final GiftEffectViewHolder holder = (GiftEffectViewHolder) view.getTag();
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
            // A giftNum of 66 or more adds the star animator and plays the stars image while the
            // set runs.
            boolean toShowStartAnimation = data.giftNum >= 66;

            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator changeSize = GiftEffectAnimHelper.createScaleAnimator(holder.tvGiftGroupCount);
            if (!toShowStartAnimation) {
                animatorSet.play(changeSize);
            } else {
                ObjectAnimator starAnimation = GiftEffectAnimHelper.createStarAnimator(holder.bgHighLight);
                animatorSet.play(changeSize).with(starAnimation);
            }
            if (toShowStartAnimation) {
                //星星动画
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        holder.starsImg.playAnimation();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        holder.starsImg.cancelAnimation();
                        // The listener removes itself at the end, because the AnimatorSet is new
                        // for each update.
                        animatorSet.removeAllListeners();
                    }
                });
            }
            animatorSet.start();

        } else {
            ImageLoader.getInstance().loadImage(mActivity, holder.ivAvatar, data.avatar, R.drawable.bg_user_default, R.drawable.bg_user_default);
            ImageLoader.getInstance().loadImage(mActivity, holder.ivGiftIcon, data.giftIcon, R.drawable.bg_user_default, R.drawable.bg_user_default);
            holder.ivAvatar.setTag(R.id.tag_first, data.nickname);
            holder.ivAvatar.setTag(R.id.tag_second, data.uid);
            holder.tvNickname.setText(data.nickname);
            holder.tvGiftName.setText(ToastUtil.getString(R.string.send_gift, data.giftName));
            holder.tvGroupGiftNum.setVisibility(data.giftNum == 1 ? View.GONE : View.VISIBLE);
            holder.tvGroupGiftNum.setText(ToastUtil.getString(R.string.group_gift_num, data.giftNum));
            holder.tvGiftGroupCount.setText(ToastUtil.getString(R.string.group_gift_num, data.groupCount));
            holder.ivActivityIcon.setVisibility(data.isActivityFlag ? View.VISIBLE : View.GONE);
            holder.background.setBackgroundResource(GiftEffectAnimHelper.getBackgroundRes(data));
            int highlightRes = GiftEffectAnimHelper.getHighlightRes(data);
            if (highlightRes != -1) {
                holder.bgHighLight.setBackgroundResource(highlightRes);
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
                // alphaApear runs first; changeSize and every with() animator then start together
                // when it ends.
                animatorSet.play(changeSize).after(alphaApear).with(fromTop).with(fromBottom).with(fromLeft).with(continueFromBack).with(fromLeftAvatar);
            } else {
                ObjectAnimator starAnimation = GiftEffectAnimHelper.createStarAnimator(holder.bgHighLight);
                animatorSet
                        .play(changeSize).with(starAnimation)
                        .after(alphaApear).with(fromTop)
                        .with(fromBottom).with(fromLeft)
                        .with(continueFromBack).with(fromLeftAvatar);
            }
            if (toShowStartAnimation) {
                //星星动画
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        holder.starsImg.playAnimation();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        holder.starsImg.cancelAnimation();
                        animatorSet.removeAllListeners();
                    }
                });
            }
            animatorSet.start();
            view.setVisibility(View.VISIBLE);
        }
        // 取消消失延时回调，重新计时
        if (null != mHandler) {
            mHandler.removeMessages(data.msgWhat);
        }
        sendEmptyMsgDelayed(data.msgWhat, 3500L);
    }

    protected void connectRoom() {
        // Without roomInfo, fetches it and runs initRoomData. With it, reconnects any socket that
        // is not paused, and reloads the room after a network loss. Either way, the gift list
        // loads if it is missing and the network flags are reset.
        if (roomInfo == null) {
            anchorApi.getRoomInfo(roomParams.get("rid"))
                    //自动解绑
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(new ApiObserver() {
                        @Override
                        public void onNext(Object response) {
                            LiveRoomInfoBean data = (LiveRoomInfoBean) response;
                            handleRoomInfo(data);
                        }

                        @Override
                        protected boolean onApiFailed(ApiException exception) {
                            boolean isTrue = true;
                            // For code 200 the room-missing toast is shown and false returned;
                            // every other failure returns true.
                            if (200 == exception.getCode()) {
                                ToastUtil.showResTip(R.string.room_dont_exist);
                                isTrue = false;
                            }
                            return isTrue;
                        }

                        public void handleRoomInfo(LiveRoomInfoBean data) {
                            roomInfo = data;
                            initRoomData();
                        }
                    });
        } else {
            // Once markMsgSocketPaused has set msgSocketPaused, reconnects leave the chat socket alone.
            if (!msgSocketPaused) {
                chatSocket.connect(buildChatSocketUrl());
            }
            if (!flowerSocketPaused) {
                flowerSocket.connect(buildFlowerUrl());
            }
            // networkLost is set only by onNoConnected, so the room is reloaded only on the
            // first connectRoom after a network loss, and only for rooms not flagged
            // anchor_private.
            if (networkLost && !Utils.strBool(roomParams.get(ANCHOR_PRIVATE_KEY))) {
                messagePresenter.reloadRoom(roomInfo.id);
            }
        }
        if (giftPanel.giftList == null) {
            giftPanel.loadGifts();
        }
        // 重置断网标记和连线状态
        networkLost = false;
        networkConnected = true;
    }

    /**
     * 弹幕区点击，子类处理
     */
    protected void onDanmakuClick() {
    }

    /**
     * Shows the weak-network toast each time it returns true, so callers only need to stop.
     */
    public boolean checkNetworkLost() {
        if (networkLost) {
            ToastUtil.showShort("网络不给力");
            return true;
        }
        return false;
    }

    /**
     * 判断当前坐骑特效是否在频率间隔时间内展示过
     */
    private boolean isRecentlyShown(String key) {
        // The first sighting of a key records the time and returns false. Later calls within
        // mountDisplayFreq seconds return true without updating; after that the time is refreshed.
        // With a frequency of 60: seen at 100 s, a call at 150 s returns true, a call at 170 s
        // returns false and stores 170.
        if (lastShowTimes == null) {
            lastShowTimes = new ArrayMap<>();
        }
        Long lastShownTime = lastShowTimes.get(key);
        long currTime = SystemClock.elapsedRealtime() / 1000;
        if (lastShownTime == null) {
            lastShowTimes.put(key, currTime);
            return false;
        } else {
            if (currTime - lastShownTime <= AppConfig.getInstance().mountDisplayFreq) {
                return true;
            } else {
                lastShowTimes.put(key, currTime);
            }
        }
        return false;
    }

    public void markMsgSocketPaused() {
        this.msgSocketPaused = true;
    }

    @Override
    public void onMessageError(String piErrCode, String errorMsg, String cmd) {
        Logger.log(TAG, "onError  piErrCode, errorMsg, cmd:" + piErrCode + "," + errorMsg + cmd, true);
        if ("-300".equals(piErrCode)) {
            // 极验验证
            GTValidateRequest.getInstance().validate(new WeakReference<>(this));
        }
        if ("onSendGift".equals(cmd) && "101".equals(piErrCode)) {
            sendEmptyMsg(MSG_GIFT_BALANCE_LACK);
        } else if ("onSendBarrage".equals(cmd) && "101".equals(piErrCode)) {
            sendEmptyMsg(MSG_DANMU_BALANCE_LACK);
        } else if ("onBroadCast".equals(cmd) && "101".equals(piErrCode)) {
            sendEmptyMsg(MSG_BROADCAST_BALANCE_LACK);
        } else if ("onConnectStatus".equals(cmd)) {
            if (this.screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                chatFragment.addSystemTip(errorMsg);
                markMsgSocketPaused();
            }
            if ("101".equals(piErrCode)) {
                markMsgSocketPaused();
            }
            if ("100".equals(piErrCode)) {
                return;
            }
            ToastUtil.showShort(errorMsg);
        } else {
            ToastUtil.showShort(errorMsg);
        }
    }

    @Override
    public void onRoomInit(String piUid, String piType, String rid, String anchorUid, String resCode, String resMsg, String anchorCheck, String anchorJurisdiction) {
        Logger.d(TAG, "initRoom(String piUid, String piType," + piUid + "," + piType);
    }

    /**
     * 构建可用的websocket地址
     */
    private String buildChatSocketUrl() {
        // Missing cookies are replaced with fixed fallback values so the URL can still be built.
        // The format takes ip, port, session, uid and rid in that order, so roomInfo must be set.
        String sessionId = ApiHelper.getInstance().getCookie("PHPSESSID");
        String uid = ApiHelper.getInstance().getCookie("uid");
        sessionId = sessionId == null ? "xxx" : sessionId;
        uid = uid == null ? "-1" : uid;

        return String.format(UrlConstants.WEBSOCKET_URL_FORMAT, roomInfo.msgIp, roomInfo.msgPort, sessionId, uid, roomParams.get("rid"));
    }

    /**
     * 构建礼物Websocket链接
     */
    private String buildFlowerUrl() {
        // Same shape as buildChatSocketUrl, but with the flower server's ip and port.
        String sessionId = ApiHelper.getInstance().getCookie("PHPSESSID");
        String uid = ApiHelper.getInstance().getCookie("uid");
        sessionId = sessionId == null ? "xxx" : sessionId;
        uid = uid == null ? "-1" : uid;

        return String.format(UrlConstants.WEBSOCKET_URL_FORMAT, roomInfo.flowerIp, roomInfo.flowerPort, sessionId, uid, roomParams.get("rid"));
    }

    private void playMountEffect(String url) {
        // Every call adds one to mountQueueState here, and every path releases it again: after
        // playback ends, or at once when the composition is null or the screen is not portrait. In
        // both cases MSG_SHOW_USER_ENTRY is sent so the next queued effect can start.
        mountQueueState += 1;
        final AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                effectView.clear();
                effectView.removeAllViews();
                effectView.setVisibility(View.GONE);
                mountQueueState -= 1;
                sendEmptyMsg(MSG_SHOW_USER_ENTRY);
            }
        };
        EffectLoader.with(mActivity).setLoadTask(new RxLoadTask()).load(url, new EffectLoadCallback() {
            @Override
            public void onEffectLoaded(EffectComposition composition) {
                if (composition != null && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    effectView.setConfig(composition);
                    effectView.setVisibility(View.VISIBLE);
                    effectView.play(endListener);
                } else {
                    mountQueueState -= 1;
                    sendEmptyMsg(MSG_SHOW_USER_ENTRY);
                }
            }
        });
    }

    /**
     * Plays the entry banner as a chain. The layout slides in, then the level icon fades in, then
     * the entry text is typed. 500 ms after typing ends the second icon fades. 1000 ms after that,
     * the layout is hidden, mountQueueState is released and MSG_SHOW_USER_ENTRY is sent.
     */
    private void showUserEntry(Map<String, String> params) {
        // Claims one count on mountQueueState; the last link of the animation chain releases it.
        mountQueueState += 1;
        final String uid = params.get("uid");
        final String guardFlag = params.get("isGuard");
        final String userLevel = params.get("level");
        final String guardTimeType = params.get("guardTimeType");
        final String nickName = params.get("nickName");
        boolean isMounted = Utils.getInteger(params.get("mountId"), 0) > 0;
        final String mountName = params.get("mountName");
        String mountAction = params.get("mountAction");
        if (levelFadeInAnimation == null) {
            // Alpha 0 to 1 over 200 ms, for the level icon.
            levelFadeInAnimation = new AlphaAnimation(0f, 1f);
            levelFadeInAnimation.setDuration(200);
        }
        final boolean finalHasMount = isMounted;
        final String finalMountAction = mountAction;
        // The animation objects are shared across calls, so each call sets new listeners and only
        // the latest entry's values are used.
        levelFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SpannableStringBuilder sb;
                if (finalHasMount) {
                    SpannableString color = new SpannableString(mountName);
                    color.setSpan(new ForegroundColorSpan(0xfffff000), 0, color.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb = SpannableStringBuilder.valueOf(nickName).append(" ").append(finalMountAction)
                            .append(color).append(mActivity.getResources().getString(R.string.live_user_entry_text));
                } else {
                    SpannableString color = new SpannableString(mActivity.getResources().getString(R.string.live_user_entry_text));
                    color.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, color.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb = SpannableStringBuilder.valueOf(nickName).append(" ").append(color);
                }

                entryText.startType(sb);
                entryText.setVisibility(View.VISIBLE);
            }
        });
        if (bannerFadeAnimation == null) {
            bannerFadeAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_live_user_effect_trans);
        }
        bannerFadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                entryEffectBg.setVisibility(View.INVISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        entryLayout.setVisibility(View.INVISIBLE);
                        //一个动画结束,播放下一个动画
                        mountQueueState -= 1;
                        sendEmptyMsg(MSG_SHOW_USER_ENTRY);
                    }
                }, 1000);
            }
        });

        if (bannerInAnimation == null) {
            bannerInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_live_user_entry_trans);
        }
        bannerInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The guard line is shown only for guards who have no mount.
                if (Boolean.valueOf(guardFlag) && !finalHasMount)
                    bannerText.setVisibility(View.VISIBLE);
                userLevelImage.setVisibility(View.VISIBLE);
                userLevelImage.startAnimation(levelFadeInAnimation);
            }
        });
        // Banner style by priority: mount first; then guard (year style when guardTimeType is "1",
        // month otherwise); then level below 17; otherwise the high-level style.
        if (isMounted) {
            entryText.setTextColor(0xffffffff);
            bannerView.setBackgroundResource(R.drawable.bg_car_user_entry);
            entryEffectBg.setImageResource(R.drawable.effect_user_entry_car);
        } else if (Boolean.valueOf(guardFlag)) {
            entryText.setTextColor(0xffffffff);
            if ("1".equals(guardTimeType))
                bannerView.setBackgroundResource(R.drawable.bg_guard_user_entry_year);
            else
                bannerView.setBackgroundResource(R.drawable.bg_guard_user_entry_month);
            entryEffectBg.setImageResource(R.drawable.effect_user_entry_guard);
        } else if (Utils.getInteger(userLevel, 0) < 17) {
            entryText.setTextColor(0xfffdead5);
            bannerView.setBackgroundResource(R.drawable.bg_user_entry_low);
            entryEffectBg.setImageDrawable(null);
        } else {
            entryText.setTextColor(0xffb0f1ff);
            bannerView.setBackgroundResource(R.drawable.bg_user_entry_high);
            entryEffectBg.setImageResource(R.drawable.effect_user_entry_level);
        }
        entryEffectBg.setVisibility(View.INVISIBLE);
        ImageLoader.getInstance().loadImage(mActivity, userLevelImage, Utils.getLevelImageResourceUri("userlevel_", userLevel));
        userLevelImage.setVisibility(View.INVISIBLE);

        bannerText.setVisibility(View.GONE);
        entryText.setVisibility(View.INVISIBLE);
        entryText.setText("");
        entryLayout.startAnimation(bannerInAnimation);
        entryLayout.setVisibility(View.VISIBLE);
        entryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(FeizaoApp.appContext, "clickHeadInSpecialEffectOfEnterBroadcast");
                chatClickListener.onClick(nickName, uid);
            }
        });
        entryText.setOnTypeViewListener(new TypeTextView.TypeViewListener() {
            @Override
            public void onTypeStart() {
            }

            @Override
            public void onTypeEnd() {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        entryEffectBg.setVisibility(View.VISIBLE);
                        entryEffectBg.startAnimation(bannerFadeAnimation);
                    }
                }, 500);
            }
        });
    }

    /**
     * Runs the anchor level-up sequence. The layout slides in, then the background rotates and the
     * level image shows. After 500 ms the three lines are typed with staggered delays. 1000 ms
     * after the message finishes, the layout is hidden and MSG_SHOW_LEVEL_UP is sent. mountQueueState is not
     * touched.
     */
    private void showLevelUp(final String nickName, String newLevel, String broadcastMsg) {
        // The animations are loaded once and reused; only their listeners are replaced on each
        // call.
        if (levelUpTranslateAnimation == null) {
            levelUpTranslateAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.anim_anchor_level_up_tran);
        }
        if (levelUpRotateAnimation == null) {
            levelUpRotateAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.anim_anchor_level_up_rotate);
            levelUpRotateAnimation.setInterpolator(new LinearInterpolator());
        }
        // The level text is wrapped in a yellow span between two fixed phrases, and this builder
        // is the third typed line.
        SpannableString upLevelSpan = new SpannableString(broadcastMsg);
        upLevelSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fff000")), 0, upLevelSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final SpannableStringBuilder levelup = SpannableStringBuilder.valueOf("荣登").append(upLevelSpan).append("级啦！");
        AnimationDrawable bgDrawable = (AnimationDrawable) anchorLevelAnimImage.getBackground();
        levelUpTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                levelUpBg.setVisibility(View.VISIBLE);
                levelUpBg.startAnimation(levelUpRotateAnimation);
                anchorLevelImage.setVisibility(View.VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        congratsText.startType("恭喜主播");
                        congratsText.setVisibility(View.VISIBLE);

                        anchorNameText.startTypeDelayed(nickName, 80, 350);
                        anchorNameText.setVisibility(View.VISIBLE);

                        levelUpMessageText.startTypeDelayed(levelup, 80, 1300);
                        levelUpMessageText.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        });
        levelUpLayout.setVisibility(View.VISIBLE);
        levelUpBg.setVisibility(View.INVISIBLE);
        levelUpLayout.startAnimation(levelUpTranslateAnimation);
        ImageLoader.getInstance().loadImage(mActivity, anchorLevelImage, Utils.getLevelImageResourceUri("user_anchor_", newLevel));
        anchorLevelImage.setVisibility(View.INVISIBLE);
        congratsText.setVisibility(View.INVISIBLE);
        congratsText.setText("");
        // Each typed line is given the full width of its final text before typing starts, all
        // three measured with congratsText's paint.
        TextPaint txtPaint = congratsText.getPaint();
        int txtW = (int) txtPaint.measureText("恭喜主播");
        congratsText.setWidth(txtW);
        anchorNameText.setVisibility(View.INVISIBLE);
        anchorNameText.setText("");
        txtW = (int) txtPaint.measureText(nickName);
        anchorNameText.setWidth(txtW);
        levelUpMessageText.setVisibility(View.INVISIBLE);
        levelUpMessageText.setText("");
        txtW = (int) txtPaint.measureText(levelup, 0, levelup.length());
        levelUpMessageText.setWidth(txtW);
        // The background frame animation starts at once, before the slide-in ends.
        bgDrawable.start();
        levelUpMessageText.setOnTypeViewListener(new TypeTextView.TypeViewListener() {
            @Override
            public void onTypeStart() {
            }

            @Override
            public void onTypeEnd() {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        levelUpLayout.setVisibility(View.INVISIBLE);
                        levelUpBg.clearAnimation();
                        //一个动画结束,播放下一个动画
                        sendEmptyMsg(MSG_SHOW_LEVEL_UP);
                    }
                }, 1000);
            }
        });

    }

    /**
     * 监听网络变化
     */
    private void registerNetworkReceiver() {
        // Wifi or mobile data reconnect through connectRoom. Losing the connection sets
        // networkLost and clears networkConnected until the next connectRoom resets both.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new ConnectionChangeReceiver();
        // Wifi and mobile data both lead to connectRoom, which reconnects or loads the room; the
        // mobile-data case also adds a chat tip.
        connectionReceiver.setNetworkStateListener(new ConnectionChangeReceiver.NetworkStateListener() {
            @Override
            public void onWifiConnected() {
                Logger.log(TAG, "ConnectionChangeReceiver wifiConnected", true);
                connectRoom();
            }

            @Override
            public void onNoConnected() {
                Logger.log(TAG, "ConnectionChangeReceiver noConnected", true);
                ToastUtil.show("网络不给力", Toast.LENGTH_LONG);
                chatFragment.addSystemTip("网络不给力");
                networkLost = true;
                networkConnected = false;

            }

            @Override
            public void onGprsConnected() {
                Logger.log(TAG, "ConnectionChangeReceiver gprsConnected", true);
                ToastUtil.showRes(R.string.network_2G_msg_2, Toast.LENGTH_LONG);
                chatFragment.addSystemTip(getResources().getString(R.string.network_2G_msg_2));
                connectRoom();
            }
        });
        registerReceiver(connectionReceiver, intentFilter);
    }

    /**
     * 取消注册的网络监听
     */
    private void unregisterNetworkReceiver() {
        // Paired with registerReceiver in registerNetworkReceiver; it runs only if the receiver
        // was created.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }

    @Override
    public void onUserEnter(OnLoginBean bean) {
        Logger.debug(TAG, "addUser(String piUid, String piType," + bean.uId + "," + bean.type);
        audienceCount++;
        sendEmptyMsg(MSG_UPDATE_AUDIENCE);
        if ("-1".equals(bean.type) || Utils.getBooleanFlag(bean.lowKeyEnter)) {
            return;
        }
        try {
            // A recently shown user returns here, which also skips that user's chat line.
            if (Utils.getInteger(bean.mountId, 0) > 0 || bean.level >= 10 || bean.isGuard) {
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
                mountQueue.offer(map);
                sendEmptyMsg(MSG_SHOW_USER_ENTRY);
            }
            SpannableStringBuilder sb = chatFragment.buildEnterMessage(bean, " 来了");
            chatFragment.addTypedMessage(sb, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserLeave(String uid, String type, String account, String familyMedal, String guardType, String fansMedal) {
        Logger.log(TAG, "delUser(String piUid, String piType," + uid + "," + type, true);
        audienceCount--;
        sendEmptyMsg(MSG_UPDATE_AUDIENCE);
    }

    @Override
    public void onChatMessage(OnSendMsgBean bean) {
        com.orhanobut.logger.Logger.d(TAG, "onChatMsg");
        try {
            SpannableStringBuilder sb;
            // Senders at level 17 and above use the highlighted message style.
            if (bean.fromLevel >= 17) {
                sb = chatFragment.buildChatMessage(true, bean);
            } else {
                sb = chatFragment.buildChatMessage(false, bean);
            }
            chatFragment.addMessage(sb);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        // msgId has the form uid_sendTimeMillis: "42_1000" gives uid 42 and sendTime 1000. For the
        // user's own messages the latency, now minus sendTime, is recorded. An id without "_"
        // throws from substring.
        if (!StringUtil.isEmpty(bean.msgId)) {
            String uid = bean.msgId.substring(0, bean.msgId.indexOf("_"));
            Logger.debug(TAG, "onChatMsg  uid :" + uid);
            if (uid.equals(UserInfoConfig.getInstance().id)) {
                long sendTime = Long.valueOf(bean.msgId.substring(bean.msgId.indexOf("_") + 1, bean.msgId.length()));
                Logger.debug(TAG, "onChatMsg  time :" + sendTime);
                EventTracker.getInstance().recordTime(System.currentTimeMillis() - sendTime, "sendMsg", "messageLatency");
            }
        }
    }

    @Override
    public void onDanmuMessage(JSONObject obj) {
        DanmuBase.DanmuModel model = new DanmuBase.DanmuModel(obj);
        switch (obj.optInt("btype", -1)) {
            case 1:
                String uid = obj.optString("uid");
                if (uid.equals(currentUserId)) {
                    Message message = new Message();
                    // The cost is parsed as an int for the panel's balance update; a non-numeric
                    // value throws.
                    message.arg1 = Integer.parseInt(obj.optString("cost"));
                    message.what = MSG_UPDATE_GIFT_COUNT;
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
                msg.what = MSG_GUARD_BOUGHT;
                sendMsg(msg);

                danmuView.addDanmu(model);
                break;

            case 8:
                String uid2 = obj.optString("uid");
                if (uid2.equals(currentUserId)) {
                    Message message = new Message();
                    // A broadcast sent with a card costs nothing, so arg1 is 0 instead of the price.
                    message.arg1 = usedBroadcastCard ? 0 : broadcastCardPrice;
                    message.what = MSG_UPDATE_GIFT_COUNT;
                    sendMsg(message);
                }
                danmuView.addDanmu(model);
                break;
            case 11:
                danmuView.addDanmu(model);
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
        // Type 1 only removes the intruder. Type 2 also queues a PK marker entry, so the guard row
        // refreshes in turn with gift effects.
        switch (clearType) {
            case 1:
                pkView.removeIntruder(intruderId);
                break;
            case 2:
                OnSendGifBean bean = new OnSendGifBean();
                bean.locGift = "pk";
                giftQueue.offer(bean);
                sendEmptyMsg(MSG_PLAY_GIFT_EFFECT);
                pkView.removeIntruder(intruderId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewRewards(JSONObject jsonObject) {
        Logger.log(TAG, "onNewRewards ---- ", true);
        // Queued before the page call, so loadRechargeWebPage can flush it once the page is ready.
        pendingJsonQueue.offer(jsonObject); // 新的宝箱
        loadRechargeWebPage(jsonObject.optString("boxOpenUrl"));
    }

    @Override
    public void onBoxCostUpdated(JSONObject jsonObject) { // 更新消费飞猪数量
        Message message = Message.obtain();
        message.what = MSG_ADD_ANCHOR_COIN;
        message.obj = jsonObject.optInt("cost", 0);
        sendMsg(message);
    }

    @Override
    public void onOnlineCountUpdated(JSONObject jsonObject) {
        // A missing "num" field gives 0.
        audienceCount = jsonObject.optInt("num");
        sendEmptyMsg(MSG_UPDATE_AUDIENCE);
    }

    @Override
    public void onSystemNotice(JSONObject jsonObject) {
        if (jsonObject != null) {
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
            if (hotRankPopup != null && hotRankPopup.isShowing()) {
                loadHotRank();
            } else {
                if (roomInfo != null) {
                    if ("-1".equals(map.get("rank"))) {
                        roomInfo.isHot = false;
                        hotRankText.setVisibility(View.GONE);
                    } else {
                        roomInfo.isHot = true;
                        hotRankText.setText(map.get("rank"));
                        hotRankText.setVisibility(View.VISIBLE);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听房管等级的变化，等级不低于20时交给消息队列处理
     */
    @Override
    public void onModeratorLevelUpdated(JSONObject jsonObject) {
        // A missing or non-numeric level throws NumberFormatException to the caller before
        // anything is stored.
        int moderatorLevel = Integer.parseInt(jsonObject.optString("moderatorLevel"));
        UserInfoConfig.getInstance().moderatorLevel = moderatorLevel;
        if (moderatorLevel >= 20) {
            levelUpQueue.offer(jsonObject);
            sendEmptyMsg(MSG_SHOW_LEVEL_UP);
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
        message.what = MSG_GIFT_SENT;
        message.obj = bean;
        sendMsg(message);

        // Same msgId format and latency record as onChatMessage, recorded under "sendGift".
        if (!StringUtil.isEmpty(bean.msgId)) {
            String uid = bean.msgId.substring(0, bean.msgId.indexOf("_"));
            Logger.debug(TAG, "onChatMsg  uid :" + uid);
            if (uid.equals(UserInfoConfig.getInstance().id)) {
                long sendTime = Long.valueOf(bean.msgId.substring(bean.msgId.indexOf("_") + 1, bean.msgId.length()));
                Logger.debug(TAG, "onChatMsg  time :" + sendTime);
                EventTracker.getInstance().recordTime(System.currentTimeMillis() - sendTime, "sendGift", "messageLatency");
            }
        }
    }

    @Override
    public void onFlowerSent() {
        Message message = Message.obtain();
        message.what = MSG_SEND_FLOWER;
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
        // A moderatorLevel of 0 is passed as null, so the line carries no anchor level.
        SpannableStringBuilder sb = chatFragment.buildUserActionMessage(bean.uId, bean.nickName, bean.type, "" + bean.level, bean.familyMedal, " 分享了这个直播", JsonUtil.getInstance().toJson(bean.medals), bean.moderatorLevel == 0 ? null : "" + bean.moderatorLevel, "" + bean.guardType, bean.fansMedal);
        chatFragment.addMessage(sb);
    }

    @Override
    public void onUserBanned(String operatorUid, String banNickname, String bannedUid, String bannedNickname, String dueAt) {
        Logger.log(TAG, "onBan -----operatorUid ：" + operatorUid, true);
        SpannableStringBuilder sb = chatFragment.buildAdminNoticeMessage(bannedUid, bannedNickname, null, null, mActivity.getString(R.string.by_admin), banNickname, mActivity.getString(R.string.ban_tip_1));
        chatFragment.addMessage(sb);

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
        // Becoming admin sets the current user's userType to 3, and onAdminUnset sets it to 1;
        // both read roomInfo, which must be set.
        adminUids.add(adminId);
        if (adminId.equals(currentUserId)) {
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
        hotRankText.setVisibility(View.GONE);
        hotRankPopup.dismiss();
    }

    private void cancelCountdown() {
        if (bonusCountdownTimer != null) {
            bonusCountdownTimer.cancel();
            bonusCountdownTimer = null;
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
        if (code == 1005 || this.checkNetworkLost() || exiting) {
            return;
        }
        reconnectCount++;
        if (reconnectCount >= MAX_RETRY_COUNT) {
            // This compares the current user with roomInfo.moderator, so roomInfo must be set.
            if (UserInfoConfig.getInstance().id.equals(roomInfo.moderator.id)) {
                ToastUtil.showToast(getString(R.string.live_anchor_websocket_err));
            } else {
                ToastUtil.showToast(getString(R.string.live_user_websocket_err));
            }
        }
        postDelayed(new Runnable() { // 等待两秒后重连
            @Override
            public void run() {
                chatSocket.reconnect(buildChatSocketUrl());
            }
        }, 2000L);

    }

    /**
     * 弹出退出直播间确认提示框
     */
    public void showExitDialog() {
        // The confirm button finishes the screen, and the cancel listener does nothing.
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
        // Closing the gift panel also re-reads the guard tip flag.
        Logger.info(TAG, "OnPlayChatListener onClick");
        giftDialog.dismiss();
        updateGuardTip();
    }

    private void focusChatInput() {
        // The keyboard request is delayed 100 ms, after the panels have been hidden.
        postDelayed(new Runnable() {
            @Override
            public void run() {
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
        // Disconnects only the chat socket, and leaves the stopped flags and keep-alive timer
        // untouched.
        chatSocket.disconnect();
    }

    /**
     * APP内跳转直播间方法
     *
     * @param rid 目标直播间id
     */
    public void switchRoom(String rid) {
        // A double tap, or the rid of the current room, is ignored.
        if (Utils.isFastDoubleClick() || roomParams.get("rid").equals(rid)) {
            return;
        }
        // The socket is stopped and the presenter unregistered before finish(). chatMode is set
        // so teardown sees a room switch rather than a plain exit.
        stopWebSocket();
        messagePresenter.unregister();
        chatMode = MODE_SWITCH_ROOM;
        finish();
        Map<String, String> map = new HashMap<>();
        map.put("rid", rid);
        // The new room opens through the shared entry point, with a map holding only the rid.
        IntentUtils.enterLiveRoom((Context) mActivity, map);
        disconnectWebSocket();
    }

    protected void openWebView(String url) {
        // Opens the URL in a separate web screen through the "webinfo" extra.
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        IntentUtils.startActivity(mActivity, WebViewActivity.class, false, "webinfo", (Serializable) map);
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

                // If the root height minus the visible height exceeds 100 dp, the keyboard is
                // taken as open. For example, root 1920 px with 1100 px visible leaves 820 px
                // covered.
                int visibleHeight = r.bottom - r.top;
                if (decorView.getRootView().getHeight() - visibleHeight > ToastUtil.dpToPx(100)) {
                    if (!keyboardShown) {
                        keyboardShown = !keyboardShown;
                        setInputVisible(keyboardShown);
                    }
                } else {
                    // A close is recognised only while neither the emoji panel nor the emblem view
                    // is showing, so the chat bar stays up while those panels take the keyboard's
                    // place.
                    if (keyboardShown && bottomPanel.getVisibility() == View.GONE
                            && !fansEmblemView.isShown()) {
                        keyboardShown = !keyboardShown;
                        setInputVisible(keyboardShown);
                    }
                }
            }
        });
    }

    @Override
    public String getAnchorId() {
        // Returns null until roomInfo has loaded.
        return null != roomInfo ? roomInfo.moderator.id : null;
    }

    @Override
    public void onRoomRefresh() {
        hideInputPanels();
    }

    @SuppressLint("NewApi")
    private void setInputVisible(boolean visible) {

        // 调整布局
        adjustChatLayout(visible);

        if (visible) {
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                swipeBackLayout.setScrollEnable(false);
            }
            chatBarLayout.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.GONE);
            exitButton.setVisibility(View.GONE);
            giftDialog.dismiss();
        } else {
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                swipeBackLayout.setScrollEnable(true);
            }
            chatBarLayout.setVisibility(View.INVISIBLE);
            bottomMenuLayout.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFansMedalsLoaded(final FansMedalListBean bean) {
        fansMedalList = bean;
        fansEmblemView.setData(bean);
        if (bean.list != null && !bean.list.isEmpty()) {
            if (TextUtils.isEmpty(bean.currentMedal)) {
                medalIcon.setImageResource(R.drawable.bg_live_medal_no_take);
                medalTipText.setVisibility(View.VISIBLE);
                medalTipText.setText(getString(R.string.live_fans_medal_no_adorn_control));
            } else {
                ImageLoader.getInstance().loadImage(FeizaoApp.appContext, medalIcon, AppConfig.getInstance().usermodel_base + bean.currentMedal,
                        R.drawable.bg_live_medal_no_take, R.drawable.bg_live_medal_no_take);
                medalTipText.setVisibility(View.GONE);
            }
        } else {
            medalIcon.setImageResource(R.drawable.bg_live_medal_no_take);
            medalTipText.setVisibility(View.VISIBLE);
            medalTipText.setText(getString(R.string.live_fans_medal_no_have_control));
        }

        //是否显示红点提示
        if (AppConfig.getInstance().isShowMedalRed) {
            medalRedPoint.setVisibility(View.VISIBLE);
        } else {
            medalRedPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFansMedalWearChanged(FansMedalBean bean, int type) {
        fansEmblemView.updateMedal(bean, type);
        if (type == 1) {
            ImageLoader.getInstance().loadImage(this, medalIcon, AppConfig.getInstance().usermodel_base + bean.medalPic, 0, R.drawable.bg_live_medal_no_take);
            medalTipText.setVisibility(View.GONE);
        } else {
            // This reads fansMedalList, so onFansMedalsLoaded must have run before any call with a
            // type other than 1.
            ImageLoader.getInstance().loadImage(this, medalIcon, fansMedalList.unUseMedal, 0, R.drawable.bg_live_medal_no_take);
            medalTipText.setVisibility(View.VISIBLE);
            medalTipText.setText(getString(R.string.live_fans_medal_no_adorn_control));
        }
    }

    @Override
    public void sendRoomMessage(int type, String tag) {
        if (null != roomInfo) {
            messagePresenter.setFansMedalWear(type, tag, roomInfo.id);
        }
    }

    @Override
    public void showFansMedalGetTip(OnBeFansBean bean) {
        FansMedalGetDialog dialog = new FansMedalGetDialog(this);
        // The message is HTML: a line break and a colored medal name are passed as format
        // arguments.
        String msg = getString(R.string.live_fans_medal_get_msg, "<br>",
                "<font color = '#ff0071'>" + bean.medal + "</font>");
        dialog.setMessage(msg);
        dialog.show();

        giftPanel.setFansMedalTip(true);
        giftPanel.refreshFansMedalTip();
        giftPanel.refreshGiftList();
    }

    @Override
    public void showSysMessage(OnSysMessageBean bean) {
        if (null != bean) {
            SpannableString ss = chatFragment.buildSystemMessage(bean.msg);
            chatFragment.addMessage(ss);
        }
    }

    private void showGiftTip(OnSendGifBean bean) {
        // A bean without pName hides the overlay. Otherwise the count is "1" when animationTimes
        // equals num and num otherwise: num 3 with animationTimes 3 shows "1", num 10 with
        // animationTimes 1 shows "10".
        if (bean.pName == null) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            overlayLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(mActivity.getApplicationContext(), effectIcon, bean.fromHeadPic);
            effectIcon.setTag(R.id.tag_first, bean.fromNickName);
            effectIcon.setTag(R.id.tag_second, bean.fromUid);

            giftUserNameText.setText(bean.fromNickName);
            giftNameText.setText(ToastUtil.getString(R.string.live_gif_gift_name_tip, new Object[]{bean.pName, bean.animationTimes == bean.num ? "1"
                    : bean.num + ""}));
        }
    }

    private void showUserCard(String nickname, String uType, String uid, ImageView avator) {

        // createPersonalCardDialog assigns userCardDialog, so it must run before setAvatarView.
        createPersonalCardDialog(nickname, uType, uid);
        userCardDialog.setAvatarView(avator);
    }

    private void createPersonalCardDialog(String nickname, String uType, String uid) {
        // A guest has no currentUserId, and is never the user of the card.
        final boolean isSelf = TextUtils.equals(currentUserId, uid);
        boolean isVertical = (screenOrientation == Configuration.ORIENTATION_PORTRAIT);
        // Reads roomInfo.moderator.id, so roomInfo must be set; each call replaces userCardDialog
        // with a new dialog.
        userCardDialog = new UserCardDialog(mActivity, nickname, uType, uid, roomInfo.moderator.id, isVertical);
        userCardDialog.setSourceTag(getSourceTag());
        userCardDialog.setSelf(isSelf);
        // One listener serves both the card's item and button clicks; the follow and manage
        // buttons carry their state as String tags.
        View.OnClickListener btnListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_user_report:
                        IntentUtils.gotoReportActivity(mActivity, CommonConstants.PERSONAL_REPORT, uid, 0);
                        break;
                    case R.id.item_focus:
                        MobclickAgent.onEvent(FeizaoApp.appContext, "followBroadcasterInPersonalCard");
                        EventTracker.getInstance().onEvent("followBroadcasterInPersonalCard");
                        followAnchor(Utils.strBool((String) v.getTag()));
                        break;
                    case R.id.item_speak:
                        replyToUser(nickname, uid);
                        break;
                    case R.id.item_chat:
                        messagePresenter.sendChatMessage(uid, nickname);
                        MobclickAgent.onEvent(FeizaoApp.appContext, "privateMessageInPersonalCard");
                        break;
                    case R.id.item_person_info:
                        onUserCardEvent(uType, uid);
                        break;
                    case R.id.item_user_manage:
                        boolean isBanned = Boolean.parseBoolean((String) v.getTag());
                        showManageDialog(uid, isBanned);
                        break;
                }
            }
        };
        userCardDialog.setOnItemClickListener(btnListener);
        userCardDialog.setOnButtonClickListener(btnListener);
        userCardDialog.showDialog();
    }

    protected String getSourceTag() {
        // The base returns null; the value is passed to the user card and the manage dialog and
        // checked in setEventsListeners.
        return null;
    }

    protected void onUserCardEvent(String uType, String uid) {
    }

    public void openPrivateChat(final String uid, final String nickname) {
        EventTracker.getInstance().onEvent("privateMessageInPersonalCard");
        if (conversationListFragment.getAnchorInfo() == null) {
            //设置当前直播房间主播信息
            conversationListFragment.setAnchorInfo(roomInfo.moderator);
        }
        openPrivateConversation(uid, nickname);
    }

    public void openHelpPage() {
        WebViewActivity.start(mActivity, UrlConfig.getUrl(UrlConfig.USER_TIPS_HOME));
    }

    protected void followAnchor(boolean isFollowed) {
        // Sends the follow command only when the tag says true; false sends nothing.
        if (isFollowed) {
            chatSocket.sendCommand(WebSocketClient.CMD_FOLLOW);
        }
    }

    private void showManageDialog(final String uid, final boolean isBanned) {
        // The dialog is created once and reused; its listener and ban state are replaced on each
        // call.
        if (manageDialog == null) {
            manageDialog = new ManageDialog(this);
        }
        manageDialog.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_tv_ti:
                        confirmKickUser(uid);
                        break;
                    case R.id.dialog_tv_banned:
                        confirmBanUser(uid, isBanned);
                        break;
                }
            }
        });
        // isBanned is the current ban state. When it is true, the dialog offers to
        // cancel the ban.
        manageDialog.setBanned(isBanned);
        manageDialog.setSourceTag(getSourceTag());
        View mActionBar = getWindow().getDecorView().findViewById(android.R.id.content);
        manageDialog.showAtLocation(mActionBar, Gravity.BOTTOM, 0, 0);
    }

    private void confirmKickUser(final String uid) {
        // The first button is cancel with no listener; the kick command runs only from the second
        // button.
        DialogUtils.showConfirmDialog(mActivity, "  踢出后，两个小时内TA不能进入直播间  ", R.string.cancel, R.string.determine, null, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int k) {
                chatSocket.kickUser(uid);
            }

        });
    }

    private void showBanResultTip(final boolean isBanned) {
        String msg;
        if (isBanned) {
            // banTime / 3600 is integer division: 7200 shows 2 hours, and 5400 shows 1.
            msg = "你已被管理员禁言，" + AppConfig.getInstance().banTime / 3600 + "小时内无法发送公聊和弹幕";
        } else {
            msg = "你已被管理员取消禁言，可以发送公聊和弹幕啦";
        }
        DialogUtils.showTipDialog(mActivity, msg, null);
    }

    private void confirmBanUser(final String uid, final boolean isBanned) {
        String msg;
        if (isBanned) {
            msg = "是否取消禁言该用户";
        } else {
            msg = "确认禁言TA？禁言" + AppConfig.getInstance().banTime / 3600 + "小时内TA不能发送公聊和弹幕";
        }
        DialogUtils.showConfirmDialog(mActivity, msg, R.string.cancel, R.string.determine, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!isBanned) {
                    chatSocket.banUser(uid);
                } else {
                    chatSocket.cancelBan(uid);
                }
            }
        });
    }

    protected void onBarrageClick(JSONObject jsonObject) {
        // Each btype 3, 4 or 5 logs its own event. Types 7-10 warn when the anchor taps an item
        // from another room. A chat jump key then opens the user card.
        MobclickAgent.onEvent(FeizaoApp.appContext, "clickHeadInBarrage");
        if (null != jsonObject) {
            switch (jsonObject.optInt("btype", -1)) {
                case 3:
                    MobclickAgent.onEvent(FeizaoApp.appContext, "clickBroadcastOfAllIn");
                    EventTracker.getInstance().onEvent("clickBroadcastOfAllIn");
                    break;
                case 4:
                    MobclickAgent.onEvent(FeizaoApp.appContext, "clickBroadcastOfFeatureOne");
                    EventTracker.getInstance().onEvent("clickBroadcastOfFeatureOne");
                    break;
                case 5:
                    MobclickAgent.onEvent(FeizaoApp.appContext, "clickBroadcastOfDaBaoJian");
                    EventTracker.getInstance().onEvent("clickBroadcastOfDaBaoJian");
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    if (UserInfoConfig.getInstance().id.equals(roomInfo.moderator.id)
                            && !jsonObject.opt("rid").equals(roomInfo.id)) {
                        ToastUtil.showToast(R.string.you_are_living_now);
                    }
                    break;
            }
            String jumpKey = jsonObject.optString("jumpKey");
            if (RongCloudJumpKeys.CHAT_JUMP_KEY.equals(jumpKey)) {
                chatClickListener.onClick(jsonObject.optString("nickname"),
                        jsonObject.optString("uid"));
            }
        }
    }

    private void replyToUser(final String nickname, final String uid) {
        // Leaves broadcast mode, targets the given uid, and focuses the input 100 ms later with a
        // reply hint.
        if (broadcastToggleIcon.isSelected()) {
            broadcastToggleIcon.setSelected(false);
        }
        bottomMenuLayout.setVisibility(View.INVISIBLE);
        exitButton.setVisibility(View.GONE);
        broadcastHintIcon.setVisibility(View.VISIBLE);
        sendClickListener.setSendTarget(uid);
        postDelayed(new Runnable() {

            @Override
            public void run() {
                chatInput.setHint("对 " + nickname + " 说：");
                chatInput.setText("");
                chatInput.setFocusable(true);
                chatInput.setFocusableInTouchMode(true);
                chatInput.requestFocus();
                inputMethodManager.showSoftInput(chatInput, 0);
            }
        }, 100);
    }

    public void fillGiftEffectData(OnSendGifBean data, GiftEffectViewData effectData) {
        // comboGiftNum and cost must be numeric strings; a parse failure throws before the slot is
        // bound. visibleTime 3500 matches the hide delay in bindGiftEffect.
        effectData.isVisible = true;
        effectData.giftNum = data.num;
        effectData.groupCount = data.comboNum;
        effectData.totalNum = Integer.parseInt(data.comboGiftNum);
        effectData.giftId = data.pId;
        effectData.giftName = data.pName;
        effectData.giftIcon = data.giftPic;
        effectData.uid = data.fromUid;
        effectData.nickname = data.fromNickName;
        effectData.avatar = data.fromHeadPic;
        effectData.giftPrice = Integer.parseInt(data.cost);
        effectData.bonusButtonEnabled = data.bonusButtonEnabled;
        effectData.visibleTime = 3500;
    }

    private void sendFlower() {
        // A user who is not logged in is sent to login with REQUEST_CODE_LOGIN. Otherwise a like
        // is animated and sent on flowerSocket.
        if (!AppLocalConfig.getInstance().isLogged) {
            //未登录,先进行注册登录
            Utils.requestLoginOrRegister(mActivity, "在公聊大厅发言需要登录，请登录",
                    Constants.REQUEST_CODE_LOGIN);
        } else {
            favorLayout.addFavor();
            flowerSocket.sendLike();
        }
    }

    protected void shareLiveRoom() {
        // The event reads roomInfo.id before the login check, so roomInfo must be set; without
        // login the user is sent to login instead.
        MobclickAgent.onEvent(FeizaoApp.appContext, "shareLiveRoom");
        EventTracker.getInstance().onEventWithId("ClickShareButtonOfBroadcastRoom", roomInfo.id);
        if (!AppLocalConfig.getInstance().isLogged) {
            Utils.requestLoginOrRegister(mActivity, "分享需要先登录", Constants.REQUEST_CODE_LOGIN);
        } else {
            if (checkNetworkLost()) return;
            Map<String, String> params = new HashMap<String, String>();
            params.put(ShareDialogActivity.KEY_ANCHOR_RID, anchorRid);
            params.put(ShareDialogActivity.KEY_ROOM_INFO, roomInfoKey);
            params.put(ShareDialogActivity.KEY_ANCHOR_PRIVATE, anchorPrivate);
            params.put(ShareDialogActivity.KEY_ROOM_ID, roomId);
            params.put(ShareDialogActivity.KEY_SHARE_FLAG, String.valueOf(true));
            params.put(ShareDialogActivity.TITLE_KEY, shareTitle);
            params.put(ShareDialogActivity.CONTENT_KEY, shareContent);
            params.put(ShareDialogActivity.LINK_KEY, shareUrl);
            params.put(ShareDialogActivity.IMG_LINK_KEY, sharePic);
            IntentUtils.startShareActivity(mActivity, params);
        }
    }

    @Override
    public void onChestCopy(final String copyContent) {
        //打开软键盘 并且内容为秘令内容
        bottomMenuLayout.setVisibility(View.INVISIBLE);
        exitButton.setVisibility(View.GONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                chatInput.setText(copyContent);
                chatInput.setFocusable(true);
                chatInput.setFocusableInTouchMode(true);
                chatInput.requestFocus();
                inputMethodManager.showSoftInput(chatInput, 0);
            }
        }, 100);
        Logger.d(TAG, "chestCopyToSend copyContent " + "----------" + copyContent);
    }

    protected void showGifEffect(String gifUrl) {

        effectPlaying = true;

        AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                overlayLayout.setVisibility(View.GONE);
                effectPlaying = false;
                sendEmptyMsg(MSG_PLAY_GIFT_EFFECT);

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
                    sendEmptyMsg(MSG_PLAY_GIFT_EFFECT);
                }
            }
        });
        giftLoader.execute(gifUrl);
    }

    /**
     * This event triggers the same teardown as finish(): the socket is stopped and the message
     * presenter is unregistered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final RoomCleanupEvent cleanup) {
        stopWebSocket();
        messagePresenter.unregister();
    }

    /**
     * Bridge for page scripts. Those calls arrive off the main thread, so each method that touches
     * views or the activity posts to the UI thread. useSecondaryWebView is true for the lucky-box
     * view and false for the recharge view.
     */
    public class WebViewJsBridge {
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(ToastUtil.getContext(), null);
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
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtil.showToast(R.string.uninstall_weixin_tip);
                        return;
                    }

                    payApi.requestWechatPrepay(amount)
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(LiveBaseActivity.this,
                                    Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new ApiObserver<WechatPrepaidData>() {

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

        /**
         * The sign is taken as the server sent it; signParams is only written to the log.
         */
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
            // The app is registered with the payment API before each request is sent.
            wxApi.registerApp(PayConstants.WECHAT_APP_ID);
            wxApi.sendReq(payRequest);
        }

        @JavascriptInterface
        public void needLogin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.requestLoginOrRegister(mActivity, mActivity.getResources().getString(R.string.tip_login_title), Constants.REQUEST_CODE_LOGIN);
                }
            });
        }

        @JavascriptInterface
        public void goBack() {
            Logger.d(TAG, "JsInvokeMainClass goBack");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides only the view this bridge was created for.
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
                    // Runs switchRoom, which ignores the current rid and double taps.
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
                    // amount must be an integer string; any other value throws on the main thread.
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
                        // In lucky-box mode the welfare box icon is hidden as well.
                        welfareBoxView.setVisibility(View.GONE);
                    }
                    giftPanel.refreshPackageGifts();
                }
            });
        }
    }

    /**
     * Alipay bridge on the lucky-box view. onEvent is not posted to the main thread, while alipay
     * is.
     */
    public class AlipayJsBridge {
        /**
         * web 页面事件统计
         */
        @JavascriptInterface
        public void onEvent(final String eventType) {
            EventTracker.getInstance().trackEvent(eventType);
        }

        @JavascriptInterface
        public void alipay(final String amount) {
            com.orhanobut.logger.Logger.e("alipay:" + amount);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventTracker.getInstance().trackEvent("ClickBroadcastRoom_LuckyTreasureBox_Alipay");

                    // observeOn(io) moves doOnNext onto an IO thread, so the pay call runs off the
                    // main thread; the observer's onNext then follows on that same thread.
                    payApi.requestAlipayOrder(amount)
                            .observeOn(Schedulers.io())
                            .doOnNext((Consumer<AlipayData>) data -> {
                                handleAlipayPayment(data.str);
                            })
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(LiveBaseActivity.this,
                                    Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new ApiObserver<AlipayData>() {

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

        /**
         * Status "9000" calls both page callbacks and posts a user info update event; "8000" shows
         * a pending message; any other status shows the memo text.
         */
        private void handleAlipayPayment(String data) {
            // 完成支付
            PayTask alipay = new PayTask(mActivity);
            String result = alipay.pay(data, true);
            PayResult payResult = new PayResult(result);
            // memo 支付结果的文本描述, 比如"支付成功"
            String msg = payResult.getMemo();
            String code = payResult.getResultStatus();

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
        // A recharge request sends MSG_GIFT_BALANCE_LACK. A package refresh only refreshes the gift panel.
        if (event.recharge) {
            sendEmptyMsg(MSG_GIFT_BALANCE_LACK);
        }
        else {
            giftPanel.refreshPackageGifts();
        }

    }

    class OrientationRunnable implements Runnable {
        /**
         * Sets the requested orientation when run, so it can be posted to run later; -1 is only
         * the default before the constructor assigns a value.
         */
        int orientation = -1;

        public OrientationRunnable(int orientation) {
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
        super.finish();
        stopWebSocket();
        messagePresenter.unregister();
    }

    /**
     * 会话点击事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RongCloudEvent.RemindClickEvent event) {
        Logger.d(TAG, "onEventMainThread ---------- EventRemindClick ------");
        // Reuses the message button's click path, so its double-tap window and roomInfo checks
        // apply here too.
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
            // The emoji helper is built on the first tap and then reused. The panel opens only if
            // it is not already visible, after the keyboard is hidden.
            if (null == emojiHelper) {
                emojiHelper = new EmojiHelper(mActivity, bottomPanel);
                emojiHelper.setEmojiListener(emojiFaceListener);
            }

            if (bottomPanel.getVisibility() != View.VISIBLE) {
                inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);

                bottomPanel.setVisibility(View.VISIBLE);
                fansEmblemView.setVisibility(View.GONE);
            }
        }
    }

    public class GiftButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            //友盟统计
            MobclickAgent.onEvent(FeizaoApp.appContext, "ClickPresentButton");

            //点击礼物统计
            EventTracker.getInstance().reportEventWithValue("CilckGiftButtonOfBroadcastRoom", roomParams.get("rid"));

            // Nothing happens before roomInfo loads. While the dialog and the emoji panel are both
            // showing, a tap closes the dialog; otherwise the keyboard hides and the dialog opens
            // with the cached balance.
            if (roomInfo != null) {
                if (giftDialog.isShowing() && bottomPanel.getVisibility() == View.VISIBLE) {
                    giftDialog.dismiss();
                } else {
                    inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);

                    showGiftPanelDialog();

                    bottomMenuLayout.setVisibility(View.INVISIBLE);
                    exitButton.setVisibility(View.GONE);

                    //更新用户信息
                    giftPanel.coinBalance = UserInfoConfig.getInstance().coin;
                    giftPanel.coinText.setText(giftPanel.coinBalance);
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
            // Turning broadcast on also turns danmu off and resets the target to public, and the
            // hint depends on the card count. Turning it off only restores the plain hint.
            boolean isSelected = broadcastToggleIcon.isSelected();
            if (!isSelected) {
                if (danmuToggle.isChecked()) {
                    danmuToggle.setChecked(false);
                }
                // 打开广播模式
                sendClickListener.setSendTarget(SendClickListener.TARGET_PUBLIC);
                broadcastHintIcon.setVisibility(View.GONE);
                // Zero or negative card counts both use the hint without a card, formatted with
                // broadcastCardPrice.
                if (getBroadcastCardCount() <= 0) {
                    chatInput.setHint(getString(R.string.chat_tips_without_broadcast_card, broadcastCardPrice));
                } else {
                    chatInput.setHint(R.string.chat_tips_with_broadcast_card);
                }
            } else {
                chatInput.setHint(R.string.click_to_chat_with_player);
            }
            broadcastToggleIcon.setSelected(!isSelected);
        }
    }

    private class DanmuModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears a reply target back to public and sets the hint from the danmu toggle.
            sendClickListener.setSendTarget(SendClickListener.TARGET_PUBLIC);
            broadcastHintIcon.setVisibility(View.GONE);
            if (danmuToggle.isChecked()) {
                chatInput.setHint(R.string.live_input_danmu_tip);
            } else {
                chatInput.setHint(R.string.click_to_chat_with_player);
            }
        }
    }

    /**
     * sendTarget "0" means public, and replyToUser sets a uid. The order is danmu toggle, then
     * broadcast, then a plain message. The input is cleared after every send attempt, including an
     * empty one.
     */
    private class SendClickListener implements View.OnClickListener {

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
            if (!AppLocalConfig.getInstance().isLogged) {
                Utils.requestLoginOrRegister(mActivity, "在公聊大厅发言需要登录，请登录", Constants.REQUEST_CODE_LOGIN);
                return;
            }

            if (checkNetworkLost()) {
                return;
            } else {
                EventTracker.getInstance().reportEvent("clickSendButtonOfFreeMessageInChatPanelOfLivingRoom");
            }

            String content = chatInput.getText().toString();
            if (danmuToggle.isChecked()) {
                // 弹幕模式
                chatSocket.sendDanmu(sendTarget, content);
                if (null != roomInfo && null != roomInfo.id) {
                    EventTracker.getInstance().reportEventWithValue("SendBulletMessageInBroadcastRoom", roomInfo.id);
                }
            } else {
                if (broadcastToggleIcon.isSelected()) {
                    //广播模式
                    usedBroadcastCard = getBroadcastCardCount() > 0;
                    chatSocket.sendBroadcast(content);
                    if (null != roomInfo && null != roomInfo.id) {
                        EventTracker.getInstance().reportEventWithValue("SendBroadcastInBroadcastRoom", roomInfo.id);
                    }
                } else {
                    if (null != roomInfo && null != roomInfo.id) {
                        EventTracker.getInstance().reportEventWithValue("SendMessageInBroadcastRoom", roomInfo.id);
                    }
                    chatSocket.sendMessage(sendTarget, content, false);
                }
            }
            chatInput.setText("");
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
                if (broadcastToggleIcon.isSelected()) {
                    broadcastToggleIcon.setSelected(false);
                }
                MobclickAgent.onEvent(FeizaoApp.appContext, "clickOpenBarrage");
            } else {
                MobclickAgent.onEvent(FeizaoApp.appContext, "clickCloseBarrage");
            }
            if (SendClickListener.TARGET_PUBLIC.equals(sendClickListener.getSendTarget())) {
                if (isChecked) {
                    chatInput.setHint(R.string.live_input_danmu_tip);
                } else {
                    chatInput.setHint(R.string.click_to_chat_with_player);
                }
            }
        }
    }
}
