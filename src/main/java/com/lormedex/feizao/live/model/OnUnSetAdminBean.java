package com.lormedex.feizao.live.model;

/**
 * A room admin removed (onUnsetAdmin).
 */
public class OnUnSetAdminBean {
    public String operatorUid;
    public String operatorNickName;
    public String unSetAdminUid;
    public String unsetAdminNickName;
}
