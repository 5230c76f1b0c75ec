/*
 * Process-wide flags, lazily created in a synchronized getInstance so only one instance exists. At
 * start foreground is false and closed is true, so isConversationShown stays false until both are
 * set the other way.
 */
package com.lormedex.feizao.rongcloud.utils;

/**
 * 私信状态：应用是否在前台，直播间的私信面板是否关着
 */
public class RongCloudHelper {

    private static RongCloudHelper instance;

    private boolean foreground;
    private boolean conversationClosed = true;

    public static synchronized RongCloudHelper getInstance() {
        if (instance == null) {
            instance = new RongCloudHelper();
        }
        return instance;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setConversationClosed(boolean conversationClosed) {
        this.conversationClosed = conversationClosed;
    }

    /**
     * 面板开着且应用在前台时，打开的会话里收到的私信当即已读
     */
    public boolean isConversationShown() {
        return foreground && !conversationClosed;
    }
}
