/*
 * One past opponent as returned by getPKHistory, with id, name and avatar.
 */
package com.lormedex.feizao.live.model;

/**
 * 历史PK对手
 */
public class LivePKHistory {
    public String pkUid;
    public String nickname;
    public String headPic;
}
