package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the Tencent live pusher (LiteAV SDK, not served): the camera and the push are a
 * device. The preview view it is given turns a plain camera colour, the last one given keeps it;
 * the push URL is taken and nothing is sent.
 */
public class TXLivePusher {

    private TXCloudVideoView previewView;
    private String pushUrl;

    public TXLivePusher(Context context) {
    }

    public void startCameraPreview(TXCloudVideoView view) {
        stopCameraPreview(true);
        previewView = view;
        view.setBackgroundColor(Color.rgb(0x44, 0x5a, 0x64));
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        if (clearLastFrame && previewView != null) {
            previewView.setBackground(null);
        }
        previewView = null;
    }

    /**
     * Returns 0 when the push starts, -1 for an empty URL.
     */
    public int startPusher(String url) {
        pushUrl = TextUtils.isEmpty(url) ? null : url;
        return pushUrl == null ? -1 : 0;
    }

    public void stopPusher() {
        pushUrl = null;
    }
}
