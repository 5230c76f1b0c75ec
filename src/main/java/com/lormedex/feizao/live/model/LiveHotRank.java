package com.lormedex.feizao.live.model;

/**
 * The room's place on the hot list; "-1" when it is not on it.
 */
public class LiveHotRank {
    public String rank;
}
