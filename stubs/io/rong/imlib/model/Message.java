package io.rong.imlib.model;

/**
 * Stand-in for RongCloud IM's message (not served): a text message sent to or received from the
 * target of a conversation.
 */
public class Message {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final MessageDirection messageDirection;
    private final String content;

    public Message(Conversation.ConversationType conversationType, String targetId, MessageDirection messageDirection,
                   String content) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.messageDirection = messageDirection;
        this.content = content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public String getContent() {
        return content;
    }
}
