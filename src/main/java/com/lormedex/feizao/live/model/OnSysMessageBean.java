package com.lormedex.feizao.live.model;

/**
 * A system message shown in the chat (onSysMessage).
 */
public class OnSysMessageBean {
    public String msg;
}
