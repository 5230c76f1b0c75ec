package com.lormedex.feizao.live.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.R;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.common.GTValidateRequest;
import com.lormedex.feizao.common.UrlConstants;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.library.log.Logger;
import com.lormedex.feizao.live.data.AnchorRepository;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.presenter.LiveRoomMessagePresenter;
import com.lormedex.feizao.live.presenter.contract.LiveRoomListener;
import com.lormedex.feizao.live.ui.CameraPreviewRelativeView;
import com.lormedex.feizao.live.ui.GiftPanelView;
import com.lormedex.feizao.live.ui.LiveChatFragment;
import com.lormedex.feizao.live.ui.LiveFansEmblemView;
import com.lormedex.feizao.receiver.ConnectionChangeReceiver;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;
import com.lormedex.feizao.ui.TypeTextView;
import com.lormedex.feizao.websocket.WebSocketClient;
import com.lormedex.feizao.websocket.listener.WebSocketListener;
import com.gj.effect.EffectComposition;
import com.gj.effect.EffectLoadCallback;
import com.gj.effect.EffectLoader;
import com.gj.effect.GJEffectView;
import com.lonzh.lib.network.ApiHelper;
import com.lonzh.lib.network.ApiObserver;
import com.lonzh.lib.network.RxLoadTask;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import io.rong.imkit.RongIM;
import java.lang.ref.WeakReference;
import java.util.Map;
import org.json.JSONObject;
import tv.guojiang.core.network.exception.ApiException;
import tv.guojiang.core.util.ToastUtil;

