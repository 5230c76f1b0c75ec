/*
 * Drives the on-screen side of a live-room PK match: it reacts to server events (invite, refusal,
 * start, gift, result, end, close, publish), shows the matching views and timers, and plays the
 * opponent's stream. Every public event handler that checks pkEnabled ignores events until
 * applyConfig enables PK, and reset disables it again. View groups are looked up lazily from the
 * activity the first time they are needed, so most helpers assume an earlier init or showPKViews
 * call. A live match runs onPKStart, then the match animation, then startPK with its countdown,
 * then a topic timer; onPKResult swaps in a punishment timer and onPKEnd tears everything down,
 * while restoreState rebuilds the same state for a match already under way. The class also keeps
 * the intruder list with its shake animation and one-time tip popup, and a pulsing auto-match
 * label.
 */
package com.lormedex.feizao.live.pk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.LifecycleOwner;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.library.util.Logger;
import com.lormedex.feizao.live.activities.LiveBaseActivity;
import com.lormedex.feizao.live.model.LivePKConfig;
import com.lormedex.feizao.live.model.OnInvitePK;
import com.lormedex.feizao.live.model.OnPKClose;
import com.lormedex.feizao.live.model.OnPKEnd;
import com.lormedex.feizao.live.model.OnPKFail;
import com.lormedex.feizao.live.model.OnPKGift;
import com.lormedex.feizao.live.model.OnPKPublish;
import com.lormedex.feizao.live.model.OnPKResult;
import com.lormedex.feizao.live.model.OnPKStart;
import com.lormedex.feizao.live.model.OnRefusePK;
import com.lormedex.feizao.live.pk.callback.PkActionListener;
import com.lormedex.feizao.live.pk.callback.PkStreamListener;
import com.lormedex.feizao.live.pk.intruder.IntruderBinder;
import com.lormedex.feizao.live.pk.widget.BroadcastPKDialog;
import com.lormedex.feizao.live.pk.widget.InvitePkDialog;
import com.lormedex.feizao.live.pk.widget.PKProgressBar;
import com.lormedex.feizao.live.pk.widget.PkMatchSuccessDialog;
import com.lormedex.feizao.live.pk.widget.PkRequestDialog;
import com.lormedex.feizao.live.ui.PkInvadeDialog;
import com.lormedex.feizao.ui.widget.RatioLayout;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.lormedex.feizao.R;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.Callable;

import me.drakeet.multitype.MultiTypeAdapter;
import tv.guojiang.core.network.response.BaseResponse;
import tv.guojiang.core.util.ToastUtil;

public class LivePKView implements PKContract.View {

    /**
     * Delay in milliseconds (15 s) before the broadcast dialog dismisses itself; it is passed
     * straight to postDelayed.
     */
    private static final int BROADCAST_DISMISS_DELAY = 15000;
    /**
     * Delay in milliseconds (10 s) before the result group hides again after a result is shown.
     */
    private static final int RESULT_DISMISS_DELAY = 10000;

    private LiveBaseActivity activity;
    private PKContract.Presenter controller;

    private ViewGroup animRoot;// 匹配动画
    private ViewGroup intrudersGroup;// 闯入者列表
    private RecyclerView intrudersList;// 闯入者列表
    private MultiTypeAdapter intruderAdapter;// 闯入者适配器
    private IntruderBinder intruderAnimator;// 动画
    /**
     * punishCountDown drives punishText in both the topic phase and the punishment phase;
     * startCountDown drives the countdown before a match. Each one is cancelled before it is
     * replaced, so only one timer at a time writes to its label.
     */
    private CountDownTimer punishCountDown, startCountDown;
    /**
     * Pulsing alpha animation on autoMatchText. startAutoMatchAnim creates it lazily, and onPKEnd
     * restarts it when auto match is still on.
     */
    private ObjectAnimator autoMatchAnimator;

    /**
     * previewGroup and othersGroup are looked up once by showPKViews. pkGroup and resultGroup are
     * children bound along with othersGroup, so they stay null until that group is bound.
     */
    private ViewGroup previewGroup, othersGroup, pkGroup, resultGroup;

    // 两张PK 结果图标
    private ImageView otherResultIcon, myResultIcon;
    // 对方昵称
    private TextView otherNicknameText;

    private TextView punishText;
    private TextView otherScoreText, myScoreText;
    private PKProgressBar progressBar;

    private ImageView tipsIcon;

    private View clearHelperView;

    /**
     * Whether random auto matching is on. It decides whether the auto-match label comes back after
     * a match ends.
     */
    private boolean autoMatch;
    private ObjectAnimator shakeAnimator;
    private CountDownTimer clearTipTimer;

    private TextView autoMatchText;

    /**
     * Gates the event handlers. applyConfig sets it and reset clears it.
     */
    private boolean pkEnabled;
    private boolean pkRunning;
    /**
     * When true, requestPK invites at once without a confirmation dialog. A shown result sets it;
     * a match starting or being restored clears it.
     */
    private boolean skipConfirm;
    private boolean anchor;// 是否是主播
    /**
     * Compared with result.winner to choose the win or lose icon, and with end.endMid for the
     * surrender message.
     */
    private String anchorId;
    /**
     * Room id of the opponent. The nickname click reads it when tapped, so it always follows the
     * latest match.
     */
    private String otherRid;
    /**
     * Message handed to pkListener.onPkRequest and playController.onStreamStart when a match
     * starts.
     */
    private String startMsg;
    private String winnerMsg;

    private PkActionListener pkListener;
    private PkStreamListener playController;

    /**
     * Default timings in seconds, replaced by applyConfig. countDownTime is the countdown before a
     * match, pkDealTime how long an invite dialog stays open (120 becomes 120000 ms in
     * postDelayed), pkTime the topic phase and punishTime the punishment phase.
     */
    private int countDownTime = 5;
    private int pkDealTime = 120;
    private int pkTime = 300;
    private int punishTime = 180;
    /**
     * Created on the first startPullStream call and reused by later matches; stopPlaying stops it
     * but keeps the instance.
     */
    private TXLivePlayer player;
    private TXCloudVideoView pullView;

