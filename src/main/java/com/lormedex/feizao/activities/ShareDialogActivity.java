/*
 * Shares text to a chosen platform. Five buttons are each bound, by index, to a SHARE_MEDIA. A tap
 * builds a text-only ShareAction from the intent's title, content and link, with this activity as
 * the callback. Success shows a toast and closes the screen; an error or a cancel only shows a
 * toast, so the user can pick another platform. The room and anchor keys are declared here but not
 * read in this class.
 */
package com.lormedex.feizao.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lormedex.feizao.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享：网页分享带标题、内容、链接，直播间分享带房间信息；选平台后交给分享SDK
 */
public class ShareDialogActivity extends Activity implements UMShareListener {

    public static final String TITLE_KEY = "title";
    public static final String CONTENT_KEY = "content";
    public static final String LINK_KEY = "link";
    public static final String IMG_LINK_KEY = "imgLink";
    public static final String SHOW_SHARE_KEY = "showShare";
    public static final String KEY_ANCHOR_RID = "anchorRid";
    public static final String KEY_ROOM_INFO = "roomInfo";
    public static final String KEY_ANCHOR_PRIVATE = "anchorPrivate";
    public static final String KEY_ROOM_ID = "roomId";
    public static final String KEY_SHARE_FLAG = "shareFlag";

    /**
     * Parallel to PLATFORMS by index; for example, index 2 pairs share_qq with QQ. Both arrays
     * need the same length, because the loop counts over this one.
     */
    private static final int[] PLATFORM_BUTTONS = {R.id.share_weixin, R.id.share_weixin_circle, R.id.share_qq,
            R.id.share_qzone, R.id.share_sina};
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dialog);
        for (int i = 0; i < PLATFORM_BUTTONS.length; i++) {
            // A final copy for each pass, so each listener keeps its own platform.
            final SHARE_MEDIA platform = PLATFORMS[i];
            findViewById(PLATFORM_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is rebuilt from the intent on every tap.
                    new ShareAction(ShareDialogActivity.this).setPlatform(platform).withText(shareText())
                            .setCallback(ShareDialogActivity.this).share();
                }
            });
        }
        findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 网页给的标题、内容和链接；直播间分享用直播分享的标题
    private String shareText() {
        String title = getIntent().getStringExtra(TITLE_KEY);
        String content = getIntent().getStringExtra(CONTENT_KEY);
        String link = getIntent().getStringExtra(LINK_KEY);
        // An empty title falls back to live_share_title, and non-empty parts are joined with
        // spaces. Example: title "A", content empty and link "L" give "A L".
        StringBuilder text = new StringBuilder(TextUtils.isEmpty(title) ? getString(R.string.live_share_title) : title);
        for (String part : new String[]{content, link}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(' ').append(part);
            }
        }
        return text.toString();
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        Toast.makeText(this, R.string.share_done, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
    }
}
