package com.lormedex.feizao.live.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.lormedex.feizao.activities.ShareDialogActivity;
import com.lormedex.feizao.activities.WebViewActivity;
import com.lormedex.feizao.android.util.DialogUtils;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.common.CommonConstants;
import com.lormedex.feizao.common.UrlConfig;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.common.statistics.EventTracker;
import com.lormedex.feizao.config.AppConfig;
import com.lormedex.feizao.config.AppLocalConfig;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.fansmedal.model.FansMedalBean;
import com.lormedex.feizao.fansmedal.model.FansMedalListBean;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.library.log.Logger;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnBeFansBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.model.OnSysMessageBean;
import com.lormedex.feizao.live.presenter.LiveRoomMessagePresenter;
import com.lormedex.feizao.live.presenter.listener.LiveRoomListener;
import com.lormedex.feizao.live.ui.CameraPreviewRelativeView;
import com.lormedex.feizao.live.ui.FansMedalGetDialog;
import com.lormedex.feizao.live.ui.GiftPanelView;
import com.lormedex.feizao.live.ui.LiveChatFragment;
import com.lormedex.feizao.live.ui.LiveFansEmblemView;
import com.lormedex.feizao.live.ui.ManageDialog;
import com.lormedex.feizao.model.GiftEffectViewData;
import com.lormedex.feizao.rongcloud.act.RongCloudLiveConversationListFragment;
import com.lormedex.feizao.rongcloud.model.RongCloudJumpKeys;
import com.lormedex.feizao.rongcloud.utils.RongCloudHelper;
import com.lormedex.feizao.ui.FavorLayout;
import com.lormedex.feizao.ui.SwipeBackLayout;
import com.lormedex.feizao.websocket.WebSocketClient;
import com.lormedex.feizao.websocket.callback.WebSocketListener;
import com.gj.effect.GJEffectView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cn.lormedex.feizao.ui.dialog.UserCardDialog;
import io.rong.imkit.RongIM;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import org.json.JSONObject;
import tv.guojiang.core.util.ToastUtil;

