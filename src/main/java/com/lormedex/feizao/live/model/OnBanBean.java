package com.lormedex.feizao.live.model;

/**
 * A user banned from chat (onBan); expires is when the ban ends.
 */
public class OnBanBean {
    public String operatorUid;
    public String operatorNickName;
    public String banUid;
    public String banNickName;
    public String expires;
}
