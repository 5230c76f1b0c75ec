package com.sobot.chat.api;

/**
 * Stand-in for the customer-service SDK's chat API: ChannelManager only hands it out.
 */
public interface ChatApi {
}
