/*
 * Serializable pair of a gift target id and a count, both kept as strings.
 */
package com.lormedex.feizao.live.model;

import java.io.Serializable;

/**
 * 礼物可送数量
 */
public class LiveGiftNum implements Serializable {
    public String targetPid;
    public String num;
}
