package com.lormedex.feizao.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user in the room when the room socket opens (onInitRoom).
 */
public class OnInitRoomBean {
    @SerializedName("uid")
    public String uId;
    public int type;
    public String ban;
    @SerializedName("nickname")
    public String nickName;
    public String moderatorLevel;
    public String headPic;
    public String cid;
}
