/*
 * Runs the anchor's own live room on top of LiveBaseActivity. initWidgets builds the camera view,
 * the beauty panel, the PK controls, the pusher and a player for the opponent. initData starts the
 * preview and pushes to roomParams' "pushUrl". The PK callbacks move the preview into the PK view
 * and play the opponent's stream in it, and onDestroy stops both. The listeners and initData use
 * objects that initWidgets creates.
 */
package com.lormedex.feizao.live.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.lonzh.lib.network.ApiObserver;
import com.lormedex.feizao.R;
import com.lormedex.feizao.live.model.LiveBeautyEffect;
import com.lormedex.feizao.live.model.OnInvitePK;
import com.lormedex.feizao.live.model.OnRefusePK;
import com.lormedex.feizao.live.pk.callback.PkActionListener;
import com.lormedex.feizao.live.pk.callback.PkStreamListener;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.live.ui.LiveBeautyEffectAdapter;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

import tv.guojiang.core.network.response.BaseResponse;

/**
 * 主播自己的直播间：摄像头预览并推流（roomParams的pushUrl），PK的主播操作（随机PK开关、发起PK、
 * 指定PK），美颜面板
 */
public class LiveCameraStreamActivity extends LiveBaseActivity implements PkActionListener, PkStreamListener {

    /**
     * Request code for the anchor list opened by the pick-anchor button.
     */
    private static final int REQUEST_CODE_PK_ANCHOR = 17;

    private TXLivePusher pusher;
    private TXLivePlayer otherPlayer;
    // 全屏的摄像头预览；PK时摄像头换到PK的左半边
    private TXCloudVideoView cameraView;
    private RecyclerView beautyPanel;
    private LiveBeautyEffectAdapter beautyAdapter;

    @Override
    public void initWidgets() {
        super.initWidgets();
        cameraView = new TXCloudVideoView(this);
        // Index 0 places the camera view beneath cameraPreview's other children, so overlays stay
        // above the video.
        cameraPreview.addView(cameraView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The anchor controls are inflated into the activity's content root; the findViewById
        // calls for them work only after this.
        getLayoutInflater().inflate(R.layout.include_live_anchor_controls, (ViewGroup) findViewById(android.R.id.content));
        beautyPanel = findViewById(R.id.rv_live_beauty);
        beautyPanel.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        beautyAdapter = new LiveBeautyEffectAdapter(this);
        beautyPanel.setAdapter(beautyAdapter);
        pkView.setAnchor(true);
        pkView.setPkListener(this);
        pkView.setPlayController(this);
        // Auto match starts off; the toggle in setEventsListeners switches it through
        // pkView.autoMatch.
        pkView.setAutoMatch(false);
        pusher = new TXLivePusher(this);
        otherPlayer = new TXLivePlayer(this);
    }

    @Override
    protected void setEventsListeners() {
        super.setEventsListeners();
        // This toggles the beauty panel between shown and gone.
        findViewById(R.id.btn_live_beauty).setOnClickListener(v -> beautyPanel.setVisibility(beautyPanel.isShown() ? View.GONE : View.VISIBLE));
        ((ToggleButton) findViewById(R.id.tb_live_auto_match)).setOnCheckedChangeListener((button, isChecked) ->
                pkView.autoMatch(isChecked, true).subscribe(new ApiObserver<BaseResponse>() {
                }));
        findViewById(R.id.btn_live_request_pk).setOnClickListener(v -> pkView.requestPK());
        // The current room id "rid" is passed so the list can be tied to this room.
        findViewById(R.id.btn_live_pk_anchors).setOnClickListener(v -> PkAnchorListActivity.start(this, roomParams.get("rid"), REQUEST_CODE_PK_ANCHOR));
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // The preview starts before pushing, using the full-screen camera view built in
        // initWidgets.
        pusher.startCameraPreview(cameraView);
        pusher.startPusher(roomParams.get("pushUrl"));
        // Beauty effects load asynchronously; the panel stays empty until onSuccess hands them to
        // the adapter.
        new AnchorRepository().getBeautyEffects().subscribe(new ApiObserver<List<LiveBeautyEffect>>() {
            @Override
            public void onSuccess(List<LiveBeautyEffect> effects) {
                beautyAdapter.setEffects(effects);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pushing, the preview and the opponent's playback are all stopped before the base class
        // tears down the activity.
        pusher.stopPusher();
        pusher.stopCameraPreview(true);
        otherPlayer.stopPlay(true);
        super.onDestroy();
    }

    /**
     * 随机PK匹配成功：主播确认或拒绝
     */
    @Override
    public void onRandomPKInvite(OnInvitePK pk) {
        pkView.onRandomInvite(pk);
    }

    /**
     * 对方拒绝了随机PK，或没有回应
     */
    @Override
    public void onRandomPKRefused(OnRefusePK refuse) {
        pkView.onRandomRefuse(refuse);
    }

    /**
     * PK开始：摄像头换到PK的左半边
     */
    @Override
    public void onPkRequest(String startMsg) {
        // Calling startCameraPreview with another view moves the preview into the PK view's push
        // half while pushing continues.
        pusher.startCameraPreview(pkView.getPushView());
    }

    /**
     * PK结束：摄像头回到全屏
     */
    @Override
    public void onPkCancel() {
        // The preview goes back into the full-screen view created in initWidgets.
        pusher.startCameraPreview(cameraView);
    }

    /**
     * 对方的流放进PK的右半边
     */
    @Override
    public void onStreamStart(TXCloudVideoView txCloudVideoView, String playUrl, String startMsg) {
        // The single opponent player is pointed at the view the PK view supplies, then plays
        // playUrl.
        otherPlayer.setPlayerView(txCloudVideoView);
        otherPlayer.startPlay(playUrl, 5);
    }

    @Override
    public void onStreamStop(String playUrl) {
        // The playUrl argument is not used; the one opponent player is stopped regardless.
        otherPlayer.stopPlay(true);
    }
}
