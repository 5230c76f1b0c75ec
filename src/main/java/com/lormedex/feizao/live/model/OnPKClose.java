/*
 * Socket payload holding only the message text to show.
 */
package com.lormedex.feizao.live.model;

/**
 * PK邀请关闭
 */
public class OnPKClose {
    public String msg;
}
