/*
 * Drives room frames through RoomSocketHandler.onMessage and an app message through
 * MessageBus.post, then checks what a recording listener registered with the MessageCenterImpl
 * singleton receives. The first test checks each message's type, raw text and parsed result class;
 * the second checks that delivery from another thread waits for the main looper and that a double
 * registration yields one copy. The singleton outlives each test, so tearDown removes the
 * recorder.
 */
package tv.guojiang.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormedex.feizao.live.model.LiveBoxBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.model.Result;
import com.lormedex.feizao.model.ResultBean;
import com.lormedex.feizao.model.ResultListBean;
import com.lormedex.feizao.websocket.listener.RoomSocketHandler;
import com.lormedex.feizao.websocket.listener.WebSocketListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Room frames through the room socket's handler into the message centre, and app messages
 * through the message bus.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    private static final String[] TYPES = {"onSendGift", "onNewBox", "MESSAGE_TYPE_CHEST_COPY"};

    private final List<Message> messages = new ArrayList<>();
    private final MessageListener recorder = messages::add;
    private final RoomSocketHandler handler = new RoomSocketHandler((WebSocketListener) null);

    @After
    public void tearDown() {
        // Without this, the shared singleton would keep feeding the recorder from later tests.
        MessageCenterImpl.getInstance().unregister(TYPES, recorder);
    }

    @Test
    public void eachFrameReachesItsListenersAsItsResultClass() {
        MessageCenterImpl.getInstance().register(TYPES, recorder);
        String gift = "{\"cmd\":\"onSendGift\",\"errno\":0,\"msg\":\"\",\"data\":{\"fromUid\":\"2001\",\"pName\":\"玫瑰\",\"num\":3}}";
        handler.onMessage(null, gift);
        // Here errno is a string while the gift frame sends a number; both read back as "0".
        handler.onMessage(null, "{\"cmd\":\"onNewBox\",\"errno\":\"0\",\"data\":[{\"boxId\":\"b1\",\"command\":\"芝麻开门\"}]}");
        // An error frame with no data still reaches listeners, as a plain Result carrying cmd,
        // errno and msg.
        handler.onMessage(null, "{\"cmd\":\"onSendGift\",\"errno\":\"101\",\"msg\":\"余额不足\"}");
        // nobody listens for onTi
        handler.onMessage(null, "{\"cmd\":\"onTi\",\"errno\":\"0\",\"data\":{\"tiUid\":\"2002\"}}");
        MessageBus.getInstance().post(new BusMessage("MESSAGE_TYPE_CHEST_COPY", "芝麻开门", null));

        // Two gift frames, the box frame and the bus message; the onTi frame has no listener and
        // is dropped. The looper is not idled, so the test expects main-thread sends to be
        // delivered at once.
        assertEquals(4, messages.size());
        Message sent = messages.get(0);
        assertEquals("onSendGift", sent.type);
        assertEquals(gift, sent.content);
        OnSendGifBean bean = (OnSendGifBean) ((ResultBean) sent.result).data;
        assertEquals("2001", bean.fromUid);
        assertEquals(3, bean.num);
        assertEquals("0", ((Result) sent.result).errno);

        // Array data arrives as a ResultListBean whose raw list is cast per element.
        List boxes = ((ResultListBean) messages.get(1).result).data;
        assertEquals("芝麻开门", ((LiveBoxBean) boxes.get(0)).command);

        Result refused = (Result) messages.get(2).result;
        assertEquals("101", refused.errno);
        assertEquals("余额不足", refused.msg);
        assertEquals("onSendGift", refused.cmd);

        assertEquals("芝麻开门", messages.get(3).content);
        // A bus message carries its text but no parsed result.
        assertNull(messages.get(3).result);
    }

    @Test
    public void aListenerRegisteredTwiceGetsEachMessageOnceOnTheMainThread() throws Exception {
        MessageCenterImpl.getInstance().register(TYPES, recorder);
        MessageCenterImpl.getInstance().register(new String[]{"onSendGift"}, recorder);
        List<Thread> threads = new ArrayList<>();
        MessageListener thread = message -> threads.add(Thread.currentThread());
        MessageCenterImpl.getInstance().register(TYPES, thread);
        Thread socket = new Thread(() -> handler.onMessage(null, "{\"cmd\":\"onSendGift\",\"errno\":\"0\",\"data\":{}}"));
        socket.start();
        // Joining ensures the frame was handled before checking that nothing arrived yet.
        socket.join();
        assertTrue(messages.isEmpty());
        // Runs the deliveries posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));

        MessageCenterImpl.getInstance().unregister(TYPES, thread);
        MessageCenterImpl.getInstance().unregister(TYPES, recorder);
        // After unregistering, neither listener receives this frame, so both counts stay at one.
        handler.onMessage(null, "{\"cmd\":\"onSendGift\",\"errno\":\"0\",\"data\":{}}");
        assertEquals(1, messages.size());
        assertEquals(1, threads.size());
    }
}