    private PKIntruderList intruderManager;
    /**
     * onIntruders sets this to true. Until then onNewIntruder and removeIntruder do nothing, so
     * the full list must arrive before incremental updates count.
     */
    private boolean intrudersEnabled;
    private TXCloudVideoView pushView;
    private ImageView myAvatarView;
    private ImageView otherAvatarView;
    /**
     * Only forwarded to controller.replyPK when an invite is answered.
     */
    private OnPKActionListener callback;
    private String pkId;
    private PkMatchSuccessDialog randomInviteDialog;

    private TextView countDownText;
    private RatioLayout previewLayout;
    private View coverView;
    /**
     * Built eagerly, but its views are bound only by initAnimRoot, which onPKStart calls before it
     * starts the animation.
     */
    private PKMatchAnimator matchAnimator = new PKMatchAnimator();
    private InvitePkDialog inviteDialog;
    private AutoDismissInvitePKDialogTask inviteDismissTask;
    private BroadcastPKDialog broadcastDialog;
    private AutoDismissBroadcastPKDialogTask broadcastDismissTask;
    private AutoDismissPKResultTask resultDismissTask;
    /**
     * Main-looper handler that runs the three auto-dismiss tasks, so their view changes happen on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * controller stays null until setPresenter is called. Every method that reaches controller
     * relies on that having happened.
     */
    public LivePKView(LiveBaseActivity activity) {
        this.activity = activity;
        new PKPresenter(this);
        // Exists from construction, so reset can clear it even if intruder views were never bound.
        intruderManager = new PKIntruderList();
    }

