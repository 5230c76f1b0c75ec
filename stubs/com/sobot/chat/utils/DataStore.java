package com.sobot.chat.utils;

/**
 * Stand-in for the customer-service SDK's channel data store; ChannelManager only holds one.
 */
public class DataStore {
}
