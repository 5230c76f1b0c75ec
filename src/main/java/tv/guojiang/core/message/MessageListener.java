package tv.guojiang.core.message;

public interface MessageListener {

    /**
     * Called on the main thread for each message of a type the listener is registered for.
     */
    void onMessage(Message message);
}
