package io.rong.imkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Stand-in for the RongCloud IM kit (not served), whose service cannot be had: conversations and
 * their text messages are kept in this process. A sent message is stored in its conversation;
 * {@link #receive} is the service's push of a message from another user: it is stored unread and
 * handed to the receive listeners, and the unread-count listener hears the new total of its
 * conversation types. Called on the main thread, as the kit's own callbacks are.
 */
public class RongIM {

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface OnReceiveMessageListener {
        void onReceived(Message message);
    }

    private static final RongIM instance = new RongIM();

    // latest conversation last
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new LinkedHashMap<>();
    private final List<OnReceiveMessageListener> receiveListeners = new CopyOnWriteArrayList<>();
    private OnReceiveUnreadCountChangedListener unreadListener;
    private List<Conversation.ConversationType> unreadTypes = new ArrayList<>();

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * The listener hears the unread total of these types now and whenever it changes.
     */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        unreadListener = listener;
        unreadTypes = Arrays.asList(types);
        notifyUnreadCount();
    }

    public void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.add(listener);
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.remove(listener);
    }

    /**
     * The conversations of these types, latest first.
     */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        for (Conversation conversation : conversations.values()) {
            if (wanted.contains(conversation.getConversationType())) {
                list.add(0, conversation);
            }
        }
        return list;
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return conversations.get(key(type, targetId));
    }

    /**
     * The messages of a conversation, oldest first.
     */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, String text) {
        Message message = new Message(type, targetId, Message.MessageDirection.SEND, text);
        store(message);
        return message;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation != null && conversation.getUnreadMessageCount() > 0) {
            conversation.setUnreadMessageCount(0);
            notifyUnreadCount();
        }
    }

    /**
     * The IM service pushes a text message from targetId.
     */
    public void receive(Conversation.ConversationType type, String targetId, String text) {
        Message message = new Message(type, targetId, Message.MessageDirection.RECEIVE, text);
        Conversation conversation = store(message);
        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        for (OnReceiveMessageListener listener : receiveListeners) {
            listener.onReceived(message);
        }
        notifyUnreadCount();
    }

    private Conversation store(Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        Conversation conversation = conversations.remove(key);
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId(), message.getTargetId());
            messages.put(key, new ArrayList<Message>());
        }
        conversation.setLatestMessage(message);
        conversations.put(key, conversation);
        messages.get(key).add(message);
        return conversation;
    }

    private void notifyUnreadCount() {
        if (unreadListener == null) {
            return;
        }
        int count = 0;
        for (Conversation conversation : conversations.values()) {
            if (unreadTypes.contains(conversation.getConversationType())) {
                count += conversation.getUnreadMessageCount();
            }
        }
        unreadListener.onMessageIncreased(count);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }
}
