/*
 * Runs the room's WebSocket clients end to end against StubServer. setUp starts the server,
 * registers one recorder on the message centre for seven room message types and fetches room 1001
 * over HTTP; its message IP and ports feed url(). tearDown undoes both. Chat clients get a
 * RoomSocketHandler, and like clients a FlowerSocketHandler; each handler's listener is a dynamic
 * proxy that logs callbacks as strings. Delivery is asynchronous, so tests poll counts with
 * waitFor instead of asserting at once.
 */
package com.lormedex.feizao.websocket;

import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormedex.feizao.common.UrlConstants;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnAccountChange;
import com.lormedex.feizao.live.model.OnBatchLoginBean;
import com.lormedex.feizao.live.model.OnLoginBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.model.OnSendMsgBean;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.model.Result;
import com.lormedex.feizao.model.ResultBean;
import com.lormedex.feizao.stub.server.StubServer;
import com.lormedex.feizao.websocket.listener.FlowerSocketHandler;
import com.lormedex.feizao.websocket.listener.FlowerSocketListener;
import com.lormedex.feizao.websocket.listener.RoomSocketHandler;
import com.lormedex.feizao.websocket.listener.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import tv.guojiang.core.message.Message;
import tv.guojiang.core.message.MessageCenterImpl;
import tv.guojiang.core.message.MessageListener;

