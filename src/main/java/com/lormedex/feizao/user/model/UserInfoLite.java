package com.lormedex.feizao.user.model;

/**
 * A user's balance as the server reports it.
 */
public class UserInfoLite {
    public String coin;
}
