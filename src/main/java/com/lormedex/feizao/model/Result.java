package com.lormedex.feizao.model;

/**
 * A room socket frame's envelope: its command and errno ("0" is success) with msg.
 */
public class Result {

    public String errno;
    public String msg;
    public String cmd;
}
