package io.rong.eventbus;

/**
 * Stand-in for the event bus that RongCloud IM bundles (not served): a bus of its own, apart from
 * greenrobot's default one, doing its work through greenrobot's EventBus.
 */
public class EventBus extends org.greenrobot.eventbus.EventBus {

    private static final EventBus defaultInstance = new EventBus();

    public static EventBus getDefault() {
        return defaultInstance;
    }
}
