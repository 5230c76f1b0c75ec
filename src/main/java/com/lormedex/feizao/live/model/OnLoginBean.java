/*
 * Plain data for a user entering a room, filled by Gson. Several JSON keys map onto differently
 * cased field names through SerializedName, so renaming those fields does not change the JSON keys
 * they read.
 */
package com.lormedex.feizao.live.model;

import com.google.gson.annotations.SerializedName;

public class OnLoginBean {
    public int type;
    public String cid;
    @SerializedName("uid")
    public String uId;
    @SerializedName("nickname")
    public String nickName;
    public String headPic;
    public String sex;
    public boolean isGuard;
    public int guardTimeType;
    public String guardType;
    public String fansMedal;
    public String familyMedal;
    public String[] medals;
    public int level;
    public int moderatorLevel;
    public String mountId;
    public String mountName;
    public String mountAction;
    @SerializedName("androidSvgaMount")
    public String androidMount;//座驾信息
    @SerializedName("lowkeyEnter")
    public String lowKeyEnter;  //1=后台隐身进入直播间   0=未隐身
}
