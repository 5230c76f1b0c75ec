package com.lormedex.feizao.rongcloud.model;

/**
 * 消息里的跳转标识
 */
public class RongCloudJumpKeys {

    // 跳转到和发送者私聊
    public static final String CHAT_JUMP_KEY = "chat";
}
