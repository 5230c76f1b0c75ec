package com.lormedex.feizao.live.model;

/**
 * 礼物消息
 */
public class OnSendGifBean {
    public String fromUid;
    public String fromNickName;
    public String pName;
    public int num;
}