@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity implements
        View.OnClickListener, LiveRoomListener, CameraPreviewRelativeView.CameraPreviewListener, LiveFansEmblemView.EmblemListener, WebSocketListener {
    protected String anchorRid;
    protected String anchorPrivate;
    protected String roomInfoKey;
    protected String roomId;

    protected static final int ACTIVITY_REQUEST_CODE = 0x210;

    public static final int MSG_GAME_CLOSE = 0x1214;

    protected InputMethodManager inputMethodManager;
    private LiveFansEmblemView fansEmblemView;
    private FavorLayout favorLayout;
    private GiftPanelView giftPanel;
    private AlertDialog giftDialog;
    private ImageView broadcastHintIcon;

    private ImageView giftIconOne;
    private ImageView giftIconTwo;
    private TextView giftCountText;

    protected ImageView bottomImage;

    private SwipeBackLayout swipeBackLayout;
    protected LiveChatFragment chatFragment;
    private ImageView barrageToggleIcon;
    private LinearLayout chatBarLayout;
    private LinearLayout bottomMenuLayout;
    private EditText chatInput;
    protected RelativeLayout overlayLayout;
    protected Button actionButton2;

    protected WebSocketClient chatSocket;
    protected WebSocketClient chatSocket2;

    protected String currentUserId;
    private ManageDialog manageDialog;
    private UserCardDialog confirmDialog;
    private GJEffectView giftEffectView;
    private ImageView effectIcon;
    private TextView effectTextOne;
    private TextView giftNameText;

    protected Map<String, String> roomParams;
    protected LiveRoomInfoBean roomInfo;
    protected boolean hasPermission;
    protected Animation dialogInAnim;
    protected LiveRoomMessagePresenter chatController;
    protected BlockingQueue<OnSendGifBean> giftQueue;
    protected int screenOrientation;

    private SendClickListener sendClickListener;
    protected ChatMessageClickListener chatClickListener;
    protected RongCloudLiveConversationListFragment conversationListFragment;
    private FansMedalListBean fansMedalList;
    private final int minResizeKeyboardHeight;

    private class BarrageSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked) {
                // Turning barrage on also clears the selected state of barrageToggleIcon.
                // replyToUser clears it in the same way.
                if (barrageToggleIcon.isSelected()) {
                    barrageToggleIcon.setSelected(false);
                }
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickOpenBarrage");
            } else {
                com.umeng.analytics.b.b(FeizaoApp.appContext, "clickCloseBarrage");
            }
            // The hint is only switched in public mode ("0"). While a private target is set, the
            // "对 nickname 说：" hint from replyToUser is kept.
            if ("0".equals(sendClickListener.getSendTarget())) {
                if (checked) {
                    chatInput.setHint(R.string.live_input_danmu_tip);
                } else {
                    chatInput.setHint(R.string.click_to_chat_with_player);
                }
            }
        }
    }

    private class KeyboardHideClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().peekDecorView().getApplicationWindowToken(), 0);
            // The conversation panel is animated out and hidden 100 ms after the keyboard is asked
            // to close. The conversation is then marked closed in RongCloudHelper.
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

    private class DanmuModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // "0" returns sending to public chat. It also hides the private-target marker that
            // replyToUser shows.
            sendClickListener.setSendTarget("0");
            broadcastHintIcon.setVisibility(View.GONE);
            if (danmuToggle.isChecked()) {
                chatInput.setHint(R.string.live_input_danmu_tip);
            } else {
                chatInput.setHint(R.string.click_to_chat_with_player);
            }
        }
    }

    @Override
    public String getAnchorId() {
        // This returns null until the room info has been loaded.
        return null != roomInfo ? roomInfo.moderator.id : null;
    }

    @Override
    public void onRoomRefresh() {
        hideInputPanels();
    }

    public static class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener{
        /**
         * Held weakly so the unread-count callback does not keep a finished activity reachable.
         */
        private WeakReference<LiveBaseActivity> activityRef;

        public UnreadCountListener(LiveBaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onMessageIncreased(int count) {
            LiveBaseActivity activity = activityRef.get();
            // Once the activity has been collected, the unread-count update is dropped.
            if(activity != null) {
                Logger.d("LiveBaseActivity", "OnReceiveUnreadCountChangedListener onMessageIncreased: " + count);
                // A count of 0 or less hides the badge, and its text is still updated.
                activity.unreadCountView.setVisibility(count>0?View.VISIBLE:View.GONE);
                // Caps the badge text: a count of 150 shows "99" and 5 shows "5". The ternary
                // binds looser than the string concatenation, so the whole count + "" is the else
                // branch.
                activity.unreadCountView.setText(count>99?"99":count + "");
            }
        }
    }

    public static class Placeholder {
    }

    @SuppressLint("NewApi")
    private void setInputVisible(boolean visible) {

        // 调整布局
        adjustChatLayout(visible);

        // Swipe-back is only toggled in portrait. It is disabled while the input bar is shown and
        // re-enabled when the bar is hidden.
        if (visible) {
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                swipeBackLayout.setScrollEnable(false);
            }
            chatBarLayout.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
            // Showing the input bar also closes the gift dialog, so the two never overlap.
            giftDialog.dismiss();
        } else {
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                swipeBackLayout.setScrollEnable(true);
            }
            // INVISIBLE keeps the chat bar's space in the layout, where GONE would remove it.
            chatBarLayout.setVisibility(View.INVISIBLE);
            bottomMenuLayout.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateFansMedal(final FansMedalListBean bean) {
        fansMedalList = bean;
        fansEmblemView.setData(bean);
        // There are three states here: no medals, medals with none worn, and a medal worn. Only
        // the worn state hides the hint text.
        if (bean.list != null && !bean.list.isEmpty()) {
            if (TextUtils.isEmpty(bean.currentMedal)) {
                giftIconOne.setImageResource(R.drawable.bg_live_medal_no_take);
                giftCountText.setVisibility(View.VISIBLE);
                giftCountText.setText(getString(R.string.live_fans_medal_no_adorn_control));
            } else {
                ImageLoader.getInstance().loadImageWithPlaceholder(FeizaoApp.appContext, giftIconOne, AppConfig.getInstance().usermodel_base + bean.currentMedal,
                        R.drawable.bg_live_medal_no_take, R.drawable.bg_live_medal_no_take);
                giftCountText.setVisibility(View.GONE);
            }
        } else {
            giftIconOne.setImageResource(R.drawable.bg_live_medal_no_take);
            giftCountText.setVisibility(View.VISIBLE);
            giftCountText.setText(getString(R.string.live_fans_medal_no_have_control));
        }

        //是否显示红点提示
        if (AppConfig.getInstance().isShowMedalRed) {
            giftIconTwo.setVisibility(View.VISIBLE);
        } else {
            giftIconTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateWearingMedal(FansMedalBean bean, int type) {
        fansEmblemView.updateMedal(bean, type);
        // Type 1 loads the worn medal from usermodel_base plus its path. Any other type falls back
        // to the unworn image and the "not worn" hint.
        if (type == 1) {
            ImageLoader.getInstance().loadImageWithPlaceholder(this, giftIconOne, AppConfig.getInstance().usermodel_base + bean.medalPic, 0, R.drawable.bg_live_medal_no_take);
            giftCountText.setVisibility(View.GONE);
        } else {
            // This reads fansMedalList, so updateFansMedal must have run before any call with a
            // type other than 1.
            ImageLoader.getInstance().loadImageWithPlaceholder(this, giftIconOne, fansMedalList.unUseMedal, 0, R.drawable.bg_live_medal_no_take);
            giftCountText.setVisibility(View.VISIBLE);
            giftCountText.setText(getString(R.string.live_fans_medal_no_adorn_control));
        }
    }

    @Override
    public void sendRoomMessage(int type, String tag) {
        // This is a no-op until the room info has been loaded.
        if (null != roomInfo) {
            chatController.setFansMedalWear(type, tag, roomInfo.id);
        }
    }

    @Override
    public void showFansMedalGetTip(OnBeFansBean bean) {
        FansMedalGetDialog dialog = new FansMedalGetDialog(this);
        // The message is built as HTML, with a line break and the medal name in colour.
        String msg = getString(R.string.live_fans_medal_get_msg, "<br>",
                "<font color = '#ff0071'>" + bean.medal + "</font>");
        dialog.setMessage(msg);
        dialog.show();

        giftPanel.setFansMedalTip(true);
        giftPanel.refreshFansMedalTip();
        giftPanel.refreshGiftList();
    }

    /**
     * A null bean is ignored.
     */
    @Override
    public void showSysMessage(OnSysMessageBean bean) {
        if (null != bean) {
            SpannableString ss = chatFragment.buildSysMessage(bean.msg);
            chatFragment.addMessage(ss);
        }
    }

    private void showGiftTip(OnSendGifBean bean) {
        // A gift with no name hides the overlay instead of showing an empty tip.
        if (bean.pName == null) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            overlayLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(mActivity.getApplicationContext(), effectIcon, bean.fromHeadPic);
            // The sender's nickname and uid are kept on the icon so a later click can identify
            // that sender.
            effectIcon.setTag(R.id.tag_first, bean.fromNickName);
            effectIcon.setTag(R.id.tag_second, bean.fromUid);

            effectTextOne.setText(bean.fromNickName);
            // When animationTimes equals num, the count is shown as "1". For num 10 and
            // animationTimes 10 the tip shows 1, and for num 10 and animationTimes 1 it shows 10.
            giftNameText.setText(ToastUtil.getString(R.string.live_gif_gift_name_tip, new Object[]{bean.pName, bean.animationTimes == bean.num ? "1"
                    : bean.num + ""}));
        }
    }

    class ChatMessageClickListener implements LiveChatFragment.ChatClickListener {

        @Override
        public void onClick(String nickname, String uid) {
            try {
                String uType;
                // The anchor is checked before the admin list, so an anchor who is also listed in
                // adminUids still gets "2". Admins get "3" and everyone else gets "1".
                if (uid.equals(roomInfo.moderator.id)) {
                    uType = "2";
                } else if (adminUids.contains(uid)) {
                    uType = "3";
                } else {
                    uType = "1";
                }
                if (TextUtils.isEmpty(nickname)) {
                    createPersonalCardDialog(null, uType, uid);
                } else {
                    // The nickname may carry HTML markup. It is reduced to plain text before it
                    // reaches the card.
                    createPersonalCardDialog(Html.fromHtml(nickname).toString(), uType, uid);
                }
            } catch (Exception e) {
                // Any exception from this handler is only printed and no card is shown. This
                // includes a null uid or roomInfo.
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    private void showUserCard(String nickname, String uType, String uid, ImageView avator) {

        // createPersonalCardDialog assigns confirmDialog, so it must run before setAvatarView.
        createPersonalCardDialog(nickname, uType, uid);
        confirmDialog.setAvatarView(avator);
    }

    private void createPersonalCardDialog(String nickname, String uType, String uid) {
        // currentUserId must be non-null here, and a null uid makes isSelf false.
        final boolean isSelf = currentUserId.equals(uid);
        boolean isVertical = (screenOrientation == Configuration.ORIENTATION_PORTRAIT);
        // This needs roomInfo to be loaded, because it reads the anchor id.
        confirmDialog = new UserCardDialog(mActivity, nickname, uType, uid, roomInfo.moderator.id, isVertical);
        confirmDialog.setSourceTag(getSourceTag());
        confirmDialog.setSelf(isSelf);
        View.OnClickListener btnListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_user_report:
                        IntentUtils.startReportActivity(mActivity, CommonConstants.PERSONAL_REPORT, roomParams.get("rid"), 0);
                        break;
                    case R.id.item_focus:
                        com.umeng.analytics.b.b(FeizaoApp.appContext, "followBroadcasterInPersonalCard");
                        EventTracker.getInstance().onEvent("followBroadcasterInPersonalCard");
                        followAnchor(Utils.strBool((String) v.getTag()));
                        break;
                    case R.id.item_speak:
                        replyToUser(nickname, uid);
                        break;
                    case R.id.item_chat:
                        chatController.sendChatMessage(uid, nickname);
                        com.umeng.analytics.b.b(FeizaoApp.appContext, "privateMessageInPersonalCard");
                        break;
                    case R.id.item_person_info:
                        onUserCardEvent(uType, uid);
                        break;
                    case R.id.item_user_manage:
                        // Boolean.parseBoolean gives false for a null tag and for any text other
                        // than "true", ignoring case.
                        boolean isKicked = Boolean.parseBoolean((String) v.getTag());
                        showManageDialog(uid, isKicked);
                        break;
                }
            }
        };
        confirmDialog.setOnItemClickListener(btnListener);
        confirmDialog.setOnButtonClickListener(btnListener);
        confirmDialog.showDialog();
    }

    /**
     * Returns null by default. Subclasses override it to tag the user card and the manage dialog
     * with their source.
     */
    protected String getSourceTag() {
        return null;
    }

    /**
     * Empty by default. Subclasses decide what the card's personal-info item does.
     */
    protected void onUserCardEvent(String uType, String uid) {
    }

    public void openPrivateChat(final String uid, final String nickname) {
        EventTracker.getInstance().onEvent("privateMessageInPersonalCard");
        // Anchor info is set only once. Later calls keep the first moderator that was assigned.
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
        // Only a true value sends the follow command here, and false does nothing. Subclasses can
        // override this.
        if (isFollowed) {
            chatSocket.sendCommand(WebSocketClient.CMD_FOLLOW);
        }
    }

    private void showManageDialog(final String uid, final boolean isKicked) {
        // The dialog is reused across calls. Its listener is replaced every time so that it
        // captures the current uid and ban state.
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
                        confirmBanUser(uid, isKicked);
                        break;
                }
            }
        });
        // isKicked is passed as the current ban state. When it is true, the dialog offers to
        // cancel the ban.
        manageDialog.setBanned(isKicked);
        manageDialog.setSourceTag(getSourceTag());
        View mActionBar = getWindow().getDecorView().findViewById(android.R.id.content);
        manageDialog.showAtLocation(mActionBar, Gravity.BOTTOM, 0, 0);
    }

    private void confirmKickUser(final String uid) {
        DialogUtils.showConfirmDialog(mActivity, "  踢出后，两个小时内TA不能进入直播间  ", R.string.cancel, R.string.determine, null, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int k) {
                chatSocket.kickUser(uid);
            }

        });
    }

    private void showBanResultTip(final boolean isKicked) {
        String msg;
        if (isKicked) {
            // Integer division truncates: a banTime of 7200 gives 2 hours, and 5400 gives 1.
            msg = "你已被管理员禁言，" + AppConfig.getInstance().banTime / 3600 + "小时内无法发送公聊和弹幕";
        } else {
            msg = "你已被管理员取消禁言，可以发送公聊和弹幕啦";
        }
        DialogUtils.showTipDialog(mActivity, msg, null);
    }

    private void confirmBanUser(final String uid, final boolean isKicked) {
        String msg;
        if (isKicked) {
            msg = "是否取消禁言该用户";
        } else {
            // Uses the same truncation as the ban result tip, so the hours shown here match it.
            msg = "确认禁言TA？禁言" + AppConfig.getInstance().banTime / 3600 + "小时内TA不能发送公聊和弹幕";
        }
        DialogUtils.showConfirmDialog(mActivity, msg, R.string.cancel, R.string.determine, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A user who is not banned gets banned, and a banned user has the ban cancelled.
                if (!isKicked) {
                    chatSocket.banUser(uid);
                } else {
                    chatSocket.cancelBan(uid);
                }
            }
        });
    }

    protected void onBarrageClick(JSONObject jsonObject) {
        com.umeng.analytics.b.b(FeizaoApp.appContext, "clickHeadInBarrage");
        if (null != jsonObject) {
            // A missing btype defaults to -1 and matches no case. Only the tracking and toast
            // below are skipped in that case.
            switch (jsonObject.optInt("btype", -1)) {
                case 3:
                    com.umeng.analytics.b.b(FeizaoApp.appContext, "clickBroadcastOfAllIn");
                    EventTracker.getInstance().onEvent("clickBroadcastOfAllIn");
                    break;
                case 4:
                    com.umeng.analytics.b.b(FeizaoApp.appContext, "clickBroadcastOfFeatureOne");
                    EventTracker.getInstance().onEvent("clickBroadcastOfFeatureOne");
                    break;
                case 5:
                    com.umeng.analytics.b.b(FeizaoApp.appContext, "clickBroadcastOfDaBaoJian");
                    EventTracker.getInstance().onEvent("clickBroadcastOfDaBaoJian");
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    // Types 7 to 10 only warn when the current user is this room's anchor and the
                    // clicked item points at a different room.
                    if (UserInfoConfig.getInstance().id.equals(roomInfo.moderator.id)
                            && !jsonObject.opt("rid").equals(roomInfo.id)) {
                        ToastUtil.showToast(R.string.you_are_living_now);
                    }
                    break;
            }
            // The jump key is checked for every btype, so a chat jump also opens the user card.
            String jumpKey = jsonObject.optString("jumpKey");
            if (RongCloudJumpKeys.CHAT_JUMP_KEY.equals(jumpKey)) {
                chatClickListener.onClick(jsonObject.optString("nickname"),
                        jsonObject.optString("uid"));
            }
        }
    }

    private void replyToUser(final String nickname, final String uid) {
        if (barrageToggleIcon.isSelected()) {
            barrageToggleIcon.setSelected(false);
        }
        bottomMenuLayout.setVisibility(View.INVISIBLE);
        actionButton2.setVisibility(View.GONE);
        broadcastHintIcon.setVisibility(View.VISIBLE);
        // From here on, sent messages go to this uid until DanmuModeClickListener resets the
        // target to "0".
        sendClickListener.setSendTarget(uid);
        // Focus and the soft keyboard are requested 100 ms after the menu and button are hidden,
        // instead of in the same pass.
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
        effectData.isVisible = true;
        effectData.giftNum = data.num;
        effectData.groupCount = data.comboNum;
        // Integer.parseInt throws NumberFormatException when comboGiftNum is null or not a decimal
        // integer, and nothing here catches it.
        effectData.totalNum = Integer.parseInt(data.comboGiftNum);
        effectData.giftId = data.pId;
        effectData.giftName = data.pName;
        effectData.giftIcon = data.giftPic;
        effectData.uid = data.fromUid;
        effectData.nickname = data.fromNickName;
        effectData.avatar = data.fromHeadPic;
        // The same parse rule applies to cost.
        effectData.giftPrice = Integer.parseInt(data.cost);
        effectData.bonusButtonEnabled = data.bonusButtonEnabled;
        effectData.visibleTime = 3500;
    }

    private void openChatInput() {
        // A user who is not logged in is sent to login with REQUEST_CODE_LOGIN. Otherwise a like
        // is animated and sent on chatSocket2.
        if (!AppLocalConfig.getInstance().isLogged) {
            //未登录,先进行注册登录
            Utils.requestLoginOrRegister(mActivity, "在公聊大厅发言需要登录，请登录",
                    CommonConstants.REQUEST_CODE_LOGIN);
        } else {
            favorLayout.addFavor();
            chatSocket2.sendLike();
        }
    }

    protected void shareLiveRoom() {
        com.umeng.analytics.b.b(FeizaoApp.appContext, "shareLiveRoom");
        EventTracker.getInstance().onEventWithId("ClickShareButtonOfBroadcastRoom", roomInfo.id);
        // The share click is tracked before the login check, so it counts even when login is
        // required.
        if (!AppLocalConfig.getInstance().isLogged) {
            Utils.requestLoginOrRegister(mActivity, "分享需要先登录", CommonConstants.REQUEST_CODE_LOGIN);
        } else {
            // This returns before any share parameters are built when the network is lost.
            if (checkNetworkLost()) return;
            Map<String, String> params = new HashMap<String, String>();
            params.put(ShareDialogActivity.KEY_ANCHOR_RID, anchorRid);
            params.put(ShareDialogActivity.KEY_ROOM_INFO, roomInfoKey);
            params.put(ShareDialogActivity.KEY_ANCHOR_PRIVATE, anchorPrivate);
            params.put(ShareDialogActivity.KEY_ROOM_ID, roomId);
            params.put(ShareDialogActivity.KEY_SHARE_FLAG, String.valueOf(true));
            IntentUtils.startShareActivity(mActivity, params);
        }
    }

    @Override
    public void onChestCopy(final String copyContent) {
        //打开软键盘 并且内容为秘令内容
        bottomMenuLayout.setVisibility(View.INVISIBLE);
        actionButton2.setVisibility(View.GONE);
        // Like replyToUser, the input is filled and focused 100 ms after the bottom menu is
        // hidden.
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

}
