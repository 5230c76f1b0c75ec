package com.lormedex.feizao.common.statistics;

import android.util.Log;

/**
 * The app's own event tracking: each event is written to the log under its id, with its value
 * when it has one. The callers' many names all report the same way.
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
        reportEvent(eventId);
    }

    public void reportEventWithValue(String eventId, String value) {
        reportEvent(eventId + " " + value);
    }

    public void onEvent(String eventId) {
        reportEvent(eventId);
    }

    public void onEvent(String eventId, String value) {
        reportEventWithValue(eventId, value);
    }

    public void onEventWithId(String eventId, String value) {
        reportEventWithValue(eventId, value);
    }

    public void onClickEvent(String eventId) {
        reportEvent(eventId);
    }

    public void track(String eventId) {
        reportEvent(eventId);
    }

    public void track(String eventId, String value) {
        reportEventWithValue(eventId, value);
    }

    public void trackClick(String eventId) {
        reportEvent(eventId);
    }

    public void countEvent(String eventId) {
        reportEvent(eventId);
    }

    public void trackWebEvent(String eventId) {
        reportEvent(eventId);
    }

    /**
     * Records a duration in ms under an event and its kind, e.g. a message's latency.
     */
    public void recordTime(long millis, String eventId, String kind) {
        reportEvent(eventId + " " + kind + " " + millis);
    }
}
