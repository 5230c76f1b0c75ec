package com.lormedex.feizao.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user following the anchor (onUserAttention).
 */
public class OnUserAttentionBean {
    /**
     * The annotations map the JSON keys "uid" and "nickname" onto these camel-case fields.
     */
    @SerializedName("uid")
    public String uId;
    @SerializedName("nickname")
    public String nickName;
    public int level;
    public int type;
    /**
     * Medals arrive as a string array, empty or null when the user has none.
     */
    public String[] medals;
    public String guardType;
    public String familyMedal;
}
