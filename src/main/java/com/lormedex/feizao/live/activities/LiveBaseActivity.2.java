package com.lormedex.feizao.live.activities;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.lormedex.feizao.R;
import com.lormedex.feizao.base.BaseFragmentActivity;
import com.lormedex.feizao.danmu.DanmuBase.BroadcastDanmakuChannel;
import com.lormedex.feizao.danmu.DanmuBase.DanmakuChannel;
import com.lormedex.feizao.danmu.DanmuBase.DanmakuChannelGroup;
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
import com.lormedex.feizao.rongcloud.model.ConversationTypes;
import com.lormedex.feizao.ui.FavorLayout;
import com.lormedex.feizao.ui.RippleBackground;
import com.lormedex.feizao.ui.SwipeBackLayout;
import com.lormedex.feizao.ui.TypeTextView;
import com.lormedex.feizao.websocket.WebSocketClient;
import com.lormedex.feizao.websocket.listener.FlowerSocketHandler;
import com.lormedex.feizao.websocket.listener.FlowerSocketListener;
import com.lormedex.feizao.websocket.listener.RoomSocketHandler;
import com.lormedex.feizao.websocket.listener.WebSocketListener;
import com.gj.effect.GJEffectView;

import io.rong.imkit.RongIM;
import java.util.List;

/**
 * Lint's "Registered" check is suppressed because this activity is meant to be extended, not
 * declared in the manifest on its own.
 */
