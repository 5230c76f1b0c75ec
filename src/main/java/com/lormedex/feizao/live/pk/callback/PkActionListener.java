package com.lormedex.feizao.live.pk.callback;

public interface PkActionListener {

    /**
     * A PK starts; startMsg is the start message of the PK config.
     */
    void onPkRequest(String startMsg);
    void onPkCancel();

}
