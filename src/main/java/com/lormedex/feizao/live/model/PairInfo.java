/*
 * Serializable name and value pair; OnSendGifBean holds a list of these.
 */
package com.lormedex.feizao.live.model;

import java.io.Serializable;

/**
 * 活动里展示的主播配对信息
 */
public class PairInfo implements Serializable {
    public String name;
    public String value;
}
