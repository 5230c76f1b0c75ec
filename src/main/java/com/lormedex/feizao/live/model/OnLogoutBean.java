/*
 * Gson payload for one user leaving the room.
 */
package com.lormedex.feizao.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user leaving the room (onLogout).
 */
public class OnLogoutBean {
    /**
     * Gson reads the JSON key "uid" into uId; without the annotation it would look for "uId".
     */
    @SerializedName("uid")
    public String uId;
    public int type;
    @SerializedName("nickname")
    public String nickName;
    public String headPic;
    public String ban;
    public String cid;
}
