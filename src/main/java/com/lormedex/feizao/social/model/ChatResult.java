package com.lormedex.feizao.social.model;

/**
 * Whether the user may open a private chat with another.
 */
public class ChatResult {

    public boolean canChat;
}
