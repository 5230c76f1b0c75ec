package com.lormedex.feizao.live.model;

/**
 * 礼物可送数量
 */
public class LiveGiftNum {
    public String targetPid;
    public String num;
}
