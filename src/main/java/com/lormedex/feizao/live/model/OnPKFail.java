/*
 * Socket payload holding only the message text to show.
 */
package com.lormedex.feizao.live.model;

/**
 * PK失败
 */
public class OnPKFail {
    public String msg;
}
