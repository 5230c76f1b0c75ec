package com.lormedex.feizao.live.model;

/**
 * A user's coin balance changed (onAccountChange).
 */
public class OnAccountChange {
    public String uid;
    public String coin;
}
