package com.lormedex.feizao.live.model.http;

/**
 * A guard of the anchor: type of guard, length (timeType) and what it cost.
 */
public class LiveAnchorGuard {
    public String uid;
    public String nickname;
    public String headPic;
    public String type;
    public String timeType;
    public String cost;
}
