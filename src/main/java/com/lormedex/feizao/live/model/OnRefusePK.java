package com.lormedex.feizao.live.model;

/**
 * 拒绝PK: the refusing anchor's nickname and the message to show.
 */
public class OnRefusePK {
    public String nickname;
    public String msg;
}
