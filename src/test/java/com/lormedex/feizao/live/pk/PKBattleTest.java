/*
 * Joins rooms 1003 and 1004 through real WebSocketClients on the StubServer's chat socket, then
 * drives a PK invite with AnchorRepository calls and HTTP posts through RoomHarness. Frames of the
 * four registered PK types reach the recorder through MessageCenterImpl and pile up in messages;
 * count() and first() query that log, and the local waitFor idles the main looper until a
 * condition holds. After each test the clients are released, the recorder is unregistered and the
 * server is stopped, so no socket or listener outlives it.
 */
package com.lormedex.feizao.live.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormedex.feizao.common.UrlConstants;
import com.lormedex.feizao.live.activities.RoomHarness;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnInvitePK;
import com.lormedex.feizao.live.model.OnRefusePK;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.model.ResultBean;
import com.lormedex.feizao.stub.server.StubServer;
import com.lormedex.feizao.websocket.WebSocketClient;
import com.lormedex.feizao.websocket.listener.RoomSocketHandler;
import com.lormedex.feizao.websocket.listener.WebSocketListener;

import cn.lormedex.feizao.api.ApiPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import io.reactivex.Observable;
import tv.guojiang.core.message.Message;
import tv.guojiang.core.message.MessageCenterImpl;
import tv.guojiang.core.message.MessageListener;

/**
 * PK invites between two rooms on the server stand-in that come to nothing, as the rooms' sockets
 * hear them and the PK calls of the room's repository make them go (LivePKRoomTest plays a PK).
 */
@RunWith(RobolectricTestRunner.class)
public class PKBattleTest {

    /**
     * The same array is used to register and to unregister. A type left out of it never reaches
     * messages, so count() on that type stays 0.
     */
    private static final String[] TYPES = {"onInvitePk", "onRefusePK", "onPKFail", "onPKClose"};

    private StubServer server;
    private final AnchorRepository repository = new AnchorRepository();
    private final List<Message> messages = new ArrayList<>();
    private final MessageListener recorder = messages::add;
    private final List<WebSocketClient> clients = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Registering before any socket joins means no early frame is missed.
        MessageCenterImpl.getInstance().register(TYPES, recorder);
    }

    @After
    public void tearDown() {
        clients.forEach(WebSocketClient::release);
        MessageCenterImpl.getInstance().unregister(TYPES, recorder);
        server.stop();
    }

    @Test
    public void refusedInviteTellsTheInviterAndAnUnansweredOneClosesAndFails() throws Exception {
        // Client 2001 joins room 1003, while 2002 and 81004 join room 1004; 81004 is the anchor
        // invited below.
        join("1003", "2001");
        join("1004", "2002");
        join("1004", "81004");
        invite("1003", "81004");
        waitFor(() -> count("onInvitePk", m -> true) == 1);
        // the invited anchor alone is asked and answers: a viewer of the room may not
        String form = "type=2&pkId=" + this.<OnInvitePK>data(first("onInvitePk")).pkId;
        // The same form posted as a member of room 1004 who is not the invited anchor must be
        // rejected with the server's message.
        assertTrue(RoomHarness.post(server, "2002", ApiPaths.PK_DEAL_INVITE_PATH, form).contains("只有受邀的主播才能回应PK邀请"));
        RoomHarness.post(server, "81004", ApiPaths.PK_DEAL_INVITE_PATH, form);
        waitFor(() -> count("onRefusePK", m -> "糖糖".equals(this.<OnRefusePK>data(m).nickname)) == 1);
        // The refusal must not add a second invite record.
        assertEquals(1, count("onInvitePk", m -> true));

        // Sets pkDealTime in the server's data to 1, so the next invite goes unanswered past its
        // deal time and the server sends both the close and the fail frames.
        server.data.getAsJsonObject("pk").addProperty("pkDealTime", 1);
        invite("1003", "81004");
        waitFor(() -> count("onPKClose", m -> true) == 1 && count("onPKFail", m -> true) == 1);
    }

    // the anchor of room rid invites the anchor mid, as the anchor's PK list does
    private void invite(String rid, String mid) throws Exception {
        // load() waits for the invite call's reply before the test goes on.
        load(repository.invitePK(mid, rid));
    }

    private void join(String rid, String uid) throws Exception {
        List<LiveRoomInfoBean> rooms = new ArrayList<>();
        repository.getRoomInfo(rid).subscribe(rooms::add);
        waitFor(() -> !rooms.isEmpty());
        LiveRoomInfoBean room = rooms.get(0);
        // Every method of this proxy listener returns null, so socket events are ignored here; the
        // test reads frames only through the message center.
        WebSocketListener listener = (WebSocketListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebSocketListener.class}, (proxy, method, args) -> null);
        WebSocketClient client = new WebSocketClient.Builder(new RoomSocketHandler(listener)).build();
        // Fills the socket URL format with the room's chat host and port, the fixed "xxx" string,
        // the user id and the room id, in that order.
        client.connect(String.format(UrlConstants.WEBSOCKET_URL_FORMAT, room.msgIp, room.msgPort, "xxx", uid, rid));
        clients.add(client);
        waitFor(client::isConnected);
    }

    private Message first(String type) {
        // get() throws NoSuchElementException if no message of that type has been recorded yet.
        return messages.stream().filter(m -> m.type.equals(type)).findFirst().get();
    }

    @SuppressWarnings("unchecked")
    private <T> T data(Message message) {
        // The cast is unchecked; choosing the wrong T shows up as a ClassCastException where the
        // caller uses the value.
        return (T) ((ResultBean) message.result).data;
    }

    private int count(String type, Predicate<Message> condition) {
        return (int) messages.stream().filter(m -> m.type.equals(type) && condition.test(m)).count();
    }

    private <T> T load(Observable<T> call) throws InterruptedException {
        List<T> results = new ArrayList<>();
        call.subscribe(results::add);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    // runs the main looper until the condition holds: frames come from socket threads
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 800 times, sleeping 10 ms and then idling the looper each time, which is
        // about eight seconds. If the condition still fails after that, the final assertion fails
        // the test.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