/**
 * The room sockets against the server stand-in: room info over HTTP gives the sockets' address,
 * what the server sends reaches the message centre's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSocketTest {

    /**
     * Every type a test counts must be listed here, and the same array is passed to unregister.
     */
    private static final String[] TYPES = {"onInitRoom", "onLogin", "onBatchLogin", "onRefreshOnlineNum", "onSendMsg",
            "onSendGift", "onAccountChange"};

    private StubServer server;
    private LiveRoomInfoBean room;
    private final List<Message> messages = new ArrayList<>();
    /**
     * Stored once so that unregister receives the same listener instance that was registered.
     */
    private final MessageListener recorder = messages::add;
    // the socket callbacks a listener got, as "name code"
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        MessageCenterImpl.getInstance().register(TYPES, recorder);
        List<LiveRoomInfoBean> rooms = new ArrayList<>();
        // The room is read only after waitFor sees the list filled, because the request completes
        // asynchronously.
        new AnchorRepository().getRoomInfo("1001").subscribe(rooms::add);
        waitFor(() -> !rooms.isEmpty());
        room = rooms.get(0);
    }

    @After
    public void tearDown() {
        MessageCenterImpl.getInstance().unregister(TYPES, recorder);
        server.stop();
    }

    @Test
    public void twoClientsSeeEachOtherChatAndPayGifts() throws Exception {
        WebSocketClient first = join("2001");
        // The first client must have its room-init message before the second joins, so the later
        // login counts are unambiguous.
        waitFor(() -> count("onInitRoom", m -> true) == 1);
        WebSocketClient second = join("2002");
        // each sees the other: the second enters in both, the first is in the room the second joins
        waitFor(() -> count("onLogin", m -> "2002".equals(((OnLoginBean) ((ResultBean) m.result).data).uId)) == 2);
        waitFor(() -> count("onBatchLogin", m -> "2001".equals(((OnBatchLoginBean) ((ResultBean) m.result).data).uId)) == 1);
        // Both clients must see the online count raised by two; for example, an onlineNum of 10
        // needs "num":12 in two messages.
        waitFor(() -> count("onRefreshOnlineNum", m -> m.content.contains("\"num\":" + (room.onlineNum + 2))) == 2);

        first.sendMessage("0", "大家好", false);
        waitFor(() -> count("onSendMsg", m -> chat(m).msg.equals("大家好") && chat(m).fromUid.equals("2001")
                && chat(m).fromNickName.equals("小明")) == 2);

        // 3 roses at 10 coins from 500
        first.sendGift("2", 3, "");
        waitFor(() -> count("onSendGift", m -> "2001".equals(gift(m).fromUid) && gift(m).num == 3) == 2);
        // Only the sender hears of its account change: 500 - 3 × 10 = 470 coins, sent as a string.
        waitFor(() -> count("onAccountChange", m -> "470".equals(((OnAccountChange) ((ResultBean) m.result).data).coin)) == 1);

        // 20 coins do not pay for 3 roses: the sender alone hears of it
        second.sendGift("2", 3, "");
        // A refused gift comes back as a plain Result carrying errno "101".
        waitFor(() -> count("onSendGift", m -> "101".equals(((Result) m.result).errno)) == 1);
        // The pause and idle give a stray copy of the refusal time to arrive; exactly one refusal
        // and three gift messages in total (two successes and one error) show it went to the
        // sender alone.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("onSendGift", m -> "101".equals(((Result) m.result).errno)));
        assertEquals(3, count("onSendGift", m -> true));
        first.release();
        second.release();
    }

    @Test
    public void socketClosedUnderTheClientReportsItsCodeAndReconnectOpensItAgain() throws Exception {
        // The proxy logs a call's method name plus its first argument, so an open appears as a
        // bare name and a close as the name with its code.
        WebSocketClient client = join("2001");
        waitFor(() -> calls.size() == 1);
        assertEquals("[onSocketOpen]", calls.toString());
        assertTrue(client.isConnected());

        // The server closes with a custom code; the client reports that code and then counts as
        // disconnected.
        server.chatSockets.closeAll(4001, "maintenance");
        waitFor(() -> calls.size() == 2);
        assertEquals("onSocketClosed 4001", calls.get(1));
        assertFalse(client.isConnected());

        // reconnect takes a full URL, built the same way as in join.
        client.reconnect(url(room.msgPort, "2001"));
        waitFor(() -> calls.size() == 3);
        assertEquals("onSocketOpen", calls.get(2));
        assertTrue(client.isConnected());

        // a close the app asks for is final for the room: code 1005
        client.disconnect();
        // 1005 is the WebSocket status meaning no status code was received.
        waitFor(() -> calls.size() == 4);
        assertEquals("onSocketClosed 1005", calls.get(3));
        client.release();
    }

    @Test
    public void likeReachesTheOthersAsAHeartAndEveryoneWithTheCount() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        WebSocketClient liker = likes("2001", first);
        WebSocketClient other = likes("2002", second);
        // Both clients must be connected and the server must hold both like sockets before the
        // first like, or the second client could miss it.
        waitFor(() -> liker.isConnected() && other.isConnected() && server.likeSockets.getConnections().size() == 2);
        liker.sendLike();
        liker.sendLike();
        // Two likes give the liker two onUserSendFlower callbacks, and the other client four: one
        // onSendFlower heart per like plus the same two callbacks.
        waitFor(() -> second.size() == 4 && first.size() == 2);
        assertEquals("[onUserSendFlower 小明 1, onUserSendFlower 小明 2]", first.toString());
        assertEquals(2, second.stream().filter("onSendFlower"::equals).count());
        assertTrue(second.contains("onUserSendFlower 小明 2"));

        // a guest may not like: the error names the command
        WebSocketClient guest = likes("-1", first);
        waitFor(guest::isConnected);
        guest.sendLike();
        waitFor(() -> first.size() == 3);
        assertEquals("onError -100 onSendFlower", first.get(2));
        liker.release();
        other.release();
        guest.release();
    }

    private WebSocketClient join(String uid) {
        WebSocketListener listener = (WebSocketListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebSocketListener.class}, (proxy, method, args) -> {
                    // args is null for methods without parameters, which produces the bare
                    // "onSocketOpen" entries.
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                });
        WebSocketClient client = new WebSocketClient.Builder(new RoomSocketHandler(listener)).build();
        client.connect(url(room.msgPort, uid));
        return client;
    }

    private WebSocketClient likes(String uid, List<String> heard) {
        FlowerSocketListener listener = (FlowerSocketListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{FlowerSocketListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onUserSendFlower")) {
                        // Logs the second and fifth arguments, which the expected strings show as
                        // the sender's name and the running like count.
                        heard.add(method.getName() + " " + args[1] + " " + args[4]);
                    } else if (method.getName().equals("onError")) {
                        // Logs the first and third arguments: the error code and the command it
                        // names.
                        heard.add(method.getName() + " " + args[0] + " " + args[2]);
                    } else if (method.getName().equals("onSendFlower")) {
                        heard.add(method.getName());
                    }
                    return null;
                });
        WebSocketClient client = new WebSocketClient.Builder(new FlowerSocketHandler(listener)).build();
        client.connect(url(room.flowerPort, uid));
        return client;
    }

    private String url(int port, String uid) {
        // Fills the format in order with host, port, a constant third value, uid and room id; chat
        // and like sockets differ only in the port.
        return String.format(UrlConstants.WEBSOCKET_URL_FORMAT, room.msgIp, port, "xxx", uid, room.id);
    }

    private int count(String type, Predicate<Message> condition) {
        // && short-circuits, so each condition's casts run only on messages whose type already
        // matches.
        return (int) messages.stream().filter(m -> m.type.equals(type) && condition.test(m)).count();
    }

    private static OnSendGifBean gift(Message message) {
        return (OnSendGifBean) ((ResultBean) message.result).data;
    }

    private static OnSendMsgBean chat(Message message) {
        return (OnSendMsgBean) ((ResultBean) message.result).data;
    }
}
