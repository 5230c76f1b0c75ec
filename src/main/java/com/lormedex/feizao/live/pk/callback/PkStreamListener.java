package com.lormedex.feizao.live.pk.callback;

import com.tencent.rtmp.ui.TXCloudVideoView;

public interface PkStreamListener {

    void onStreamStart(TXCloudVideoView txCloudVideoView, String userId, String url);
    /**
     * Called when the stream for userId ends.
     */
    void onStreamStop(String userId);

}
