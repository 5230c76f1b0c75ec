package com.lormedex.feizao.rongcloud.model;

import io.rong.imlib.model.Conversation;

/**
 * 私信会话类型
 */
public class ConversationTypes {

    // 计入未读数的会话类型
    public static final Conversation.ConversationType[] UNREAD_TYPES = {
            Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.GROUP,
            Conversation.ConversationType.SYSTEM
    };
}
