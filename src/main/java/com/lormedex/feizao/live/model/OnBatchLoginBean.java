package com.lormedex.feizao.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user of a batch of users entering the room (onBatchLogin).
 */
public class OnBatchLoginBean {
    @SerializedName("uid")
    public String uId;
    public int type;
    public String ban;
    @SerializedName("nickname")
    public String nickName;
    public int moderatorLevel;
    public String headPic;
    public String cid;
}
