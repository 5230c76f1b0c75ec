package tv.guojiang.core.message;

/**
 * A message for the listeners of its type: the raw text it came as and what was parsed from it.
 */
public class Message {

    public String type;
    public String content;
    public Object result;

    public Message(String type, String content, Object result) {
        this.type = type;
        this.content = content;
        this.result = result;
    }
}
