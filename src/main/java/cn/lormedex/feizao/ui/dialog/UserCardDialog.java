/*
 * Builds a live-room user card as a dialog. The constructor fills the nickname and ID, places the
 * window at the bottom or the center, and hides the follow and manage items to suit the card's
 * user. It also asks the server for the room user's details; the reply replaces the nickname,
 * loads the avatar unless one was already set, and stores the ban state as the manage item's tag.
 * Every click closes the card and goes to the button listener for the three BUTTON_IDS, and to the
 * item listener for the other views. setAvatarView stops the server avatar from loading only if it
 * runs before the reply arrives.
 */
package cn.lormedex.feizao.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lonzh.lib.network.ApiObserver;
import com.lormedex.feizao.R;
import com.lormedex.feizao.imageloader.ImageLoader;
import com.lormedex.feizao.live.model.http.LiveRoomUserInfo;
import com.lormedex.feizao.live.repository.AnchorRepository;

/**
 * 直播间的用户卡片：头像、昵称，举报、管理、关注主播、@TA、私信
 */
public class UserCardDialog extends Dialog implements View.OnClickListener {

    /**
     * item_person_info is the avatar view as well, so a tap on the avatar reaches the item
     * listener.
     */
    private static final int[] ITEM_IDS = {R.id.item_user_report, R.id.item_user_manage, R.id.item_person_info};
    private static final int[] BUTTON_IDS = {R.id.item_focus, R.id.item_speak, R.id.item_chat};

    private final ImageView avatarView;
    /**
     * Set by setAvatarView; while true, the server's headPic is not loaded, so the tapped image
     * stays.
     */
    private boolean avatarSet;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener buttonClickListener;
    private String sourceTag;

    /**
     * @param uType    卡片上用户的身份：1 普通用户，2 主播，3 管理员
     * @param vertical 竖屏时卡片在底部，横屏时居中
     */
    public UserCardDialog(final Activity activity, String nickname, String uType, String uid, String anchorId, boolean vertical) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_user_card);
        Window window = getWindow();
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
        // around the card.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(vertical ? Gravity.BOTTOM : Gravity.CENTER);
        avatarView = findViewById(R.id.item_person_info);
        final TextView nicknameText = findViewById(R.id.tv_card_nickname);
        nicknameText.setText(nickname);
        ((TextView) findViewById(R.id.tv_card_uid)).setText(activity.getString(R.string.live_card_id, uid));
        // 关注的是本直播间的主播，只在主播的卡片上；主播不被管理
        findViewById(R.id.item_focus).setVisibility(uid.equals(anchorId) ? View.VISIBLE : View.GONE);
        final View manageItem = findViewById(R.id.item_user_manage);
        // Per the uType values, "2" is the anchor, so the manage item is hidden only on the
        // anchor's card; a null uType shows it.
        manageItem.setVisibility("2".equals(uType) ? View.GONE : View.VISIBLE);
        // The tag holds the ban state as text; "false" is used until the server reply replaces it
        // with String.valueOf(user.ban).
        manageItem.setTag("false");
        // 昵称、头像和是否被禁言（管理时据此给出禁言或取消禁言）由服务器给出
        new AnchorRepository().getRoomUserInfo(anchorId, uid).subscribe(new ApiObserver<LiveRoomUserInfo>() {
            @Override
            public void onSuccess(LiveRoomUserInfo user) {
                nicknameText.setText(user.nickname);
                // Keeps a drawable already copied from the tapped avatar from being overwritten by
                // the server image.
                if (!avatarSet) {
                    ImageLoader.getInstance().loadImage(activity, avatarView, user.headPic, R.drawable.bg_user_default, R.drawable.bg_user_default);
                }
                manageItem.setTag(String.valueOf(user.ban));
            }
        });
        for (int id : ITEM_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : BUTTON_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 自己的卡片上没有举报、管理、关注、@TA 和私信
     */
    public void setSelf(boolean self) {
        if (self) {
            // item_person_info is not in this list, so the avatar stays tappable on the user's own
            // card.
            for (int id : new int[]{R.id.item_user_report, R.id.item_user_manage, R.id.item_focus, R.id.item_speak, R.id.item_chat}) {
                findViewById(id).setVisibility(View.GONE);
            }
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * 头像用点击处那个头像的图
     */
    public void setAvatarView(ImageView avatar) {
        if (avatar != null) {
            avatarSet = true;
            // Shows the tapped avatar's current drawable at once, with no second download.
            avatarView.setImageDrawable(avatar.getDrawable());
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        // The card closes before either listener runs, so a listener that opens another screen
        // does so with the card already gone.
        dismiss();
        View.OnClickListener listener = itemClickListener;
        // Example: a tap on item_chat matches BUTTON_IDS and goes to buttonClickListener, while
        // item_user_report goes to itemClickListener. If the chosen listener is null, the tap only
        // closes the card.
        for (int id : BUTTON_IDS) {
            if (id == v.getId()) {
                listener = buttonClickListener;
            }
        }
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
