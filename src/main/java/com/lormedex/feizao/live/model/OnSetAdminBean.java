package com.lormedex.feizao.live.model;

/**
 * A user made a room admin (onSetAdmin).
 */
public class OnSetAdminBean {
    public String operatorUid;
    public String operatorNickName;
    public String setAdminUid;
    public String setAdminNickName;
}
