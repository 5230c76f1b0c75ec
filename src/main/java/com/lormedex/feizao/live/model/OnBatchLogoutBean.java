package com.lormedex.feizao.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user of a batch of users leaving the room (onBatchLogout).
 */
public class OnBatchLogoutBean {
    @SerializedName("uid")
    public String uId;
    public int type;
    @SerializedName("nickname")
    public String nickName;
    public String headPic;
    public String ban;
    public String cid;
}