@SuppressLint("Registered")
public class LiveBaseActivity extends BaseFragmentActivity implements View.OnClickListener, LiveRoomListener, CameraPreviewRelativeView.CameraPreviewListener,
        LiveFansEmblemView.EmblemListener, WebSocketListener {
	/**
	 * Opens the personal card for a tapped chat name. The type passed is "1" by default, "2" for
	 * the room's anchor, and "3" for a uid in adminUids.
	 */
	class ChatMessageClickListener implements LiveChatFragment.ChatClickListener {
		@Override
		public void onClick(String name, String uid) {
			try {
				String type = "1";
				// The anchor check wins over the admin list, so a uid in both gets "2". A null uid
				// throws here and lands in the catch, so no card opens.
				if (uid.equals(roomInfo.moderator.id)) {
					type = "2";// 主播
				} else if (adminUids.contains(uid)) {
					type = "3";// 场控
				}
				if (TextUtils.isEmpty(name)) {
					createPersonalCardDialog(null, type, uid);
				} else {
					// Chat names can carry HTML markup. Html.fromHtml strips it so the card shows
					// plain text. A null or empty name passes null instead.
					createPersonalCardDialog(Html.fromHtml(name)
							.toString(), type, uid);
				}
			} catch (Exception e) {
				// Any failure while building the card is handed to this call and the tap does
				// nothing more. The exception is not rethrown.
				com.google.a.a.a.a.a.a_2.b(e);
			}
		}
	}
		/**
		 * Hides the input panels when the user lifts a finger on the chat list.
		 */
		private class ChatTouchListener implements LiveChatFragment.OnChatTouchListener {
		@Override
		public boolean onChatTouch(View v, MotionEvent event) {
			// Input panels close only when the finger lifts. Returning false leaves the event to
			// the chat fragment, so scrolling and item taps still work.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				hideInputPanels();
			}
			return false;
		}
	}

	/**
	 * Clears the broadcast hint and sets the input hint from the danmu toggle.
	 */
	private class DanmuModeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The send type is reset on every tap. The hint then follows the current state of the
			// danmu toggle.
			chatInputHelper.setSendType("0");
			broadcastHintIcon.setVisibility(View.GONE);
			if (danmuToggle.isChecked()) {
				chatInput.setHint(R.string.live_input_danmu_tip);
			} else {
				chatInput.setHint(R.string.click_to_chat_with_player);
			}
		}
	}
	
	protected static final int ACTIVITY_REQUEST_CODE = 528;
	public static final int MSG_GAME_OPEN = 4357;
	public static final int MSG_GAME_CLOSE = 4628;
	protected static final int TYPE_TWO = 2;
	
	protected CameraPreviewRelativeView cameraPreview;
	protected Animation animation;
	private LinearLayout bottomPanel/*表情面板*/;
	private LiveFansEmblemView fansEmblemView;
	
	protected LinearLayout bottomLayoutTwo, bottomLayoutOne;
	protected RelativeLayout conversationLayout;
	protected RongCloudLiveConversationListFragment conversationListFragment;
	protected LiveActivityLayout activityLayout;

	protected LivePKView pkView;

	private FrameLayout chatFragmentLayout, conversationContainer;
	protected FrameLayout entryLayout;
	protected InputMethodManager inputMethodManager;

	private RelativeLayout giftLayout;
	private ImageView giftIconOne, giftIconTwo, anchorAvatar, anchorPhotoVImage, broadcastHintIcon, userLevelImage,
			bannerIconTwo, guardArrow, effectOneIcon;
	private TextView giftCountText, tvFllwerNickName, anchorUidView, currentDateView, tvAnchorContent, en_revenueToday,
	bannerText, boxTextOne, effectOneText, effectOneNameText;
	protected TextView tvAudienceNumber;
	private TextView unreadCountView;
	protected ImageView avatarImage;

	protected RelativeLayout bottomLayout;
	protected Button actionButton2;
	private RelativeLayout anchorInfoLayout, rankingLayout, dialogLayout, welfareBoxView;
	private ImageView dialogIcon;
	protected RelativeLayout overlayLayout;
	private ImageView barrageToggleIcon;
	private LiveBoxLayout liveBoxLayout;
	//#公屏
	protected LiveChatFragment chatFragment;
	protected ChatMessageClickListener chatClickListener;
	private LinearLayout chatBarLayout;
	protected LiveRoomMessagePresenter chatController;
	private TextView beginnerWelfareText;
	private LinearLayout beginnerWelfareLayout;
	private EditText chatInput;
	private Button closeButton;
	private ImageView emojiButton;
	private Button chatButton, conversationMessageButton;
	protected Button actionButton, imvBtnGift;
	protected Button buttonTwo;
	protected ToggleButton danmuToggle;
	private ImageView chatNoticeIcon;
	private TextView anchorPrivateText;
	private View giftBarView, bannerView;
	private ImageView badgeImage;
	private FavorLayout favorLayout;
	private RelativeLayout bonusTimesCountLayout, bonusAnimationLayout;

	private Button bonusTimesCountButton;
	private TextView bonusTimesCountText;
	private ImageView bonusTimesNumImage, bonusTimesNumBg;
	private RippleBackground bonusTimeRipple;
	private GJEffectView effectView, giftEffectView;
	private TypeTextView entryText;
	protected HotRankPopup hotRankPopup;
	protected TextView countText;
	private LinearLayout anchorPrivateLayout;

	private GiftPanelView giftPanel;
	private AlertDialog giftDialog;
	
	private LinearLayout bottomMenuLayout;
	private LinearLayout batterEffectLayout;
	private TypeTextView congratsText, anchorNameText, levelUpMessageText;
	private ImageView levelUpBg, anchorLevelImage, anchorLevelAnimImage;
	private RelativeLayout levelUpLayout;
	protected ImageView bottomImage;

	private RelativeLayout giftBarContainer;
	private FragmentManager fragmentManager;
	private LinearLayout danmuLayout;
	private DanmakuChannel danmuViewA, danmuViewB;
	protected BroadcastDanmakuChannel danmuViewC, danmuViewD;
	protected WebSocketClient chatSocket, chatSocket2;
	protected List<String> adminUids;
	protected List<RelativeLayout> giftEffectLayoutList;
	FlowerSocketListener flowerSocketListener;
	protected DanmakuChannelGroup danmuView;
	private DanmakuChannelGroup barrageView;

	public static class Placeholder {
	}

	private SwipeBackLayout swipeBackLayout;

	private View.OnClickListener danmuClickListener;

	// chatLayout 不能为null
	private void adjustChatLayout(boolean isShowChatBar) {
		// chatFragmentLayout must be set, and its parent must be a RelativeLayout, or the cast
		// fails. addRule(ABOVE) replaces the previous anchor, so the chat area sits above either
		// the chat bar or the bottom menu, never both.
		RelativeLayout.LayoutParams layouParams = (LayoutParams) chatFragmentLayout.getLayoutParams();
		layouParams.addRule(
						RelativeLayout.ABOVE,
						isShowChatBar ? R.id.playing_ll_chat
								: R.id.live_bottom_menu_layout);
		chatFragmentLayout.setLayoutParams(layouParams);
	}

	/**
	 * Views are looked up in dependency order. The chat fragment, conversation list and gift
	 * dialog are set up after the views they use.
	 */
	@Override
	protected void initMembers() {
		pkView = new LivePKView(this);
		swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipebacklayout);
		swipeBackLayout.attachToActivity(mActivity);
		batterEffectLayout = (LinearLayout) findViewById(R.id.live_batter_effect_layout);
		effectView = (GJEffectView) findViewById(R.id.live_entry_effect);
		giftEffectView = (GJEffectView) findViewById(R.id.live_gift_effect);
		overlayLayout = (RelativeLayout) findViewById(R.id.live_gift_gifview_info);
		//头像
		effectOneIcon = (ImageView)findViewById(R.id.item_gif_user_photo);
		//名字
		effectOneText = (TextView)findViewById(R.id.item_gif_user_name);
		//礼物名
		effectOneNameText = (TextView)findViewById(R.id.item_gif_gift_name);
		// Each group is bound right after it is added, and get(0), get(1) and get(2) point at the
		// new entries only if giftEffectLayoutList is already a list and is empty when this method
		// runs.
		giftEffectLayoutList.add((RelativeLayout)findViewById(R.id.item_gift_group1));
		bindGiftEffectView(giftEffectLayoutList.get(0));
		giftEffectLayoutList.add((RelativeLayout)findViewById(R.id.item_gift_group2));
		bindGiftEffectView(giftEffectLayoutList.get(1));
		giftEffectLayoutList.add((RelativeLayout)findViewById(R.id.item_gift_group3));
		bindGiftEffectView(giftEffectLayoutList.get(2));
		danmuLayout = (LinearLayout) findViewById(R.id.danmu_layout);
		danmuViewA = (DanmakuChannel) findViewById(R.id.danA);
		danmuViewB = (DanmakuChannel) findViewById(R.id.danB);
		danmuViewC = (BroadcastDanmakuChannel) findViewById(R.id.broadcastDanmuA);
		danmuViewD = (BroadcastDanmakuChannel) findViewById(R.id.broadcastDanmuB);
		entryLayout = (FrameLayout) findViewById(R.id.item_user_entry_layout);
		// These lookups are scoped to entryLayout, so the ids resolve only inside the entry
		// banner.
		bannerView = entryLayout.findViewById(R.id.item_user_entry_bg);
		bannerIconTwo = (ImageView) entryLayout.findViewById(R.id.item_effect_background);
		userLevelImage = (ImageView) entryLayout.findViewById(R.id.item_level);
		bannerText = (TextView) entryLayout.findViewById(R.id.item_user_guard_entry_text);
		entryText = (TypeTextView) entryLayout.findViewById(R.id.item_user_entry_text);
		activityLayout = (LiveActivityLayout) findViewById(R.id.activity_layout);
		
		bottomLayoutTwo = (LinearLayout) findViewById(R.id.playing_activity_left_layout);
		bottomLayoutOne = (LinearLayout) findViewById(R.id.playing_activity_linearlayout);

		//新手福利界面
		beginnerWelfareLayout = (LinearLayout) findViewById(R.id.live_new_user_welfare_layout);
		//界面文字框
		beginnerWelfareText = (TextView) findViewById(R.id.live_new_user_welfare_tv);
		
		//摄像头主视图界面布局
		cameraPreview = (CameraPreviewRelativeView) findViewById(R.id.play_main_layout);
		
		//主播信息布局
		anchorInfoLayout = (RelativeLayout) findViewById(R.id.live_anchor_info_layout);
		//返回键
		actionButton2 = (Button) findViewById(R.id.live_btn_exit);
		
		//主播图标
		anchorAvatar = (ImageView)findViewById(R.id.fragment_playing_other_anchor_iv_photo);
		//v认证图标
		anchorPhotoVImage = (ImageView)findViewById(R.id.fragment_playing_other_anchor_iv_photo_v);
		//主播昵称
		tvFllwerNickName = (TextView)findViewById(R.id.fragment_playing_other_anchor_tv_nickname);
		
		
		//水印区域
		bottomLayout = (RelativeLayout) findViewById(R.id.live_watermark_layout);
		// uid
		anchorUidView = (TextView)findViewById(R.id.playing_activity_tv_uid);
		//时间文字描述
		currentDateView = (TextView)findViewById(R.id.playing_activity_tv_date);
		// 观众人数
		tvAudienceNumber = (TextView) findViewById(R.id.live_audience);
		tvAnchorContent = (TextView) findViewById(R.id.roomId);
		en_revenueToday = (TextView)findViewById(R.id.playing_p_total);
		//实时排行区域的layout
		rankingLayout = (RelativeLayout) findViewById(R.id.playing_ranking_layout_show);
		chatBarLayout = (LinearLayout) findViewById(R.id.playing_ll_chat);
		//公屏区域
		chatFragmentLayout = (FrameLayout) findViewById(R.id.live_chat_fragment);
		//弹出公屏按钮
		chatButton = (Button) findViewById(R.id.live_chat);
		//公屏未读的图标
		chatNoticeIcon = (ImageView) findViewById(R.id.iv_unread_chat);
		//弹出礼物按钮
		imvBtnGift = (Button) findViewById(R.id.playing_rl_gift);
		//举报按钮
		actionButton = (Button) findViewById(R.id.live_report);
		//分享按钮
		buttonTwo = (Button) findViewById(R.id.live_share);
		conversationMessageButton = (Button) findViewById(R.id.live_conversation_message);
		unreadCountView = (TextView) findViewById(R.id.live_conversation_message_unread);
		badgeImage = (ImageView) findViewById(R.id.live_gift_unread);
		//飄心
		favorLayout = (FavorLayout) findViewById(R.id.favorLayout);
		//bonus
		bonusTimesCountLayout = (RelativeLayout) findViewById(R.id.live_gift_rl_count_bonus_times);
		bonusAnimationLayout = (RelativeLayout) findViewById(R.id.live_gift_rl_bonus_times);
		bonusTimesNumBg = (ImageView) findViewById(R.id.live_gift_bonus_times_num_bg);
		bonusTimesNumImage = (ImageView) findViewById(R.id.live_gift_bonus_times_num);
		bonusTimeRipple = (RippleBackground) findViewById(R.id.live_gift_rl_bonus_times_count_time);
		bonusTimesCountButton = (Button) findViewById(R.id.live_gift_bonus_times_btn_count_time);
		bonusTimesCountText = (TextView) findViewById(R.id.live_gift_bonus_times_tv_count_time);
		
		broadcastHintIcon = (ImageView) findViewById(R.id.playing_iv_clear_msg_content);
		danmuToggle = (ToggleButton) findViewById(R.id.input_type_button);
		chatInput = (EditText) findViewById(R.id.playing_et_msg_content);
		emojiButton = (ImageView) findViewById(R.id.playing_iv_emotion);
		closeButton = (Button) findViewById(R.id.playing_btn_send_msg);
		bottomPanel = (LinearLayout) findViewById(R.id.playing_gv_eomotions);
		fansEmblemView = (LiveFansEmblemView) findViewById(R.id.view_fans_emblem);
		giftLayout = (RelativeLayout) findViewById(R.id.ry_medal_open);
		giftIconOne = (ImageView) findViewById(R.id.iv_medal_bg);
		giftIconTwo = (ImageView) findViewById(R.id.iv_medal_point);
		giftCountText = (TextView) findViewById(R.id.tv_medal_msg);
		bottomMenuLayout = (LinearLayout) findViewById(R.id.live_bottom_menu_layout);
		giftBarView = findViewById(R.id.menu_line_2);
		giftBarContainer = (RelativeLayout) findViewById(R.id.live_top_layout);

		chatClickListener = new ChatMessageClickListener();

		// commitAllowingStateLoss lets the chat fragment be attached even after the activity state
		// was saved. If the activity is then restored from that state, this transaction can be
		// lost.
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		chatFragment = new LiveChatFragment(chatClickListener);
		chatFragment.setOnChatTouchListener(new ChatTouchListener());
		fragmentTransaction.replace(R.id.live_chat_fragment, chatFragment);
		fragmentTransaction.commitAllowingStateLoss();

		conversationLayout = (RelativeLayout) findViewById(R.id.live_conversation_layout);
		conversationContainer = (FrameLayout) findViewById(R.id.live_conversation_main);
		initConversationList();

		//主播升级
		congratsText = (TypeTextView) findViewById(R.id.anchor_level_up_tip1);
		anchorNameText = (TypeTextView)findViewById(R.id.anchor_level_up_tip2);
		levelUpMessageText = (TypeTextView) findViewById(R.id.anchor_level_up_tip3);
		anchorLevelImage = (ImageView) findViewById(R.id.anchor_level);
		anchorLevelAnimImage = (ImageView) findViewById(R.id.anchor_level_anim);
		levelUpBg = (ImageView) findViewById(R.id.anchor_level_up_bg);
		levelUpLayout = (RelativeLayout) findViewById(R.id.anchor_level_up_layout);

		countText = (TextView) findViewById(R.id.hot_rank_now_rank);
		hotRankPopup = new HotRankPopup(this);
		giftPanel = new GiftPanelView(mActivity);
		// The dismiss listener refers to bottomMenuLayout and actionButton2, which are already
		// assigned at this point.
		initGiftDialog();
		
		liveBoxLayout = (LiveBoxLayout) findViewById(R.id.live_box_layout);
		
		barrageToggleIcon = (ImageView) findViewById(R.id.iv_broadcast_card);
		boxTextOne = (TextView) findViewById(R.id.tv_broadcast_card_count);
		anchorPrivateText = (TextView) findViewById(R.id.tv_broadcast_cart_hint);
		anchorPrivateLayout = (LinearLayout) findViewById(R.id.ll_broadcast_card);
		// guardArrow and guardEmptyView get click listeners in setEventsListeners, so they must be
		// set by the time that method runs.
		initGuardViews();
		avatarImage = (ImageView) findViewById(R.id.iv_first_charge);
		dialogLayout =(RelativeLayout) findViewById(R.id.rl_game);
		dialogIcon = (ImageView) findViewById(R.id.iv_game_unread);
		welfareBoxView = (RelativeLayout) findViewById(R.id.rl_welfare_box);
	}

	private void initGiftDialog() {
		giftDialog = new AlertDialog.Builder(mActivity).create();
		// On every dismissal, the bottom menu and the exit button are made visible again, whatever
		// hid them.
		giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				bottomMenuLayout.setVisibility(View.VISIBLE);
				actionButton2.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * show() has to come first: AlertDialog builds its own content when first shown, so the panel
	 * view and window attributes set after it replace that content. Full width, pinned to the
	 * bottom, and a dim amount of 0 so the room stays visible behind the panel. FILL_PARENT is -1,
	 * the same value as MATCH_PARENT.
	 */
	private void showGiftPanelDialog() {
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

	@Override
	public void initWidgets() {
		inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The audience count starts at 0 until the room reports a real number.
		tvAudienceNumber.setText(String.format(mActivity.getResources().getString(R.string.live_audience_num),
				String.valueOf(0)));

		// INVISIBLE, not GONE, keeps the chat bar's space in the layout, so views placed relative
		// to it keep their positions.
		chatBarLayout.setVisibility(View.INVISIBLE);

		// Two channel groups share one click listener. The plain channels B and A are added in
		// that order, and the broadcast channels C and D go into danmuView.
		barrageView = new DanmakuChannelGroup();
		danmuClickListener = new TagClickListener();
		barrageView.addChannel(danmuViewB);
		barrageView.addChannel(danmuViewA);
		danmuViewA.setOnClickListener(danmuClickListener);
		danmuViewB.setOnClickListener(danmuClickListener);

		giftLayout.setOnClickListener(this);
		danmuView = new DanmakuChannelGroup();
		danmuView.addChannel(danmuViewC);
		danmuView.addChannel(danmuViewD);
		danmuViewC.setOnClickListener(danmuClickListener);
		danmuViewD.setOnClickListener(danmuClickListener);
		
		RoomSocketHandler socketListener = new RoomSocketHandler(this);

		// 启动websocket
		chatSocket = new WebSocketClient.Builder(socketListener).build();
		// flowerSocketListener is read at this point. It has to be assigned before initWidgets
		// runs, or the flower handler receives null.
		chatSocket2 = new WebSocketClient.Builder(new FlowerSocketHandler(flowerSocketListener)).build();

		chatController = new LiveRoomMessagePresenter(this, this);
		fansEmblemView.setFansEmblemCallBack(this);
	}

	@Override
	protected void setEventsListeners() {
		registerKeyboardListener();
		anchorInfoLayout.setOnClickListener(this);
		rankingLayout.setOnClickListener(this);
		actionButton2.setOnClickListener(this);
		beginnerWelfareLayout.setOnClickListener(this);
		emojiButton.setOnClickListener(new EmojiButtonClickListener());
		chatInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus moves on ACTION_UP only. Returning false lets the EditText run its own
				// touch handling, such as placing the cursor.
				if (MotionEvent.ACTION_UP == event.getAction()) {
					focusChatInput();
				}
				return false;
			}
		});

		broadcastHintIcon.setOnClickListener(new DanmuModeClickListener());
		// The send button hands its click to chatInputHelper, which also holds the send type set
		// in DanmuModeClickListener.
		closeButton.setOnClickListener(chatInputHelper);
		danmuToggle.setOnCheckedChangeListener(new BarrageSwitchListener());

		barrageToggleIcon.setOnClickListener(new BroadcastToggleClickListener());
		chatFragmentLayout.setOnClickListener(this);
		bonusTimesCountLayout.setOnClickListener(this);
		bonusTimesCountButton.setOnClickListener(this);
		bonusTimesCountButton.setOnTouchListener(touchListener);
		
		// The camera preview gets this activity as its listener unless the source tag is exactly
		// "2". A null tag counts as not "2".
		if(getSourceTag() == null || !"2".equals(getSourceTag())){
			cameraPreview.setListener(this);
		}
		
		chatButton.setOnClickListener(this);
		imvBtnGift.setOnClickListener(new GiftButtonClickListener() );
		actionButton.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
		conversationMessageButton.setOnClickListener(this);

		conversationLayout.setOnClickListener(new KeyboardHideClickListener());
		effectOneIcon.setOnClickListener(this);
		guardArrow.setOnClickListener(this);
		guardEmptyView.setOnClickListener(this);
		bottomImage.setOnClickListener(this);
		countText.setOnClickListener(this);
		// RongIM is checked now, but getInstance() is called again when the runnable runs 500 ms
		// later. The registration reads the first three entries of UNREAD_TYPES, so that array
		// needs at least three.
		if (RongIM.getInstance() != null) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadListener,
							ConversationTypes.UNREAD_TYPES[0], ConversationTypes.UNREAD_TYPES[1], ConversationTypes.UNREAD_TYPES[2]);
				}
			}, 500L);
		}
		registerNetworkReceiver();
	}

}
