package com.sobot.chat.api.json;

import com.sobot.chat.api.model.ZhiChiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the customer-service SDK's parser: reads a push message from its JSON text.
 */
public class MessageParser {

    // null when the text is not a JSON object
    public static ZhiChiPushMessage parsePushMessage(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            ZhiChiPushMessage message = new ZhiChiPushMessage();
            message.type = obj.optInt("type");
            message.msgId = obj.optString("msgId");
            message.content = obj.optString("content");
            return message;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
