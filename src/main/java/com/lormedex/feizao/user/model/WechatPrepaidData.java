package com.lormedex.feizao.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat prepaid order from the server: the fields of the WeChat pay request.
 */
public class WechatPrepaidData {
    public String appId;
    public String partnerId;
    public String prepayId;
    @SerializedName("package")
    public String package_;
    public String noncestr;
    public String timestamp;
    public String sign;
}
