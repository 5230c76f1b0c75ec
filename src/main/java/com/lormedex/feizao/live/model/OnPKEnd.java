/*
 * Plain data for the end of a PK: stream URL, message, endMid and a type code.
 */
package com.lormedex.feizao.live.model;

public class OnPKEnd {
    public static final int TYPE_SURRENDER = 2; // 认输

    public String playUrl;
    public String msg;
    public String endMid;
    public int type;

}
