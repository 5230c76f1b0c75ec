package com.sobot.chat.api;

import android.content.Context;

/**
 * Stand-in for the customer-service SDK's API factory: one plain ChatApi per call.
 */
public class ApiFactory {

    public static ChatApi getApi(Context context) {
        return new ChatApi() {
        };
    }
}
