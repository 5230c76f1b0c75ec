package com.sobot.chat.core.net.data;

/**
 * Stand-in for the customer-service SDK's channel event: the raw message text it carries.
 */
public class ChannelEvent {

    private final String message;

    public ChannelEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
