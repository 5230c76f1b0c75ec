package com.lormedex.feizao.live.pk.callback;

public interface PkActionListener {

    /**
     * Asks for a PK with the user identified by uid.
     */
    void onPkRequest(String uid);
    void onPkCancel();

}
