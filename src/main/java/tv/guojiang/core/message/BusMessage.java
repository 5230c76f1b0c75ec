package tv.guojiang.core.message;

/**
 * A message that app code posts itself through {@link MessageBus}.
 */
public class BusMessage extends Message {

    public BusMessage(String type, String content, Object result) {
        super(type, content, result);
    }
}
