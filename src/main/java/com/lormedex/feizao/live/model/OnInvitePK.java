/*
 * Plain data for a PK invitation: the inviter's identity, pkId and a downTime count.
 */
package com.lormedex.feizao.live.model;

public class OnInvitePK {
    public String uid;
    public String nickname;
    public String headPic;
    public String pkId;
    public int downTime;
}
