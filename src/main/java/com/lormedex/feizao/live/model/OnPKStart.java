/*
 * Plain data for a PK start: the other side's room, name, pictures and stream URLs, plus topic,
 * pkCard and pkId.
 */
package com.lormedex.feizao.live.model;

public class OnPKStart {
    public String headPic;
    public String otherRid;
    public String otherNickname;
    public String otherPic;
    public String playUrl;
    public int pkCard;
    public String topic;
    public String otherUrl;
    public String pkId;

}
