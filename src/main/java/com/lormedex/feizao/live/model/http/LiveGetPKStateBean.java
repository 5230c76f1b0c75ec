/*
 * Holds the PK configuration carried in a response's data field.
 */
package com.lormedex.feizao.live.model.http;

import com.lormedex.feizao.live.model.LivePKConfig;

public class LiveGetPKStateBean {

    public LivePKConfig data;
}
