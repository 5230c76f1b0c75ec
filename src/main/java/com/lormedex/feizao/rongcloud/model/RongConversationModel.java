/*
 * Holds what is needed to open one conversation: target id, type, the title to show, and whether
 * it was opened straight from the live room. The conversation list fills the first three from a
 * tapped item and leaves fromLive false. RongCloudLiveConversationListFragment.onBackPressed reads
 * fromLive to choose between returning to the list and closing the panel.
 */
package com.lormedex.feizao.rongcloud.model;

import io.rong.imlib.model.Conversation;

/**
 * 要打开的私信会话
 */
public class RongConversationModel {

    private String conversationTargetId;
    private Conversation.ConversationType conversationType;
    private String uiConversationTitle;
    // 从直播间直接打开（不是从会话列表）
    private boolean fromLive;

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public void setConversationTargetId(String conversationTargetId) {
        this.conversationTargetId = conversationTargetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    public void setUIConversationTitle(String uiConversationTitle) {
        this.uiConversationTitle = uiConversationTitle;
    }

    public boolean isFromLive() {
        return fromLive;
    }

    public void setFromLive(boolean fromLive) {
        this.fromLive = fromLive;
    }
}
