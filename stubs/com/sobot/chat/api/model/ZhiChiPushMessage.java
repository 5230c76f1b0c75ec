package com.sobot.chat.api.model;

import java.io.Serializable;

/**
 * Stand-in for the customer-service SDK's push message, as MessageParser fills it.
 */
public class ZhiChiPushMessage implements Serializable {
    public int type;
    public String msgId;
    public String content;
}
