/*
 * Plain data for one chest shown in the room, with no behaviour.
 */
package com.lormedex.feizao.live.model;

/**
 * 直播间宝箱
 */
public class LiveBoxBean {
    public String boxId;
    public String nickname;
    public String headPic;
    // 口令
    public String command;
    // 剩余秒数
    public long leftTime;
}
