package com.lormedex.feizao.live.model;

/**
 * 活动里展示的主播配对信息
 */
public class PairInfo {
    public String name;
    public String value;
}
