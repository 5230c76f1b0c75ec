package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the Tencent live player (LiteAV SDK, not served). It takes the URL and decodes
 * nothing: on the main thread after startPlay, the listener set by then hears PLAY_EVT_PLAY_BEGIN
 * for a URL, or PLAY_ERR_NET_DISCONNECT for an empty one, and the player view turns dark.
 */
public class TXLivePlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView playerView;
    private ITXLivePlayListener listener;
    private boolean playing;

    public TXLivePlayer(Context context) {
    }

    public void setRenderMode(int mode) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * Returns 0 when play starts, -1 for an empty URL.
     */
    public int startPlay(final String url, int type) {
        handler.removeCallbacksAndMessages(null);
        playing = !TextUtils.isEmpty(url);
        final int event = playing ? TXLiveConstants.PLAY_EVT_PLAY_BEGIN : TXLiveConstants.PLAY_ERR_NET_DISCONNECT;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing && playerView != null) {
                    playerView.setBackgroundColor(Color.DKGRAY);
                }
                if (listener != null) {
                    Bundle param = new Bundle();
                    param.putString(TXLiveConstants.EVT_MSG, (playing ? "play begin: " : "no stream at: ") + url);
                    listener.onPlayEvent(event, param);
                }
            }
        });
        return playing ? 0 : -1;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        handler.removeCallbacksAndMessages(null);
    }

    public void stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        if (clearLastFrame && playerView != null) {
            playerView.setBackground(null);
        }
    }
}