    public void showPKViews() {
        if (previewGroup == null) {
            previewGroup = activity.findViewById(R.id.pk_preview_root);
            bindPreviewViews(previewGroup);
        }
        // Makes the preview group visible on each call, because onPKEnd and reset hide it between
        // matches.
        if (previewGroup.getVisibility() != View.VISIBLE) {
            previewGroup.setVisibility(View.VISIBLE);
        }
        if (othersGroup == null) {
            othersGroup = activity.findViewById(R.id.pk_others_root);
            bindOthersViews(othersGroup);
            // Attached only once, when the group is first bound. Viewers switch to the opponent's
            // room; for an anchor the tap does nothing.
            otherNicknameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!anchor) {
                        activity.switchRoom(otherRid);
                    }
                }
            });
        }
        if (othersGroup.getVisibility() != View.VISIBLE) {
            othersGroup.setVisibility(View.VISIBLE);
        }
        // The others group itself becomes visible, but its score, result and nickname children
        // start hidden. updateScore, showResult and setOtherNickname reveal them later, so each
        // match starts from a blank overlay.
        hideOthersViews();
        // Hidden here; startCountDown shows the cover again for the length of the countdown.
        coverView.setVisibility(View.GONE);
    }

    /**
     * Binds the match animation views on first use only; later calls keep the same root.
     */
    private void initAnimRoot() {
        if (animRoot == null) {
            animRoot = activity.findViewById(R.id.live_pk_anim_root);
            matchAnimator.bindViews(animRoot);
        }
    }

    private void initIntruders() {
        if (intrudersGroup == null) {
            intrudersGroup = activity.findViewById(R.id.live_pk_intruders);
            bindIntruderViews(intrudersGroup);
        }
    }

    /**
     * Looked up once; startAutoMatchAnim dereferences this view without a null check, so this must
     * run first.
     */
    private void initAutoMatchText() {
        if (autoMatchText == null) {
            autoMatchText = activity.findViewById(R.id.tv_pk_auto_match);
        }
    }

    private void bindPreviewViews(ViewGroup group) {
        pushView = group.findViewById(R.id.vv_me_push);
        pullView = group.findViewById(R.id.vv_other_pull);
        coverView = group.findViewById(R.id.bg_pk_cover);
        countDownText = group.findViewById(R.id.tv_count_down);
        myAvatarView = group.findViewById(R.id.iv_me_avatar_preview);
        otherAvatarView = group.findViewById(R.id.iv_other_avatar_preview);
        previewLayout = group.findViewById(R.id.rl_preview);
    }

    private void bindOthersViews(ViewGroup group) {
        progressBar = group.findViewById(R.id.pb_pk);
        myScoreText = group.findViewById(R.id.tv_pb_me);
        otherScoreText = group.findViewById(R.id.tv_pb_other);
        punishText = group.findViewById(R.id.tv_pk_content);
        myResultIcon = group.findViewById(R.id.iv_pk_result_me);
        otherResultIcon = group.findViewById(R.id.iv_pk_result_other);
        otherNicknameText = group.findViewById(R.id.tv_other_nickname);
        pkGroup = group.findViewById(R.id.group_pk);
        resultGroup = group.findViewById(R.id.group_result);
    }

    /**
     * Builds the intruder list. IntruderBinder receives the current anchor value here as a
     * primitive, so a later setAnchor does not reach the binder.
     */
    private void bindIntruderViews(ViewGroup group) {
        intrudersList = group.findViewById(R.id.recycler_view_intruders);
        tipsIcon = group.findViewById(R.id.iv_tips);
        clearHelperView = group.findViewById(R.id.view_clear_helper);

        intruderAdapter = new MultiTypeAdapter();
        intruderAnimator = new IntruderBinder(activity, anchor);
        intruderAdapter.register(PKIntruder.class, intruderAnimator);

        intrudersList.setLayoutManager(new LinearLayoutManager(activity));
        intrudersList.setAdapter(intruderAdapter);

        // Tapping the helper view opens the invade dialog with an empty fragment tag.
        clearHelperView.setOnClickListener(view -> PkInvadeDialog.newInstance().show(activity.getFragmentManager(), ""));
    }

    public void onInvitePK(OnInvitePK invite) {
        if (pkEnabled) {
            showInviteDialog(invite);
        }
    }

    /**
     * Reuses one dialog. When it is already showing, a new invite is dropped rather than replacing
     * it. The listeners are set again on each show so that they capture the current invite's pkId.
     */
    private void showInviteDialog(final OnInvitePK invite) {
        if (inviteDialog == null) {
            inviteDialog = new InvitePkDialog(activity);
        }
        if (!inviteDialog.isShowing()) {
            inviteDialog.setInviteInfo(invite.nickname, invite.headPic);
            inviteDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The clicked button id is forwarded as the reply, along with the external
                    // callback.
                    controller.replyPK(invite.pkId, which, callback);
                }
            });
            inviteDialog.setCanceledOnTouchOutside(false);

            // Removes the pending auto-dismiss when the dialog closes for any reason, so an old
            // timeout cannot close a later invite early.
            inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (inviteDismissTask != null) {
                        handler.removeCallbacks(inviteDismissTask);
                    }
                }
            });

            inviteDialog.show();

            if (inviteDismissTask == null) {
                inviteDismissTask = new AutoDismissInvitePKDialogTask();
            }
            // Converts seconds to milliseconds: with the default pkDealTime of 120, the dialog
            // closes itself after 120000 ms if nobody answers.
            handler.postDelayed(inviteDismissTask, pkDealTime * 1000);

        }

    }

    public void onRefusePK(OnRefusePK refuse) {
        if (pkEnabled) {
            ToastUtil.showToast(ToastUtil.getString(R.string.refruse_pk, refuse.nickname));
        }
    }

    /**
     * The match animation plays first. startPK runs only when the animation ends, with the
     * configured countDownTime and stream pulling turned on. The auto-match label is hidden at
     * once rather than after the animation.
     */
    public void onPKStart(OnPKStart start) {
        if (pkEnabled) {
            initAnimRoot();
            matchAnimator.loadAvatars(start.headPic, start.otherPic);
            matchAnimator.start(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    startPK(start, true, countDownTime);
                }
            });
            if (autoMatch) {
                hideAutoMatch();
            }
        }
    }

    /**
     * pullStream tells a live start (true) from a restored countdown (false). Only a live start
     * notifies pkListener, starts the local player on otherUrl and hands playUrl to
     * playController.
     */
    private void startPK(OnPKStart start, boolean pullStream, int countDownTime) {
        setSkipConfirm(false);
        showPKViews();
        loadAvatars(start.headPic, start.otherPic);
        setPKRunning(true);
        if (pkListener != null && pullStream) {
            pkListener.onPkRequest(startMsg);
        }

        if (pullStream) {
            startPullStream(start.otherUrl);
        }

        if (playController != null && pullStream) {
            playController.onStreamStart(pullView, start.playUrl, startMsg);
        }

        // Stored before the countdown begins, so the nickname click and requestPK already use this
        // match's values.
        otherRid = start.otherRid;
        setPKId(start.pkId);

        // Resets both scores to 0:0. This also makes pkGroup visible, so the score bar shows
        // during the countdown.
        updateScore(0L, 0L);
        startCountDown(start, countDownTime);
    }

    /**
     * Shows both avatars as placeholders. The player's PLAY_EVT_PLAY_BEGIN event hides them again
     * through hideAvatars.
     */
    private void loadAvatars(String headPic, String otherPic) {
        if (myAvatarView != null) {
            myAvatarView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(FeizaoApp.appContext, myAvatarView, headPic, R.drawable.icon_loading, R.drawable.icon_loading_mini);
        }
        otherAvatarView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().loadImage(FeizaoApp.appContext, otherAvatarView, otherPic, R.drawable.icon_loading, R.drawable.icon_loading_mini);
    }

    public void hideAvatars() {
        if (myAvatarView != null) {
            myAvatarView.setVisibility(View.GONE);
        }
        if (otherAvatarView != null) {
            otherAvatarView.setVisibility(View.GONE);
        }
    }

    private void startCountDown(final OnPKStart start, int countDownTime) {
        // A zero or negative time skips showing the label, but the timer below is still built, so
        // onFinish runs at once and moves straight to the topic phase.
        if (countDownTime > 0) {
            countDownText.setVisibility(View.VISIBLE);
            countDownText.setText(countDownTime + "");
        }
        if (startCountDown != null) {
            startCountDown.cancel();
        }
        // Ticks once per second over countDownTime seconds. The label shows whole seconds by
        // integer division, so 3400 ms left displays "3".
        startCountDown = new CountDownTimer(countDownTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = millisUntilFinished / 1000 + "";
                countDownText.setText(time);
                // At the tick that shows 3 seconds, an anchor whose match has pkCard above zero is
                // offered the broadcast dialog. The isShowing check in showBroadcastDialog stops a
                // second tick from opening it twice.
                if (millisUntilFinished / 1000 == 3 && start.pkCard > 0 && anchor) {
                    showBroadcastDialog(start.pkId);
                }
            }

            @Override
            public void onFinish() {
                // When the countdown ends, it clears and hides the label, removes the cover,
                // reveals the opponent's nickname and starts the topic timer with pkTime.
                countDownText.setText("");
                countDownText.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
                setOtherNickname(start.otherNickname);
                showPunishCountDown(pkTime, R.string.pk_topic);
            }
        };
        // Cover stays up for the whole countdown; onFinish, or a later showPKViews call, hides it.
        coverView.setVisibility(View.VISIBLE);
        startCountDown.start();
    }

    private void setOtherNickname(String nickname) {
        if (otherNicknameText.getVisibility() != View.VISIBLE) {
            otherNicknameText.setVisibility(View.VISIBLE);
        }
        otherNicknameText.setText(nickname);
    }

    /**
     * Reuses one dialog and does nothing while it is already showing. The positive button
     * broadcasts the pkId captured for this match, and the dialog closes itself after
     * BROADCAST_DISMISS_DELAY.
     */
    private void showBroadcastDialog(final String pkId) {
        if (broadcastDialog == null) {
            broadcastDialog = new BroadcastPKDialog(activity);
        }
        if (!broadcastDialog.isShowing()) {
            broadcastDialog.show();
            broadcastDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        controller.broadcastPK(pkId);
                    }
                }
            });
            // Dismissing, whether manual, through dismissBroadcastDialog or by timeout, removes
            // the pending auto-dismiss task.
            broadcastDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (broadcastDismissTask != null) {
                        handler.removeCallbacks(broadcastDismissTask);
                    }
                }
            });
            if (broadcastDismissTask == null) {
                broadcastDismissTask = new AutoDismissBroadcastPKDialogTask();
            }
            handler.postDelayed(broadcastDismissTask, BROADCAST_DISMISS_DELAY);

        }


    }

    /**
     * Shared by the topic phase (pk_topic) and the punishment phase (pk_punish). The format string
     * gets the remaining seconds as a string, e.g. 180 first shows "180" and then counts down once
     * a second. Cancelling the old timer first lets a result arriving mid-topic replace the topic
     * countdown.
     */
    private void showPunishCountDown(int punishTime, final @StringRes int resId) {
        if (punishCountDown != null) {
            punishCountDown.cancel();
        }
        punishText.setVisibility(View.VISIBLE);
        punishText.setText(FeizaoApp.appContext.getString(resId, punishTime + ""));

        punishCountDown = new CountDownTimer(punishTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                punishText.setText(FeizaoApp.appContext.getString(resId, (millisUntilFinished / 1000) + ""));
            }

            @Override
            public void onFinish() {
                // Only hides the label; nothing else is triggered when a phase runs out.
                punishText.setVisibility(View.GONE);
            }
        };
        punishCountDown.start();
    }

    public void startPullStream(String otherUrl) {
        // An empty or null URL skips playback entirely, and the avatar placeholders stay up.
        if (!TextUtils.isEmpty(otherUrl)) {
            Logger.d("LEO", "主播侧高速拉流地址：" + otherUrl);
            if (player == null) {
                player = new TXLivePlayer(activity);
                player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
                player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
                // Player setup (render mode, rotation, target view) happens only when the player
                // is first created.
                player.setPlayerView(pullView);
            }

            // 启动播放器
            int result = player.startPlay(otherUrl, 5);

            Logger.d("LEO-PK", "主播侧拉流：startPlay playUrl " + otherUrl + " result:" + result);
            // A fresh listener replaces the old one on each call; the result of startPlay is only
            // logged.
            player.setPlayListener(new ITXLivePlayListener() {
                @Override
                public void onPlayEvent(int event, Bundle param) {
                    Logger.d("LEO-PK", "主播侧拉流：onPlayEvent event:" + event + " message:" + param.getString(TXLiveConstants.EVT_MSG));
                    switch (event) {
                        case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:// 视频播放开始
                            // The first frame of the opponent's stream replaces the avatar
                            // placeholders.
                            hideAvatars();
                            break;
                    }
                }

                @Override
                public void onNetStatus(Bundle status) {
                    // Network statistics are only logged; no view or state depends on them.
                    Log.e("LEO-PK", "主播侧拉流：Current status, CPU:" + status.getString(TXLiveConstants.NET_STATUS_CPU_USAGE)
                            + ", RES:" + status.getInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH) + "*"
                            + status.getInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT) + ", SPD:"
                            + status.getInt(TXLiveConstants.NET_STATUS_NET_SPEED) + "Kbps" + ", FPS:"
                            + status.getInt(TXLiveConstants.NET_STATUS_VIDEO_FPS) + ", ARA:"
                            + status.getInt(TXLiveConstants.NET_STATUS_AUDIO_BITRATE) + "Kbps" + ", VRA:"
                            + status.getInt(TXLiveConstants.NET_STATUS_VIDEO_BITRATE) + "Kbps");
                }
            });
        }
    }

    public void onPKResult(OnPKResult result) {
        if (pkEnabled) {
            showResult(result, punishTime);
        }
    }

    /**
     * Sets skipConfirm so that a request after a result invites without asking. showPKViews binds
     * the groups when they are missing, and it hides resultGroup, so the group is made visible
     * only afterwards. punishTime is a parameter so that restoreState can pass the remaining
     * seconds.
     */
    public void showResult(OnPKResult result, int punishTime) {
        setSkipConfirm(true);

        if (resultGroup == null) {
            showPKViews();
        }
        resultGroup.setVisibility(View.VISIBLE);

        showResultIcons(result);
        showPunishCountDown(punishTime, R.string.pk_punish);
    }

    /**
     * A winner of "0" is a draw, and only my icon is shown. Any other winner that does not equal
     * anchorId counts as a loss for this side. anchorId comes from applyConfig and must be set
     * before a non-draw result arrives.
     */
    private void showResultIcons(OnPKResult result) {
        if (OnPKResult.RESULT_DRAW.equals(result.winner)) {// 平局
            otherResultIcon.setVisibility(View.GONE);
            myResultIcon.setImageResource(getResultDrawable(null));
        } else if (anchorId.equals(result.winner)) {
            otherResultIcon.setVisibility(View.VISIBLE);
            myResultIcon.setImageResource(getResultDrawable(true));
            otherResultIcon.setImageResource(getResultDrawable(false));
        } else {
            otherResultIcon.setVisibility(View.VISIBLE);
            myResultIcon.setImageResource(getResultDrawable(false));
            otherResultIcon.setImageResource(getResultDrawable(true));
        }

        // Hides the result group RESULT_DISMISS_DELAY after each result. One task object is
        // reused, and cancelTimers removes it.
        if (resultDismissTask == null) {
            resultDismissTask = new AutoDismissPKResultTask();
        }
        handler.postDelayed(resultDismissTask, RESULT_DISMISS_DELAY);


    }

    /**
     * A boxed Boolean lets null stand for a draw, alongside true for a win and false for a loss.
     */
    private int getResultDrawable(Boolean win) {
        if (win == null) {// 平局
            return R.drawable.ic_live_pk_draw;
        } else if (win) {
            return R.drawable.ic_live_pk_win;
        } else {
            return R.drawable.ic_live_pk_lose;
        }
    }

    /**
     * Checks only othersGroup, because bindOthersViews assigns pkGroup, resultGroup and
     * otherNicknameText in the same pass.
     */
    private void hideOthersViews() {
        if (othersGroup != null) {
            pkGroup.setVisibility(View.GONE);
            resultGroup.setVisibility(View.GONE);
            otherNicknameText.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored unless PK is enabled. Playback, timers and the broadcast dialog stop before the
     * views hide. notifyStreamStop passes the post-PK URL to onStreamStop.
     */
    public void onPKEnd(OnPKEnd end) {
        if (pkEnabled) {
            setPKRunning(false);
            matchAnimator.cancel();
            stopPlaying();
            cancelTimers();
            dismissBroadcastDialog();
            // For a surrender the message is shown only to an anchor, and only when the ending side
            // (endMid) is not this anchor. end.endMid must be non-null in that case.
            if (end.type == OnPKEnd.TYPE_SURRENDER) {
                if (anchor && !end.endMid.equals(anchorId)) {
                    ToastUtil.showToast(end.msg);
                }
            }
            hideOthersViews();
            // Passes the end event's URL to playController.onStreamStop, then tells pkListener
            // through onPkCancel.
            notifyStreamStop(end.playUrl);
            finishPKCallback();

            // With auto match still on, the pulsing label returns as soon as a match ends.
            if (autoMatch) {
                if (autoMatchText != null) {
                    autoMatchText.setVisibility(View.VISIBLE);
                }
                if (autoMatchAnimator != null) {
                    autoMatchAnimator.start();
                }
            }
            if (othersGroup != null) {
                othersGroup.setVisibility(View.GONE);
            }
            if (previewGroup != null) {
                previewGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dismissing fires the dialog's dismiss listener, which also clears the pending broadcast
     * auto-dismiss.
     */
    private void dismissBroadcastDialog() {
        if (broadcastDialog != null && broadcastDialog.isShowing()) {
            broadcastDialog.dismiss();
        }
    }

    public void onPKGift(OnPKGift gift) {
        if (pkEnabled) {
            // Scores are dropped until showPKViews has bound pkGroup, because updateScore uses it
            // directly.
            if (pkGroup != null) {
                updateScore(gift.myScore, gift.otherScore);
            }
        }
    }

    public void onPKFail(OnPKFail fail) {
        if (pkEnabled) {
            ToastUtil.showToast(fail.msg);
        }
    }

    public void onPKClose(OnPKClose close) {
        if (pkEnabled) {
            // Closes an invite still on screen; its dismiss listener then removes the pending
            // invite timeout.
            if (inviteDialog != null && inviteDialog.isShowing()) {
                inviteDialog.dismiss();
            }
            if (resultDismissTask != null) {
                handler.removeCallbacks(inviteDismissTask);
            }
            ToastUtil.showToast(close.msg);
        }
    }

    /**
     * Hands the published URL to playController with a null message, unlike startPK and
     * playOtherStream, which pass startMsg.
     */
    public void onPKPublish(OnPKPublish publish) {
        if (pkEnabled) {
            if (playController != null) {
                playController.onStreamStart(pullView, publish.playUrl, null);
            }
        }
    }

    @Override
    public void setPresenter(PKContract.Presenter controller) {
        this.controller = controller;
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return activity;
    }

    /**
     * Null scores count as 0, and the score group is revealed if hidden. For a gift of 30 against
     * 10, the labels are formatted from progress_me with 30 and progress_other with 10, and the
     * bar gets setProgress(30, 10).
     */
    private void updateScore(Long myScore, Long otherScore) {
        if (myScore == null) {
            myScore = 0L;
        }
        if (otherScore == null) {
            otherScore = 0L;
        }

        if (pkGroup.getVisibility() != View.VISIBLE) {
            pkGroup.setVisibility(View.VISIBLE);
        }

        myScoreText.setText(FeizaoApp.appContext.getString(R.string.progress_me, myScore));
        otherScoreText.setText(FeizaoApp.appContext.getString(R.string.progress_other, otherScore));
        progressBar.setProgress(myScore, otherScore);
    }

    public void setPlayController(PkStreamListener controller) {
        playController = controller;
    }

    public void setPkListener(PkActionListener listener) {
        pkListener = listener;
    }

    /**
     * Signals the listener with the start message once auto matching has ended, the same way
     * startPK does for a live start.
     */
    public void onAutoMatchEnded() {
        if (pkListener != null) {
            pkListener.onPkRequest(startMsg);
        }
    }

    /**
     * Lets callers start the opponent stream in pullView through playController, outside the
     * startPK path.
     */
    public void playOtherStream(String playUrl) {
        if (playController != null) {
            playController.onStreamStart(pullView, playUrl, startMsg);
        }
    }

    public TXCloudVideoView getPushView() {
        return pushView;
    }

    /**
     * Exposes the preview layout bound by showPKViews; it stays null until then.
     */
    public RatioLayout getPreviewLayout() {
        return previewLayout;
    }

    /**
     * The pkId is read before the dialog opens, so the invite uses the id current at request time.
     * Any button other than the negative one counts as confirming.
     */
    public void requestPK() {
        final String currentPkId = this.getPkId();
        if (skipConfirm) {
            controller.invitePK(currentPkId);
        } else {
            // 显示PK提示框
            PkRequestDialog requestDialog = new PkRequestDialog(activity);
            requestDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which != DialogInterface.BUTTON_NEGATIVE) {
                        // 点击发起pk
                        controller.invitePK(currentPkId);
                    }
                }
            });
            requestDialog.show();
        }
    }

    public void setPKId(String pkId) {
        this.pkId = pkId;
    }

    private String getPkId() {
        return pkId;
    }

    /**
     * Read at event time for the nickname click, the broadcast offer, the surrender toast and the
     * tip text. IntruderBinder instead keeps the value it received at bind time.
     */
    public void setAnchor(boolean anchor) {
        this.anchor = anchor;
    }

    public void setSkipConfirm(boolean skipConfirm) {
        this.skipConfirm = skipConfirm;
    }

    /**
     * Returns to a fully disabled state: views hidden, timers and dialogs stopped, playback
     * stopped, intruders cleared. Because pkEnabled becomes false, server events are ignored until
     * applyConfig runs again.
     */
    public void reset() {
        hideOthersViews();
        dismissBroadcastDialog();
        cancelTimers();
        if (animRoot != null) {
            animRoot.setVisibility(View.GONE);
        }
        if (previewGroup != null) {
            previewGroup.setVisibility(View.GONE);
        }
        if (othersGroup != null) {
            othersGroup.setVisibility(View.GONE);
        }
        setPKRunning(false);
        setPKEnabled(false);
        setIntrudersEnabled(false);

        stopPlaying();
        // Clears the shared intruder list and refreshes the adapter so no stale rows remain once
        // the group is shown again.
        intruderManager.clear();
        if (intruderAdapter != null) {
            intruderAdapter.notifyDataSetChanged();
        }

        if (shakeAnimator != null) {
            shakeAnimator.cancel();
        }
        if (clearTipTimer != null) {
            clearTipTimer.cancel();
            // its finish dismisses the tips popup, which would stay on screen otherwise
            clearTipTimer.onFinish();
        }
        if (intrudersGroup != null) {
            intrudersGroup.setVisibility(View.GONE);
        }
        // Also hides the auto-match label and stops its animation; the autoMatch flag itself is
        // left as it was.
        hideAutoMatch();
    }

    private void setPKRunning(boolean pkRunning) {
        this.pkRunning = pkRunning;
    }

    public boolean isPKRunning() {
        return pkRunning;
    }

    private void setPKEnabled(boolean enabled) {
        pkEnabled = enabled;
    }

    private void setIntrudersEnabled(boolean enabled) {
        intrudersEnabled = enabled;
    }

    /**
     * Hides both countdown labels and removes the pending invite and result tasks. The broadcast
     * task is not removed here, so callers pair this with dismissBroadcastDialog.
     */
    private void cancelTimers() {
        if (punishCountDown != null) {
            punishText.setVisibility(View.GONE);
            punishCountDown.cancel();
        }
        if (startCountDown != null) {
            countDownText.setVisibility(View.GONE);
            startCountDown.cancel();
        }

        handler.removeCallbacks(inviteDismissTask);
        handler.removeCallbacks(resultDismissTask);
    }

    /**
     * Empty lifecycle hook; pausing or resuming the activity changes nothing here.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Tells pkListener the match is over through onPkCancel, the counterpart of onPkRequest in
     * startPK.
     */
    private void finishPKCallback() {
        if (pkListener != null) {
            pkListener.onPkCancel();
        }
    }

    private void notifyStreamStop(String playUrl) {
        if (playController != null) {
            playController.onStreamStop(playUrl);
        }
    }

    /**
     * Stops the player only while it is playing, removing its listener first so that no more play
     * events hide avatars. pullView.onDestroy runs whether or not the player was active.
     */
    public void stopPlaying() {
        if (player != null && player.isPlaying()) {
            player.setPlayListener(null);
            player.pause();// 暂停播放
            player.stopPlay(true); // true代表清除最后一帧画面
        }
        if (pullView != null) {
            pullView.onDestroy();
        }
    }

    /**
     * Enables PK handling and copies the timings (in seconds) and messages from the config, then
     * restores any match already in progress. It must run before events are expected, since every
     * handler is gated on pkEnabled and a non-draw result needs anchorId.
     */
    public void applyConfig(boolean isPk, String anchorId, LivePKConfig config) {
        setPKEnabled(true);
        this.anchorId = anchorId;
        countDownTime = config.countDownTime;
        pkDealTime = config.pkDealTime;
        pkTime = config.pkTime;
        punishTime = config.punishTime;
        startMsg = config.startMsg;
        winnerMsg = config.winnerMsg;
        restoreState(isPk, config);
    }

    public String getWinnerMsg() {
        return winnerMsg;
    }

    /**
     * Rebuilds the view state when joining a PK already in progress. isPk becomes pkRunning.
     * If it is false, everything is torn down. Otherwise the config decides between the countdown
     * phase and the running or punishment phase.
     */
    private void restoreState(boolean isPk, LivePKConfig config) {
        setPKRunning(isPk);
        if (!pkRunning) {
            stopPlaying();
            cancelTimers();
            dismissBroadcastDialog();
            hideOthersViews();
            if (othersGroup != null) {
                othersGroup.setVisibility(View.GONE);
            }
            if (previewGroup != null) {
                previewGroup.setVisibility(View.GONE);
            }
        } else {
            // Stored first so that requestPK and the nickname click work in both branches below.
            setPKId(config.pkId);
            otherRid = config.otherRid;
            // A remaining countdown above zero means the match is still counting down. A synthetic
            // start event is built from the config and run with pullStream false, so no stream is
            // started and the countdown resumes from the remaining seconds, e.g. 3.
            if (config.currentCountDown != null && config.currentCountDown > 0) {// 处于倒计时阶段
                // 拟制直播匹配动画结束至倒计时结束这一阶段
                final OnPKStart start = new OnPKStart();
                start.headPic = config.headPic;
                start.otherPic = config.otherPic;
                start.pkId = config.pkId;
                start.topic = config.topic;
                start.otherRid = config.otherRid;
                start.otherNickname = config.otherNickname;
                startPK(start, false, config.currentCountDown);
            } else {// 正在PK

                // Repeats the view setup of startPK without a countdown, for a match already in
                // its topic or punishment phase.
                setSkipConfirm(false);
                showPKViews();
                loadAvatars(config.headPic, config.otherPic);
                // The countdown label may still be visible from a previous match, so it is hidden
                // explicitly here.
                countDownText.setVisibility(View.GONE);
                setOtherNickname(config.otherNickname);

                // Replays the saved score through onPKGift, which works here because showPKViews
                // has just bound pkGroup.
                OnPKGift currentScore = config.currentScore;

                if (currentScore != null) {
                    OnPKGift gift = new OnPKGift();
                    gift.myScore = currentScore.myScore;
                    gift.otherScore = currentScore.otherScore;

                    onPKGift(gift);
                }

                // Remaining topic seconds take priority. Otherwise remaining punishment seconds
                // rebuild a result from the config's winner and punish, e.g. currentPkTime 0 and
                // currentPunishTime 45 show the result icons and a punishment countdown from 45.
                // If neither is set above zero, no timer starts.
                if (config.currentPkTime != null && config.currentPkTime > 0) {
                    showPunishCountDown(config.currentPkTime, R.string.pk_topic);
                } else if (config.currentPunishTime != null && config.currentPunishTime > 0) {
                    OnPKResult result = new OnPKResult();
                    result.winner = config.winner;
                    result.punish = config.punish;
                    showResult(result, config.currentPunishTime);
                }
                hideAutoMatch();
            }
        }

    }

    /**
     * Replaces the whole intruder list and turns on incremental updates. The group is visible only
     * for a non-empty list, and the tip popup is offered only when the manager ends up holding at
     * least one intruder.
     */
    public void onIntruders(List<PKIntruder> intruders) {
        setIntrudersEnabled(true);
        initIntruders();
        if (intruders != null && intruders.size() != 0) {
            intrudersGroup.setVisibility(View.VISIBLE);
        } else {
            if (shakeAnimator != null) {
                shakeAnimator.cancel();
            }
            intrudersGroup.setVisibility(View.GONE);
        }
        intruderManager.setIntruders(intruders);
        // The adapter's items come from the manager, so later add and remove calls on
        // intruderManager show up after notifyDataSetChanged.
        intruderAdapter.setItems(intruderManager.getIntruders());
        intruderAdapter.notifyDataSetChanged();
        startIntruderShake();
        if (intruderManager.getCount() > 0) {
            showClearTips();
        }
    }

    /**
     * Ignored until onIntruders has run. When the list was empty, the shake, the tip and the
     * adapter are set up again before the intruder is added.
     */
    public void onNewIntruder(PKIntruder intruder) {
        com.orhanobut.logger.Logger.e("onNewPKIntruder , mHasResumePKIntruders：" + intrudersEnabled);

        if (intrudersEnabled) {
            com.orhanobut.logger.Logger.i("新增一个入侵者 ：" + intruder.id);
            initIntruders();
            intrudersGroup.setVisibility(View.VISIBLE);
            if (intruderManager.getIntruders().size() == 0) {
                startIntruderShake();
                showClearTips();
                intrudersList.setVisibility(View.VISIBLE);
                intrudersList.setAdapter(intruderAdapter);
            }

            // An intruder already in the list is removed and then added again, so a repeat arrival
            // leaves one entry instead of two. If that entry was selected, its running animation
            // is cancelled first.
            int index = intruderManager.indexOfIntruder(intruder);
            if (index != -1) {
                if (intruderManager.getIntruder(index).selected) {
                    intruderAnimator.cancelAnimation();
                }
                try {
                    intruderManager.removeIntruder(index);
                } catch (IndexOutOfBoundsException e) {
                }
            }
            intruderManager.addIntruder(intruder);
            intruderAdapter.notifyDataSetChanged();
        }

    }

    /**
     * If the removal animation is already running, the entry is dropped at once with no animation.
     * Otherwise it is flagged removing and taken out, found again by its id, when the animation
     * ends. When the list empties, the shake stops and the group hides.
     */
    public void removeIntruder(final String intruderId) {
        if (intrudersEnabled && intrudersGroup != null) {
            com.orhanobut.logger.Logger.i("移除一个入侵者");
            // An unknown id gives -1, and the call does nothing.
            final int index = intruderManager.indexOfId(intruderId);
            if (index != -1) {
                if (intruderAnimator.getAnimatorSet() != null && intruderAnimator.getAnimatorSet().isRunning()) {// 动画中
                    try {
                        intruderManager.removeIntruder(index);
                    } catch (Exception e) {
                    }
                } else {
                    intruderManager.getIntruder(index).selected = true;
                    intruderAdapter.notifyDataSetChanged();
                    intruderAnimator.setAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                // The index is looked up again by id, because the list may have
                                // changed while the animation ran.
                                intruderManager.removeIntruder(intruderManager.indexOfId(intruderId));
                                intrudersList.setAdapter(intruderAdapter);
                                intruderAdapter.notifyDataSetChanged();
                                if (intruderManager.getCount() == 0) {
                                    shakeAnimator.cancel();
                                    intrudersGroup.setVisibility(View.GONE);
                                }
                                com.orhanobut.logger.Logger.i("当前剩余入侵者个数：" + intruderManager.getCount());
                            } catch (IndexOutOfBoundsException e) {
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shown once per role: the flag in UserInfoConfig is checked here and set when the popup
     * appears. Positioning waits for a layout pass so that intrudersGroup has a real height.
     */
    private void showClearTips() {
        if (anchor ? !UserInfoConfig.getInstance().isShowPKClearTipsForAnchor : !UserInfoConfig.getInstance().isShowPKClearTipsForUser) {
            com.orhanobut.logger.Logger.d("显示提示");
            intrudersGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout, so each call shows at most
                    // one popup.
                    intrudersGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    View contentView = LayoutInflater.from(ToastUtil.getContext()).inflate(R.layout.pop_live_pk_clear, null);
                    TextView tip = contentView.findViewById(R.id.tv_pk_clear_tip);
                    final PopupWindow popWindow = new PopupWindow(activity);
                    popWindow.setContentView(contentView);
                    popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popWindow.setWidth(ToastUtil.dpToPx(130));
                    popWindow.setHeight(ToastUtil.dpToPx(38));
                    // showAsDropDown places the popup below its anchor; shifting it up by the
                    // group's height plus the popup's 38 dp puts it directly above the group. With
                    // a 200 px group and 38 dp equal to 114 px, the offset is -314 px.
                    popWindow.showAsDropDown(intrudersGroup, 0, -intrudersGroup.getHeight() - ToastUtil.dpToPx(38));
                    if (anchor) {
                        UserInfoConfig.getInstance().updateIsShowPKClearTipsForAnchor(true);
                        tip.setText(R.string.live_pk_clear_hint_anchor);
                    } else {
                        UserInfoConfig.getInstance().updateIsShowPKClearTipsForUser(true);
                        tip.setText(R.string.live_pk_clear_hint_user);
                    }
                    // Dismisses the popup after 5 seconds; the tick is unused. reset and release
                    // call onFinish themselves for the same dismissal.
                    clearTipTimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            popWindow.dismiss();
                        }
                    };
                    clearTipTimer.start();
                }
            });
        }
    }

    /**
     * Built once: the tips icon moves 11 dp left and back, 1 s each way, without end. It is
     * started only if not already running, so repeated calls do not restart it.
     */
    private void startIntruderShake() {
        if (shakeAnimator == null) {
            shakeAnimator = ObjectAnimator.ofFloat(tipsIcon, View.TRANSLATION_X, 0, -ToastUtil.dpToPx(11));
            shakeAnimator.setDuration(1000L);
            shakeAnimator.setRepeatMode(ValueAnimator.REVERSE);
            shakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!shakeAnimator.isRunning()) {
            shakeAnimator.start();
        }
    }

    /**
     * Binds autoMatchText before anything else, because startAutoMatchAnim uses it without a null
     * check.
     */
    public void setAutoMatch(boolean autoMatch) {
        initAutoMatchText();
        this.autoMatch = autoMatch;
        if (autoMatch) {
            startAutoMatchAnim();
        }
    }

    /**
     * Each random invite builds a new dialog and keeps only the latest reference. Confirming
     * accepts and cancelling refuses, both with this invite's pkId.
     */
    public void onRandomInvite(final OnInvitePK invite) {
        com.orhanobut.logger.Logger.d("onInviteRandomPK");
        randomInviteDialog = new PkMatchSuccessDialog(activity);
        randomInviteDialog.showWithCountdown(invite.downTime);
        randomInviteDialog.setMatchListener(new PkMatchSuccessDialog.MatchListener() {
            @Override
            public void onConfirm() {
                controller.acceptPK(invite.pkId);
            }

            @Override
            public void onCancel() {
                controller.refusePK(invite.pkId);
            }
        });
    }

    public void onRandomRefuse(OnRefusePK refuse) {
        com.orhanobut.logger.Logger.d("onRefuseRandomPK");
        ToastUtil.showToast(refuse.msg);
        // Closes the latest random-invite dialog only if it is still on screen.
        if (randomInviteDialog != null && randomInviteDialog.isShowing()) {
            randomInviteDialog.dismiss();
        }
    }

    /**
     * Nothing happens until the result is subscribed. With asyncMode false, applyAutoMatch runs
     * inside fromCallable and an empty BaseResponse is emitted. Otherwise the presenter's switch
     * request runs and applyAutoMatch follows each response. applyAutoMatch touches views, so
     * subscribers need to observe on the main thread.
     */
    public Observable<BaseResponse> autoMatch(final boolean enable, boolean asyncMode) {
        if (!asyncMode) {
            return Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    applyAutoMatch(enable);
                    return 0;
                }
            }).map(integer -> {
                return new BaseResponse();
            });
        }

        return controller.switchAutoMatch(enable)
                .doOnNext(baseData -> applyAutoMatch(enable));
    }

    private void applyAutoMatch(boolean enable) {
        // The flag is stored even while a match is on screen; onPKEnd then brings the label back
        // once that match ends.
        autoMatch = enable;
        if (previewGroup != null && previewGroup.isShown()) {// PK显示期间
            return;// 不需要任何操作
        }
        if (enable) {
            startAutoMatchAnim();
        } else {
            hideAutoMatch();
        }
    }

    private void hideAutoMatch() {
        if (autoMatchText != null) {
            autoMatchText.setVisibility(View.GONE);
        }
        if (autoMatchAnimator != null) {
            autoMatchAnimator.cancel();
        }
    }

    /**
     * Assumes autoMatchText was bound by initAutoMatchText. The label fades from full to half
     * opacity over 600 ms and back, without end, and one animator is reused.
     */
    public void startAutoMatchAnim() {
        autoMatchText.setVisibility(View.VISIBLE);
        if (autoMatchAnimator == null) {
            autoMatchAnimator = ObjectAnimator.ofFloat(autoMatchText, View.ALPHA, 1f, 0.5f);
            autoMatchAnimator.setRepeatCount(ValueAnimator.INFINITE);
            autoMatchAnimator.setDuration(600);
            autoMatchAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        autoMatchAnimator.start();
    }

    /**
     * Final cleanup: stops playback, timers, the broadcast dialog, the shake and the tip popup.
     * Unlike reset, it leaves the flags, the intruder list and view visibility as they are.
     */
    public void release() {
        stopPlaying();
        cancelTimers();
        dismissBroadcastDialog();

        if (shakeAnimator != null) {
            shakeAnimator.cancel();
        }
        if (clearTipTimer != null) {
            clearTipTimer.cancel();
            // its finish dismisses the tips popup, which would stay on screen otherwise
            clearTipTimer.onFinish();
        }
    }

    public void setCallback(OnPKActionListener callback) {
        this.callback = callback;
    }

    /**
     * Posted by showBroadcastDialog. It does nothing if the dialog was already closed.
     */
    public class AutoDismissBroadcastPKDialogTask implements Runnable {

        @Override
        public void run() {
            if (broadcastDialog != null && broadcastDialog.isShowing()) {
                broadcastDialog.dismiss();
            }
        }
    }

    /**
     * Posted by showResultIcons. It uses resultGroup without a check, relying on showResult having
     * bound the groups first.
     */
    public class AutoDismissPKResultTask implements Runnable {

        @Override
        public void run() {
            resultGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Passed through to controller.replyPK only; onAction is never invoked in this class.
     */
    public interface OnPKActionListener {

        void onAction();
    }

    /**
     * Posted by showInviteDialog after pkDealTime seconds; its dismiss listener removes it when
     * the dialog closes earlier.
     */
    public class AutoDismissInvitePKDialogTask implements Runnable {

        @Override
        public void run() {
            if (inviteDialog != null && inviteDialog.isShowing()) {
                inviteDialog.dismiss();
            }
        }
    }

}
