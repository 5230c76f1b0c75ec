/*
 * Gson model of a go-live check: canLive carries a status code, with OK, NOT_OK and NOT_VERIFY as
 * named codes, alongside reason, rid and url.
 */
package com.lormedex.feizao.live.model;

import com.google.gson.annotations.SerializedName;

public class LiveState {
    // 主播审核中
    public static final int NOT_VERIFY = 5;
    // 可开播
    public static final int OK = 1;
    // 不可开播
    public static final int NOT_OK = 3;

    @SerializedName("canLive")
    public int canLive;
    @SerializedName("reason")
    public String reason;
    @SerializedName("rid")
    public String rid;
    @SerializedName("url")
    public String url;
}
