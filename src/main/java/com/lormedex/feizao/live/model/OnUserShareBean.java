package com.lormedex.feizao.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user sharing the room (onUserShare).
 */
public class OnUserShareBean {
    /**
     * The annotations map the JSON keys "uid" and "nickname" onto these camel-case fields.
     */
    @SerializedName("uid")
    public String uId;
    @SerializedName("nickname")
    public String nickName;
    /**
     * type is a String here, while the int type in OnUserAttentionBean differs, so the two cannot
     * share parsing code as is.
     */
    public String type;
    public int level;
    public int moderatorLevel;
    public String[] medals;
    public String guardType;
    public String familyMedal;
    public String fansMedal;
}
