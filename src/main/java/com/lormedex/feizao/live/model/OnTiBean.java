package com.lormedex.feizao.live.model;

/**
 * A user put out of the room (onTi).
 */
public class OnTiBean {
    public String operatorUid;
    public String operatorNickName;
    public String tiUid;
    public String tiNickName;
}
