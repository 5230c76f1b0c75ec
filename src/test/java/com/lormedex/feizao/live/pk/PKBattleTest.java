package com.lormedex.feizao.live.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.lonzh.lib.network.ApiHelper;
import com.lormedex.feizao.common.UrlConstants;
import com.lormedex.feizao.live.model.LivePKConfig;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnInvitePK;
import com.lormedex.feizao.live.model.OnPKEnd;
import com.lormedex.feizao.live.model.OnPKGift;
import com.lormedex.feizao.live.model.OnPKResult;
import com.lormedex.feizao.live.model.OnPKStart;
import com.lormedex.feizao.live.model.OnRefusePK;
import com.lormedex.feizao.live.model.http.request.PKRequest;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.model.ResultBean;
import com.lormedex.feizao.stub.server.StubServer;
import com.lormedex.feizao.websocket.WebSocketClient;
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
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import cn.lormedex.feizao.api.ApiPaths;
import io.reactivex.Observable;
import tv.guojiang.core.message.Message;
import tv.guojiang.core.message.MessageCenterImpl;
import tv.guojiang.core.message.MessageListener;

/**
 * PK battles between two rooms on the server stand-in, as the rooms' sockets hear them and the
 * PK calls of the room's repository make them go.
 */
@RunWith(RobolectricTestRunner.class)
public class PKBattleTest {

    private static final String[] TYPES = {"onInvitePk", "onRefusePK", "onPKStart", "onPKPublish", "onPKGift",
            "onPKResult", "onPKEnd", "onPKFail", "onPKClose", "onNewIntruder", "onNewBulletBarrage"};

    private StubServer server;
    private final AnchorRepository repository = new AnchorRepository();
    private final List<Message> messages = new ArrayList<>();
    private final MessageListener recorder = messages::add;
    private final List<WebSocketClient> clients = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        MessageCenterImpl.getInstance().register(TYPES, recorder);
    }

    @After
    public void tearDown() {
        clients.forEach(WebSocketClient::release);
        MessageCenterImpl.getInstance().unregister(TYPES, recorder);
        server.stop();
    }

    @Test
    public void aRoomInAPkGetsItsPhaseAndScoreFromItsSide() throws Exception {
        // data.json: 1001 and 1005 have been in a PK for 60 s, 520 to 1314
        LivePKConfig config = load(repository.getPKConfig("1001"));
        assertTrue(config.isPk);
        assertEquals("大伟", config.otherNickname);
        assertEquals(Long.valueOf(520), config.currentScore.myScore);
        assertTrue(config.currentPkTime > 0 && config.currentPkTime <= 300 - 55);
        assertEquals(Long.valueOf(1314), load(repository.getPKConfig("1005")).currentScore.myScore);
        assertFalse(load(repository.getPKConfig("1003")).isPk);
    }

    @Test
    public void acceptedInviteStartsBothRoomsAndGiftsScoreUntilTheResultAndEnd() throws Exception {
        times(1, 4, 1);
        join("1003", "2001");
        join("1004", "2002");
        invite("1003", "81004");
        waitFor(() -> count("onInvitePk", m -> "七七".equals(this.<OnInvitePK>data(m).nickname)) == 1);
        String pkId = this.<OnInvitePK>data(first("onInvitePk")).pkId;

        load(repository.replyPK(pkId, true));
        waitFor(() -> count("onPKStart", m -> "糖糖".equals(this.<OnPKStart>data(m).otherNickname)
                || "七七".equals(this.<OnPKStart>data(m).otherNickname)) == 2);
        waitFor(() -> count("onPKPublish", m -> true) == 2);

        // after the 1 s countdown 3 roses for 1003: its side counts 30, the other side sees it as theirs
        Thread.sleep(1100);
        clients.get(0).sendGift("2", 3, "");
        waitFor(() -> count("onPKGift", m -> gift(m, 30, 0) || gift(m, 0, 30)) == 2);

        waitFor(() -> count("onPKResult", m -> "81003".equals(this.<OnPKResult>data(m).winner)) == 2);
        waitFor(() -> count("onPKEnd", m -> this.<OnPKEnd>data(m).type == 1) == 2);
        assertFalse(load(repository.getPKConfig("1003")).isPk);
    }

    @Test
    public void refusedInviteTellsTheInviterAndAnUnansweredOneClosesAndFails() throws Exception {
        join("1003", "2001");
        join("1004", "2002");
        invite("1003", "81004");
        waitFor(() -> count("onInvitePk", m -> true) == 1);
        load(repository.replyPK(this.<OnInvitePK>data(first("onInvitePk")).pkId, false));
        waitFor(() -> count("onRefusePK", m -> "糖糖".equals(this.<OnRefusePK>data(m).nickname)) == 1);

        server.data.getAsJsonObject("pk").addProperty("pkDealTime", 1);
        invite("1003", "81004");
        waitFor(() -> count("onPKClose", m -> true) == 1 && count("onPKFail", m -> true) == 1);
    }

    @Test
    public void anInviteToARoomInAPkBreaksInAndTheClearingGiftClearsIt() throws Exception {
        join("1001", "2001");
        invite("1003", "81001");
        waitFor(() -> count("onNewIntruder", m -> "1003".equals(this.<PKIntruder>data(m).rid)) == 1);
        List<PKIntruder> intruders = load(repository.getPKIntruders("1005"));
        assertEquals("七七", intruders.get(0).nickname);

        // a rose is the clearing gift
        clients.get(0).sendGift("2", 1, "");
        waitFor(() -> count("onNewBulletBarrage", m -> m.content.contains("\"btype\":11")
                && m.content.contains("\"intruderId\":\"" + intruders.get(0).id + "\"")) == 1);
        assertTrue(load(repository.getPKIntruders("1001")).isEmpty());
    }

    // the PK timings in seconds
    private void times(int countDown, int pk, int punish) {
        JsonObject config = server.data.getAsJsonObject("pk");
        config.addProperty("countDownTime", countDown);
        config.addProperty("pkTime", pk);
        config.addProperty("punishTime", punish);
    }

    // the anchor of room rid invites the anchor mid, as the anchor's PK list does
    private void invite(String rid, String mid) throws Exception {
        PKRequest request = new PKRequest();
        request.rid = rid;
        request.mid = mid;
        load(ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.PK_INVITE_PATH), request));
    }

    private void join(String rid, String uid) throws Exception {
        List<LiveRoomInfoBean> rooms = new ArrayList<>();
        repository.getRoomInfo(rid).subscribe(rooms::add);
        waitFor(() -> !rooms.isEmpty());
        LiveRoomInfoBean room = rooms.get(0);
        WebSocketListener listener = (WebSocketListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebSocketListener.class}, (proxy, method, args) -> null);
        WebSocketClient client = new WebSocketClient.Builder(new RoomSocketHandler(listener)).build();
        client.connect(String.format(UrlConstants.WEBSOCKET_URL_FORMAT, room.msgIp, room.msgPort, "xxx", uid, rid));
        clients.add(client);
        waitFor(client::isConnected);
    }

    private boolean gift(Message message, long my, long other) {
        OnPKGift gift = data(message);
        return gift.myScore == my && gift.otherScore == other;
    }

    private Message first(String type) {
        return messages.stream().filter(m -> m.type.equals(type)).findFirst().get();
    }

    @SuppressWarnings("unchecked")
    private <T> T data(Message message) {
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
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
