package com.lormedex.feizao.live.model;

/**
 * A broadcast sent (onBroadCast), with this user's broadcast cards left.
 */
public class OnBroadcastMessageBean {
    public int cardNum;
}