@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity implements View.OnClickListener, LiveRoomListener, CameraPreviewRelativeView.CameraPreviewListener, LiveFansEmblemView.EmblemListener, WebSocketListener {
    public static final int MSG_GAME_OPEN = 4357;
    public static final int MSG_GAME_CLOSE = 4628;
    protected final static int ACTIVITY_REQUEST_CODE = 528;
    // title container
    protected RelativeLayout bottomLayout;
    protected TextView titleText;
    protected Button buttonOne;
    // anim
    protected Animation dialogInAnim;

    private ConnectionChangeReceiver connectionReceiver;
    protected FrameLayout entryLayout;
    protected ChatMessageClickListener chatClickListener;

    protected AnchorRepository hotRankApi;
    protected LiveRoomMessagePresenter chatController;
    protected LiveChatFragment chatFragment;

    private GiftPanelView giftPanel;
    // animation 用户进入
    private View bannerView;
    private ImageView userLevelImage;
    private ImageView bannerIconTwo;
    private TypeTextView entryText;
    private TextView bannerText;
    private Animation bannerInAnimation;
    private Animation bannerOutAnimation;
    private Animation bannerFadeAnimation;
    /**
     * Created lazily. Maps each key to the second it was last displayed.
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
    protected WebSocketClient chatSocket;
    protected WebSocketClient chatSocket2;
    private boolean flagOne;
    protected Map<String, String> roomParams;
    protected LiveRoomInfoBean roomInfo;
    protected static final int MAX_RETRY_COUNT2 = 3;
    protected boolean hasPermission;

    /**
     * If roomInfo is missing, this fetches it and then runs initRoomData. Otherwise it reconnects
     * the sockets that are not paused. The request is disposed on ON_DESTROY.
     */
    protected void connectRoom() {
        if (roomInfo == null) {
            hotRankApi.getRoomInfo(roomParams.get("rid"))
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
                            // Only code 200 shows the room-missing tip and returns false. Every
                            // other code returns true.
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
            // Once markMsgSocketPaused has set flagOne, reconnects leave the chat socket alone.
            if (!flagOne) {
                chatSocket.connect(buildChatSocketUrl());
            }
            if (!flowerSocketPaused) {
                chatSocket2.connect(buildFlowerUrl());
            }
            // hasPermission is set only by onNoConnected, so the room is reloaded only on the
            // first connectRoom after a network loss, and only for rooms not flagged
            // anchor_private.
            if (hasPermission && !Utils.strBool(roomParams.get("anchor_private"))) {
                chatController.reloadRoom(roomInfo.id);
            }
        }
        // Gifts are fetched only while the list is still null, so repeated reconnects do not
        // refetch them.
        if (giftPanel.giftList == null) {
            giftPanel.loadGifts();
        }
        // 重置权限判断和连线状态
        hasPermission = false;
        flagThree = true;
    }

    /**
     * Returns true and shows a tip while a network loss is pending, meaning since onNoConnected
     * and before the next connectRoom.
     */
    public boolean checkNetworkLost() {
        if (hasPermission) {
            ToastUtil.showShort("网络不给力");
            return true;
        }
        return false;
    }

    /**
     * 判断当前坐骑特效是否在频率间隔时间内展示过
     */
    private boolean isRecentlyShown(String key) {
        if (lastShowTimes == null) {
            lastShowTimes = new ArrayMap<>();
        }
        Long elapsedTime = lastShowTimes.get(key);
        // Whole seconds since boot. elapsedRealtime is monotonic, so changes to the wall clock do
        // not shift the window.
        long currTime = SystemClock.elapsedRealtime() / 1000;
        if (elapsedTime == null) {
            // The first sighting of a key records the time and allows the display.
            lastShowTimes.put(key, currTime);
            return false;
        } else {
            // The window is inclusive and counted from the last display that was allowed. A
            // suppressed show does not move the timestamp. With a frequency of 10 and a display at
            // second 100, a show at 110 returns true; at 111 it returns false and the stored time
            // becomes 111.
            if (currTime - elapsedTime <= AppConfig.getInstance().mountDisplayFreq) {
                return true;
            } else {
                lastShowTimes.put(key, currTime);
            }
        }
        return false;
    }

    private boolean flagThree;

    public void markMsgSocketPaused() {
        this.flagOne = true;
    }

    private boolean flowerSocketPaused;

    protected int screenOrientation;

    /**
     * Holds the activity weakly so that registering with the IM library does not keep a finished
     * activity in memory.
     */
    public static class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener {
        private WeakReference<LiveBaseActivity> activityWeakReference;

        public UnreadCountListener(LiveBaseActivity liveActivity) {
            activityWeakReference = new WeakReference<LiveBaseActivity>(liveActivity);
        }

        @Override
        public void onMessageIncreased(int i) {
            LiveBaseActivity liveActivity = activityWeakReference.get();
            if (liveActivity != null) {
                Logger.d("LiveBaseActivity", "OnReceiveUnreadCountChangedListener onMessageIncreased: " + i);
                liveActivity.unreadCountView.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
                // Counts above 99 are shown as "99", so 150 displays "99". A count of 0 or less
                // hides the view.
                liveActivity.unreadCountView.setText(i > 99 ? "99" : "" + i);
            }
        }
    }


    @Override
    public void onError2(String piErrCode, String errorMsg, String cmd) {
        Logger.log(TAG, "onError  piErrCode, errorMsg, cmd:" + piErrCode + "," + errorMsg + cmd, true);
        if ("-300".equals(piErrCode)) {
            // 极验验证
            GTValidateRequest.getInstance().validate(new WeakReference<>(this));
        }
        // Code "101" maps to a different message for each of these three commands.
        if ("onSendGift".equals(cmd) && "101".equals(piErrCode)) {
            sendEmptyMsg(MSG_GAME_OPEN);
        } else if ("onSendBarrage".equals(cmd) && "101".equals(piErrCode)) {
            sendEmptyMsg(MSG_GAME_CLOSE);
        } else if ("onBroadCast".equals(cmd) && "101".equals(piErrCode)) {
            sendEmptyMsg(4627);
        } else if ("onConnectStatus".equals(cmd)) {
            // In portrait, every onConnectStatus error is shown in chat and pauses the chat
            // socket. In any orientation, "101" also pauses it. "100" returns before the toast.
            if (this.screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                chatFragment.addMessage(chatFragment.addSystemTip(errorMsg));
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

    public static class Placeholder {

    }

    @Override
    public void onRoomInit(String piUid, String piType, String rid, String anchorUid, String resCode, String resMsg, String anchorCheck, String anchorJurisdiction) {
        Logger.d(TAG, "initRoom(String piUid, String piType," + piUid + "," + piType);
    }

    /**
     * The role is "2" for the room moderator, "3" for a listed admin and "1" otherwise. Any
     * exception, such as roomInfo not loaded yet, is caught and not propagated.
     */
    class ChatMessageClickListener implements LiveChatFragment.ChatClickListener {
        @Override
        public void onClick(String nickName, String uid) {
            try {
                String userRole;
                if (uid.equals(roomInfo.moderator.id)) {
                    userRole = "2";
                } else if (adminUids.contains(uid)) {
                    userRole = "3";
                } else {
                    userRole = "1";
                }
                if (TextUtils.isEmpty(nickName))
                    createPersonalCardDialog(null, userRole, uid);
                else
                    createPersonalCardDialog(Html.fromHtml(nickName).toString(), userRole, uid);
            } catch (Exception e) {
                com.google.a.a.a.a.a.a_2.b(e);
            }
        }
    }

    /**
     * 构建可用的websocket地址
     */
    private String buildChatSocketUrl() {
        // Missing session or uid cookies are replaced with fallbacks, so every format argument is
        // non-null. roomInfo must already be loaded.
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
        String sessionId = ApiHelper.getInstance().getCookie("PHPSESSID");
        String uid = ApiHelper.getInstance().getCookie("uid");
        sessionId = sessionId == null ? "xxx" : sessionId;
        uid = uid == null ? "-1" : uid;

        // Same format as the chat socket URL, but it takes the flower host and port.
        return String.format(UrlConstants.WEBSOCKET_URL_FORMAT, roomInfo.flowerIp, roomInfo.flowerPort, sessionId, uid, roomParams.get("rid"));
    }

    private class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The tag must be a JSONObject. Any other tag type throws, and the exception is
                // caught here.
                JSONObject itemMap = (JSONObject) v.getTag();
                onBarrageClick(itemMap);
            } catch (Exception e) {
                com.google.a.a.a.a.a.a_2.b(e);
            }
        }
    }

    private class ClearTargetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Resets the chat target to "0". The hint then follows the danmu toggle.
            chatInputHelper.setTargetId("0");
            broadcastHintIcon.setVisibility(View.GONE);
            if (danmuToggle.isChecked()) {
                chatInput.setHint(R.string.live_input_danmu_tip);
            } else {
                chatInput.setHint(R.string.click_to_chat_with_player);
            }
        }
    }

    private class CloseConversationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden first. The panel animates out 100 ms later and the
            // conversation is marked closed.
            inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView()
                    .getApplicationWindowToken(), 0);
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


    private void showGifEffect(String url) {
        // Every call adds one to mountQueueState here, and every path releases it again: after
        // playback ends, or at once when the composition is null or the screen is not portrait. In
        // both cases 4384 is sent so the next queued effect can start.
        mountQueueState += 1;
        final AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is emptied before it is hidden, so the next composition starts on a
                // blank view.
                effectView.clear();
                effectView.removeAllViews();
                effectView.setVisibility(View.GONE);
                mountQueueState -= 1;
                sendEmptyMsg(4384);
            }
        };
        EffectLoader.with(mActivity).setLoadTask(new RxLoadTask()).load(url, new EffectLoadCallback() {
            @Override
            public void onEffectLoaded(EffectComposition composition) {
                // Effects play only in portrait. Landscape and failed loads skip playback.
                if (composition != null && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    effectView.setConfig(composition);
                    effectView.setVisibility(View.VISIBLE);
                    effectView.play(endListener);
                } else {
                    mountQueueState -= 1;
                    sendEmptyMsg(4384);
                }
            }
        });
    }

    /**
     * Plays the entry banner as a chain. The layout slides in, then the level icon fades in, then
     * the entry text is typed. 500 ms after typing ends the second icon fades. 1000 ms after that,
     * the layout is hidden, mountQueueState is released and 4384 is sent.
     */
    private void showUserEntry(Map<String, String> params) {
        // This is taken before any animation starts and released only at the very end of the
        // chain, in the 1000 ms runnable.
        mountQueueState += 1;
        final String uid = params.get("uid");
        final String guardFlag = params.get("isGuard");
        final String userLevel = params.get("level");
        final String guardTimeType = params.get("guardTimeType");
        final String nickName = params.get("nickName");
        // A mount counts only when mountId parses to a value above 0. A missing value uses the
        // default 0.
        boolean isMounted = Utils.getInteger(params.get("mountId"), 0) > 0;
        final String mountName = params.get("mountName");
        String mountAction = params.get("mountAction");
        if (bannerOutAnimation == null) {
            // Despite its name, this is a fade-in (alpha 0 to 1 over 200 ms) used for the level
            // icon.
            bannerOutAnimation = new AlphaAnimation(0f, 1f);
            bannerOutAnimation.setDuration(200);
        }
        final boolean finalHasMount = isMounted;
        final String finalMountAction = mountAction;
        // The animations are cached and shared between calls, so their listeners are replaced on
        // each call. Each new listener captures this user's final locals.
        bannerOutAnimation.setAnimationListener(new Animation.AnimationListener() {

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
                    // Produces "nick action" followed by the mount name in yellow and then the
                    // entry text.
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
                bannerIconTwo.setVisibility(View.INVISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        entryLayout.setVisibility(View.INVISIBLE);
                        //一个动画结束,播放下一个动画
                        mountQueueState -= 1;
                        sendEmptyMsg(4384);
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
                // Boolean.valueOf is true only for "true", ignoring case. A null flag gives false.
                if (Boolean.valueOf(guardFlag) && !finalHasMount)
                    bannerText.setVisibility(View.VISIBLE);
                userLevelImage.setVisibility(View.VISIBLE);
                userLevelImage.startAnimation(bannerOutAnimation);
            }
        });
        // Style priority is mount, then guard, then level below 17, then level 17 or above. For a
        // guard, guardTimeType "1" selects the year background and anything else selects month.
        if (isMounted) {
            entryText.setTextColor(0xffffffff);
            bannerView.setBackgroundResource(R.drawable.bg_car_user_entry);
            bannerIconTwo.setImageResource(R.drawable.effect_user_entry_car);
        } else if (Boolean.valueOf(guardFlag)) {
            entryText.setTextColor(0xffffffff);
            if ("1".equals(guardTimeType))
                bannerView.setBackgroundResource(R.drawable.bg_guard_user_entry_year);
            else
                bannerView.setBackgroundResource(R.drawable.bg_guard_user_entry_month);
            bannerIconTwo.setImageResource(R.drawable.effect_user_entry_guard);
        } else if (Utils.getInteger(userLevel, 0) < 17) {
            entryText.setTextColor(0xfffdead5);
            bannerView.setBackgroundResource(R.drawable.bg_user_entry_low);
        } else {
            entryText.setTextColor(0xffb0f1ff);
            bannerView.setBackgroundResource(R.drawable.bg_user_entry_high);
            bannerIconTwo.setImageResource(R.drawable.effect_user_entry_level);
        }
        // These views are reused for every entry, so all state from the previous banner is reset
        // before the slide-in starts.
        bannerIconTwo.setVisibility(View.INVISIBLE);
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
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickHeadInSpecialEffectOfEnterBroadcast");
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
                        bannerIconTwo.setVisibility(View.VISIBLE);
                        bannerIconTwo.startAnimation(bannerFadeAnimation);
                    }
                }, 500);
            }
        });
    }


    /**
     * Runs the anchor level-up sequence. The layout slides in, then the background rotates and the
     * level image shows. After 500 ms the three lines are typed with staggered delays. 1000 ms
     * after the message finishes, the layout is hidden and 4385 is sent. mountQueueState is not
     * touched.
     */
    private void showLevelUp(final String nickName, String newLevel, String broadcastMsg) {
        if (levelUpTranslateAnimation == null) {
            levelUpTranslateAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.anim_anchor_level_up_tran);
        }
        if (levelUpRotateAnimation == null) {
            levelUpRotateAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.anim_anchor_level_up_rotate);
            levelUpRotateAnimation.setInterpolator(new LinearInterpolator());
        }
        SpannableString upLevelSpan = new SpannableString(broadcastMsg);
        upLevelSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fff000")), 0, upLevelSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // For example, a broadcastMsg of "10" gives "荣登10级啦！", with "10" in yellow.
        final SpannableStringBuilder levelup = SpannableStringBuilder.valueOf("荣登").append(upLevelSpan).append("级啦！");
        // The view's background must be an AnimationDrawable, or this cast throws.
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
        TextPaint txtPaint = congratsText.getPaint();
        // Each line's width is fixed to its full measured text before typing begins. All three use
        // congratsText's paint, which assumes the same text size.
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
                        sendEmptyMsg(4385);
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
        // hasPermission and clears flagThree until the next connectRoom resets both.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new ConnectionChangeReceiver();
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
                hasPermission = true;
                flagThree = false;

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
        // Guards the case where the receiver was never registered, since unregisterReceiver throws
        // for an unknown receiver.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }
}
