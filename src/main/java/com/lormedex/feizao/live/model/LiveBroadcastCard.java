package com.lormedex.feizao.live.model;

/**
 * This user's broadcast cards and the price of a broadcast without one.
 */
public class LiveBroadcastCard {
    public int cardNum;
    public int price;
}
