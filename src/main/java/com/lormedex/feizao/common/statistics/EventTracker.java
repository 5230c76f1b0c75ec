package com.lormedex.feizao.common.statistics;

import android.util.Log;

/**
 * The app's own event tracking: each event is written to the log under its id.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void reportEvent(String eventId) {
        Log.i(TAG, eventId);
    }

    public void trackEvent(String eventId) {
        Log.i(TAG, eventId);
    }

    public void trackWebEvent(String eventId) {
        Log.i(TAG, eventId);
    }
}
