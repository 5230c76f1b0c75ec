/*
 * Keeps listeners per message type and delivers each posted message to them on the main thread.
 * register and unregister change the map under the instance lock, from any thread. post runs
 * dispatch directly when already on the main looper, and otherwise queues it on a main-thread
 * Handler. dispatch copies the list under the lock and calls the listeners outside it, so a
 * listener may register or unregister during delivery; such changes take effect from the next
 * message.
 */
package tv.guojiang.core.message;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one message centre. Listeners are called on the main thread, in the order they
 * registered; a listener registered twice for a type gets each message once.
 */
public class MessageCenterImpl implements MessageCenter {

    private static final MessageCenterImpl instance = new MessageCenterImpl();

    private final Map<String, List<MessageListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MessageCenterImpl getInstance() {
        return instance;
    }

    @Override
    public synchronized void register(String[] types, MessageListener listener) {
        for (String type : types) {
            List<MessageListener> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(type, list);
            }
            // The contains check prevents duplicates, so registering twice is harmless and a
            // single unregister removes the listener.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    @Override
    public synchronized void unregister(String[] types, MessageListener listener) {
        for (String type : types) {
            List<MessageListener> list = listeners.get(type);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    @Override
    public void post(final Message message) {
        // A post from the main thread is delivered synchronously, before post returns. From any
        // other thread delivery happens later, in the order of the main queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(message);
        } else {
            mainHandler.post(() -> dispatch(message));
        }
    }

    private void dispatch(Message message) {
        List<MessageListener> targets;
        synchronized (this) {
            List<MessageListener> list = listeners.get(message.type);
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (MessageListener listener : targets) {
            listener.onMessage(message);
        }
    }
}
