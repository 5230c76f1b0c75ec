/*
 * Plain data for a PK outcome; winner can be checked against the string constant RESULT_DRAW.
 */
package com.lormedex.feizao.live.model;

public class OnPKResult {
    public static final String RESULT_DRAW = "0"; // 平局

    // 结果
    public String winner;
    // 惩罚
    public String punish;
}
