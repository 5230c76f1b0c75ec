package tv.guojiang.core.message;

/**
 * Hands each posted message to the listeners registered for its type.
 */
public interface MessageCenter {

    void register(String[] types, MessageListener listener);

    void unregister(String[] types, MessageListener listener);

    void post(Message message);
}
