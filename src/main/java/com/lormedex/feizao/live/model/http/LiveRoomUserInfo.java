/*
 * Plain data as returned by getRoomUserInfo, with no behaviour.
 */
package com.lormedex.feizao.live.model.http;

/**
 * 用户卡片上的用户：在这个直播间是否被禁言
 */
public class LiveRoomUserInfo {
    public String uid;
    public String nickname;
    public String headPic;
    public int level;
    public boolean ban;
}
