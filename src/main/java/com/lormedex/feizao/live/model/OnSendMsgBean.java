/*
 * Public chat message: sender id, name and level, text and its id.
 */
package com.lormedex.feizao.live.model;

/**
 * 公聊消息
 */
public class OnSendMsgBean {
    public String fromUid;
    public String fromNickName;
    public int fromLevel;
    public String msg;
    public String msgId;
}
