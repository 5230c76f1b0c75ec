package com.lormedex.feizao.live.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import cn.lormedex.feizao.ui.dialog.ConfirmDialog;
import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.adapters.ModeratorGuardAdapter;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.common.GTValidateRequest;
import com.lormedex.feizao.common.UrlConfig;
import com.lormedex.feizao.danmu.DanmuBase.BroadcastDanmakuChannel;
import com.lormedex.feizao.danmu.DanmuBase.DanmakuChannel;
import com.lormedex.feizao.emoji.EmojiHelper;
import com.lormedex.feizao.fansmedal.model.FansMedalListBean;
import com.lormedex.feizao.library.log.Logger;
import com.lormedex.feizao.listener.ViewClickListener;
import com.lormedex.feizao.live.api.AnchorRepository;
import com.lormedex.feizao.live.fragment.LiveActivityDialogFragment;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.pk.LivePKView;
import com.lormedex.feizao.live.presenter.LiveRoomMessagePresenter;
import com.lormedex.feizao.live.presenter.contract.LiveRoomListener;
import com.lormedex.feizao.live.ui.CameraPreviewRelativeView;
import com.lormedex.feizao.live.ui.GiftPanelView;
import com.lormedex.feizao.live.ui.HotRankPopup;
import com.lormedex.feizao.live.ui.LiveActivityLayout;
import com.lormedex.feizao.live.ui.LiveChatFragment;
import com.lormedex.feizao.live.ui.LiveFansEmblemView;
import com.lormedex.feizao.live.ui.ManageDialog;
import com.lormedex.feizao.live.ui.livebox.LiveBoxLayout;
import com.lormedex.feizao.model.GiftEffectViewData;
import com.lormedex.feizao.receiver.ConnectionChangeReceiver;
import com.lormedex.feizao.rongcloud.act.RongCloudLiveConversationListFragment;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;
import com.lormedex.feizao.ui.FavorLayout;
import com.lormedex.feizao.ui.HorizontalListView;
import com.lormedex.feizao.ui.MyWebView;
import com.lormedex.feizao.ui.RippleBackground;
import com.lormedex.feizao.ui.SwipeBackLayout;
import com.lormedex.feizao.ui.TypeTextView;
import com.lormedex.feizao.user.api.PayApi;
import com.lormedex.feizao.voicechat.helper.VoiceChatFreezeHelper;
import com.lormedex.feizao.websocket.WebSocketClient;
import com.lormedex.feizao.websocket.callback.FlowerSocketCallback;
import com.lormedex.feizao.websocket.callback.WebSocketListener;
import com.gj.effect.GJEffectView;
import com.lonzh.lib.network.EmptyObserver;
import tv.guojiang.core.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.rong.imkit.RongIM;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity implements View.OnClickListener, LiveRoomListener,
        CameraPreviewRelativeView.CameraPreviewListener, LiveFansEmblemView.EmblemListener, WebSocketListener {

    public static class StateHolder {}

    /** Shows the unread private message count; holds the activity weakly. */
    public static class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener {
        private WeakReference<LiveBaseActivity> activityRef;

        public UnreadCountListener(LiveBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onMessageIncreased(int count) {
            LiveBaseActivity activity = activityRef.get();
            if (activity != null) {
                Logger.d("LiveBaseActivity",
                        "OnReceiveUnreadCountChangedListener onMessageIncreased: " + count);
                activity.unreadCountView.setVisibility(count > 0 ? 0 : 8);
                activity.unreadCountView.setText(count > 99 ? "99" : "" + count);
            }
        }
    }

    class ChatMessageClickListener implements LiveChatFragment.OnNameClickListener {
        @Override
        public void onClick(String text, String uid) {
            try {
                // "2": anchor, "3": admin, "1": ordinary user
                String userType;
                if (uid.equals(LiveBaseActivity.this.roomInfo.moderator.id)) {
                    userType = "2";
                } else if (LiveBaseActivity.this.adminUids.contains(uid)) {
                    userType = "3";
                } else {
                    userType = "1";
                }
                if (TextUtils.isEmpty(text)) {
                    LiveBaseActivity.this.showUserInfoDialog(null, userType, uid);
                } else {
                    LiveBaseActivity.this.showUserInfoDialog(Html.fromHtml(text).toString(), userType, uid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class BarrageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                JSONObject tag = (JSONObject) view.getTag();
                LiveBaseActivity.this.onBarrageClick(tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class CancelPrivateChatListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            LiveBaseActivity.this.sendClickListener.setTargetUid("0");
            LiveBaseActivity.this.privateChatCloseIcon.setVisibility(8);
            if (LiveBaseActivity.this.danmuToggle.isChecked()) {
                LiveBaseActivity.this.chatInput.setHint(com.lormedex.feizao.R.string.live_input_danmu_tip);
            } else {
                LiveBaseActivity.this.chatInput.setHint(com.lormedex.feizao.R.string.click_to_chat_with_player);
            }
        }
    }

    private class CloseConversationListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            LiveBaseActivity.this.inputMethodManager.hideSoftInputFromWindow(LiveBaseActivity.this.mActivity.getWindow().peekDecorView()
                    .getApplicationWindowToken(), 0);
            LiveBaseActivity.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveBaseActivity.this.conversationLayout.startAnimation(LiveBaseActivity.this.dialogOutAnim);
                    LiveBaseActivity.this.conversationLayout.setVisibility(4);
                    RongCloudHelper.getInstance().setConversationClosed(true);
                }
            }, 100L);
        }
    }

    protected static final int ACTIVITY_REQUEST_CODE = 528;
    private static final int REQUEST_CODE_514 = 514;
    private static final int REQUEST_CODE_515 = 515;
    private static final int MSG_WHAT_4356 = 4356;
    private static final int MSG_WHAT_4358 = 4358;
    private static final int MSG_WHAT_4359 = 4359;
    private static final int MSG_SEND_FLOWER = 4360;
    private static final int MSG_WHAT_4361 = 4361;
    private static final int MSG_WHAT_4368 = 4368;
    private static final int MSG_WHAT_4369 = 4369;
    private static final int MSG_WHAT_4370 = 4370;
    private static final int MSG_WHAT_4371 = 4371;
    private static final int MSG_WHAT_4372 = 4372;
    private static final int MODE_CHAT = 1;
    private static final int MODE_DANMU = 2;
    protected static final String DEFAULT_PAGE_ID = "17";
    protected static final int REQUEST_CODE_12289 = 12289;
    public static final int MSG_ENTER_ROOM = 513;
    public static final int MSG_WHAT_516 = 516;
    private static final int MSG_WHAT_4384 = 4384;
    private static final int MSG_WHAT_4385 = 4385;
    private static final int MAX_RETRY_COUNT = 5;
    public static final int MSG_LEAVE_ROOM = 517;
    public static final String ANCHOR_RID_KEY = "anchor_rid";
    public static final String ANCHOR_PRIVATE_KEY = "anchor_private";
    public static final String ROOM_INFO_KEY = "room_info";
    public static final int MSG_GAME_OPEN = 4357;
    public static final int MSG_WHAT_4627 = 4627;
    public static final int MSG_GAME_CLOSE = 4628;
    public static final int MSG_WHAT_4629 = 4629;
    protected static final int STATE_ONE = 1;
    protected static final int STATE_TWO = 2;
    protected static final int STATE_THREE = 3;
    protected static final int MSG_BOX_CODE = 20481;
    public static String defaultShareTitle = FeizaoApp.appContext.getString(com.lormedex.feizao.R.string.live_share_title);
    protected static int INDEX_SECOND_TAG = 0;
    protected static int INDEX_FIRST_TAG = 1;
    protected static int tabIndexThree = 2;
    protected CameraPreviewRelativeView cameraPreview;
    protected BroadcastDanmakuChannel danmakuChannel;
    protected BroadcastDanmakuChannel broadcastChannel;
    protected com.lormedex.feizao.danmu.DanmuBase.DanmakuManager danmuView;
    protected RelativeLayout guardLayout;
    protected ImageView bottomImage;
    protected LiveActivityLayout activityLayout;
    protected LinearLayout bottomLayoutOne;
    protected LinearLayout bottomLayoutTwo;
    protected ToggleButton danmuToggle;
    protected RelativeLayout conversationLayout;
    protected RongCloudLiveConversationListFragment conversationListFragment;
    protected LiveChatFragment chatFragment;
    protected Animation dialogOutAnim;
    protected Animation dialogInAnim;
    protected Animation panelInAnim;
    protected Animation panelOutAnim;
    protected RelativeLayout bottomLayout;
    protected TextView titleText;
    protected Button buttonOne;
    protected Button buttonTwo;
    protected Button actionButton;
    protected Button actionButton2;
    protected RelativeLayout overlayLayout;
    private Timer scheduleTimer;
    private ConnectionChangeReceiver connectionReceiver;
    private long lastBackPressTime;
    protected FrameLayout entryLayout;
    protected LiveBaseActivity.ChatMessageClickListener chatClickListener;
    protected String anchorRid;
    protected String anchorPrivate;
    protected String roomInfoKey;
    protected String roomId;
    protected InputMethodManager inputMethodManager;
    protected PayApi payApi;
    protected AnchorRepository hotRankApi;
    protected ImageView avatarImage;
    protected HotRankPopup hotRankPopup;
    protected TextView countText;
    protected LiveRoomMessagePresenter chatController;
    protected String anchorId;
    protected LivePKView pkView;
    private LinearLayout bottomPanel;
    private EmojiHelper emojiHelper;
    private LiveFansEmblemView fansEmblemView;
    private RelativeLayout giftLayout;
    private ImageView giftIconOne;
    private ImageView giftIconTwo;
    private TextView giftCountText;
    private GiftPanelView giftPanel;
    private FrameLayout conversationContainer;
    private FrameLayout chatFragmentLayout;
    private TextView anchorNameView;
    private ImageView anchorAvatar;
    private ImageView anchorPhotoVImage;
    private RelativeLayout anchorInfoLayout;
    private TextView anchorUidView;
    private TextView currentDateView;
    private int audienceCount;
    private long anchorEarnCoin;
    private TextView rankText;
    private TextView anchorEarnCoinView;
    private RelativeLayout boxLayout;
    private FavorLayout favorLayout;
    private Button chatButton;
    private ImageView chatNoticeIcon;
    private Button conversationMessageButton;
    private TextView unreadCountView;
    private ConfirmDialog confirmDialog;
    private ManageDialog manageDialog;
    private SwipeBackLayout swipeBackLayout;
    private FragmentManager fragmentManager;
    private LinearLayout bottomLeftLayout;
    private DanmakuChannel danmakuA;
    private DanmakuChannel danmakuB;
    private com.lormedex.feizao.danmu.DanmuBase.DanmakuManager barrageView;
    private View.OnClickListener danmuClickListener;
    private boolean keyboardVisible;
    private MyWebView rechargeWebView;
    private MyWebView luckyBoxWebView;
    private ImageView rechargeCloseImage;
    private ImageView luckyBoxCloseImage;
    private HorizontalListView guardListView;
    private ModeratorGuardAdapter guardAdapter;
    private LinearLayout guardCountLayout;
    private TextView guardCountText;
    private Timer refreshTimer;
    private long lastRefreshTime;
    private LinearLayout chatInputLayout;
    private EditText chatInput;
    private ImageView emojiButton;
    private ImageView privateChatCloseIcon;
    private Button sendButton;
    private View enterRoomView;
    private ImageView enterRoomBgImage;
    private ImageView enterRoomLevelImage;
    private TypeTextView enterRoomNameText;
    private TextView enterRoomText;
    private Animation enterInAnim;
    private Animation enterStayAnim;
    private Animation enterOutAnim;
    private ArrayMap<String, Long> enterTimeMap;
    private GJEffectView enterEffectView;
    private TypeTextView bannerTextOne;
    private TypeTextView bannerTextTwo;
    private TypeTextView bannerTextThree;
    private RelativeLayout bannerLayout;
    private ImageView bannerImageOne;
    private ImageView bannerImageTwo;
    private ImageView bannerImageThree;
    private Animation bannerInAnim;
    private Animation bannerOutAnim;
    private ImageView userLevelImage;
    private LinearLayout giftEffectContainer;
    private View maskView;
    private RelativeLayout rootLayout;
    private GJEffectView giftEffectView;
    private ImageView followImage;
    private TextView followText;
    private TextView onlineText;
    private LinearLayout topInfoLayout;
    private RelativeLayout rippleLayout;
    private RippleBackground rippleBackground;
    private Button rippleButton;
    private TextView rippleText;
    private RelativeLayout pkLayout;
    private ImageView pkImage;
    private ImageView pkCloseImage;
    private AnimationSet slideInAnimation;
    private AnimationSet slideOutAnimation;
    private AlertDialog giftDialog;
    private RelativeLayout dialogLayout;
    private ImageView dialogIcon;
    private Dialog medalDialog;
    private FansMedalListBean fansMedalList;
    private LiveBoxLayout liveBoxLayout;
    private ImageView boxIcon;
    private TextView boxTextOne;
    private TextView boxTextTwo;
    private LinearLayout boxTextLayout;
    private int boxCount;
    private boolean boxOpened;
    private RelativeLayout welfareBoxView;
    private LiveActivityDialogFragment activityDialog;
    protected WebSocketClient chatSocket;
    protected WebSocketClient flowerSocket;
    protected Map<String, String> roomParams;
    protected LiveRoomInfoBean roomInfo;
    protected AlertDialog dialog;
    protected String currentUserId;
    private final String sendSuccessText = "\u8d60\u9001\u6210\u529f";
    protected int chatMode = 1;
    private int sendMode = 1;
    private boolean flowerSocketPaused = false;
    private boolean flowerConnectRejected = false;
    protected boolean hasPermission = false;
    private boolean isPaused = false;
    private boolean isGiftPanelShown = false;
    private boolean isEmojiPanelShown = false;
    private boolean isFollowing = false;
    private SendClickListener sendClickListener = new SendClickListener();
    protected List<String> adminUids = new ArrayList<>();
    protected int pageIndex = 1;
    protected ConcurrentLinkedQueue<JSONObject> pendingJsonQueue = new ConcurrentLinkedQueue<>();
    private boolean isPlayingEffect = false;
    protected BlockingQueue<OnSendGifBean> giftQueue = new LinkedBlockingQueue<>();
    protected List<RelativeLayout> giftEffectLayouts = new ArrayList<>();
    private List<GiftEffectViewData> effectViewDataList = new ArrayList<>();
    private final int msgWhat4353 = 4353;
    private final int msgWhat4354 = 4354;
    private final int msgWhat4355 = 4355;
    private long giftComboInterval = 5000L;
    private Timer giftTimer = null;
    protected BlockingQueue<String> pendingTextQueue = new LinkedBlockingQueue<>();
    private boolean isShowingText = false;
    private final int animDuration = 3500;
    private BlockingQueue<Map<String, String>> enterUserQueue = new LinkedBlockingQueue<>();
    private int enterCount = 0;
    private BlockingQueue<JSONObject> broadcastQueue = new LinkedBlockingQueue<>();
    public RongIM.OnReceiveUnreadCountChangedListener unreadCountListener = new UnreadCountListener(this);
    protected ArrayList<SparseArray<String>> giftNumList = new ArrayList<>();
    protected boolean isClosing = false;
    private View.OnTouchListener rippleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == 1) {
                LiveBaseActivity.this.rippleBackground.stopRipple();
            }
            return false;
        }
    };
    private int reconnectCount = 0;
    FlowerSocketCallback flowerSocketCallback = new FlowerSocketCallback() {
        @Override
        public void onOpen() {
            Logger.d(LiveBaseActivity.this.TAG, "flower websocket onOpen");
        }

        @Override
        public void onError(String code, String message, String method) {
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
            if (code != 1005 && !LiveBaseActivity.this.checkNetworkLost() && !LiveBaseActivity.this.flowerConnectRejected) {
                LiveBaseActivity.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(LiveBaseActivity.this.TAG,
                                "WebSocketEngine flower websocket onClose ------ ");
                        LiveBaseActivity.this.flowerSocket.connect(LiveBaseActivity.this.buildFlowerUrl());
                    }
                }, 2000L);
            }
        }

        @Override
        public void onSendFlower() {
            Logger.d(LiveBaseActivity.this.TAG, "flower websocket onSendFlower");
            Message message = Message.obtain();
            message.what = 4360;
            LiveBaseActivity.this.sendMsg(message);
        }

        @Override
        public void onUserSendFlower(String userId, String nickname, String userType, String level, String count, String extra) {
            Observable.fromCallable((Callable<Integer>) () -> {
                SpannableStringBuilder builder = LiveBaseActivity.this.chatFragment.buildMessage(userId, nickname, level, userType, null,
                        " \u9001\u4e86\u5fc3", count, null, extra, null);
                LiveBaseActivity.this.chatFragment.addMessage(builder);
                return 0;
            }).c(AndroidSchedulers.mainThread()).e(new EmptyObserver());
        }
    };
    EmojiHelper.OnFaceListener faceListener = new EmojiHelper.OnFaceListener() {
        @Override
        public void onFaceSelected(SpannableString string) {
            if (string != null) {
                LiveBaseActivity.this.chatInput.getText().insert(LiveBaseActivity.this.chatInput.getSelectionStart(), string);
            }
        }

        @Override
        public void onFaceDeleted() {
            int selectionStart = LiveBaseActivity.this.chatInput.getSelectionStart();
            String s = LiveBaseActivity.this.chatInput.getText().toString();
            if (selectionStart > 0) {
                // A face is written as "[...]" and is deleted as a whole
                int lastIndexOf = s.lastIndexOf("[", selectionStart - 1);
                if ("]".equals(s.substring(selectionStart - 1, selectionStart)) && lastIndexOf >= 0) {
                    LiveBaseActivity.this.chatInput.getText().delete(lastIndexOf, selectionStart);
                } else {
                    LiveBaseActivity.this.chatInput.getText().delete(selectionStart - 1, selectionStart);
                }
            }
        }
    };
    private ViewClickListener conversationClickListener = new ViewClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case com.lormedex.feizao.R.id.live_conversation_buy_prop:
                    LiveBaseActivity.this.openWebPage(UrlConfig.getUrl(UrlConfig.PROP_STORE), true, 514);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        isSystemBarTint = false;
        super.onCreate(bundle);
        getWindow().addFlags(128);
        EventBus.getDefault().register(this);
        VoiceChatFreezeHelper.getInstance().freeze();
    }

    @Override
    protected int getLayoutRes() {
        return com.lormedex.feizao.R.layout.include_live_play_control_layout;
    }
}
