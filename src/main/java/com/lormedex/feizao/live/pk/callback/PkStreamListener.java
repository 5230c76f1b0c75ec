package com.lormedex.feizao.live.pk.callback;

import com.tencent.rtmp.ui.TXCloudVideoView;

public interface PkStreamListener {

    void onStreamStart(TXCloudVideoView txCloudVideoView, String playUrl, String startMsg);
    /**
     * Called when the PK ends, with the stream URL to play after it.
     */
    void onStreamStop(String playUrl);

}
