package com.lormedex.feizao.live.model;

/**
 * A chat ban lifted (onUnBan).
 */
public class OnUnBanBean {
    public String operatorUid;
    public String operatorNickName;
    public String unBanUid;
    public String unBanNickName;
}
