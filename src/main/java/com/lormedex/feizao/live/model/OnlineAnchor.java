/*
 * Plain data for one online anchor; Gson maps the JSON key nickname to nickName.
 */
package com.lormedex.feizao.live.model;

import com.google.gson.annotations.SerializedName;

public class OnlineAnchor {
    public String headPic;
    @SerializedName("nickname")
    public String nickName;
    public String mid;

}
