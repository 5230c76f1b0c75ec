package com.lormedex.feizao.live.model;

/**
 * pk双方的分数
 */
public class OnPKGift {
    /**
     * Boxed Long, so a score absent from the JSON stays null instead of 0.
     */
    public Long myScore;
    public Long otherScore;
}
