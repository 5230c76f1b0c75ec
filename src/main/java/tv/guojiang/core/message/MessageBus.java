package tv.guojiang.core.message;

/**
 * Posts app messages into the message centre, to the same listeners as the socket messages.
 */
public class MessageBus {

    private static final MessageBus instance = new MessageBus();

    public static MessageBus getInstance() {
        return instance;
    }

    public void post(BusMessage message) {
        MessageCenterImpl.getInstance().post(message);
    }
}
