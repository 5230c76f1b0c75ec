/*
 * Keeps one shared instance per process that lazily creates a single ChatApi from the application
 * context and hands out one DataStore. Callers get the instance through getInstance, then call
 * getApi or getStore on it.
 */
package com.sobot.chat.core.channel;

import android.content.Context;

import com.sobot.chat.api.ChatApi;
import com.sobot.chat.api.ApiFactory;
import com.sobot.chat.utils.DataStore;

public class ChannelManager {

    private Context context;
    private volatile ChatApi api = null;
    private DataStore store = new DataStore();
    private static ChannelManager instance;

    private ChannelManager(Context context) {
        this.context = context;
    }

    public static ChannelManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is stored, so the singleton never holds an Activity.
            // Once the instance exists, later calls ignore the context they pass.
            instance = new ChannelManager(context.getApplicationContext());
        }
        return instance;
    }

    public ChatApi getApi() {
        if (api == null) {
            synchronized (ChannelManager.class) {
                // The second null check inside the lock stops a thread that was waiting on the
                // lock from creating a second api. The field is volatile so other threads see the
                // fully built object.
                if (api == null) {
                    api = ApiFactory.getApi(context);
                }
            }
        }
        return api;
    }

    public DataStore getStore() {
        return store;
    }

}
