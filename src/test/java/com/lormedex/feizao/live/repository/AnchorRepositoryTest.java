/*
 * Calls AnchorRepository's observables against a StubServer and uses RoomHarness.waitFor to idle
 * the main looper until the first value arrives. One test checks room info, hot rank and guard
 * list decoded from the server's data, including socket ports that must equal the ports the server
 * listens on. The other asks for an unknown room and checks that the server's error number and
 * message reach ApiObserver.onApiFailed.
 */
package com.lormedex.feizao.live.repository;

import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;

import com.lonzh.lib.network.ApiObserver;
import com.lormedex.feizao.live.model.LiveHotRank;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.http.LiveAnchorGuard;
import com.lormedex.feizao.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import tv.guojiang.core.network.exception.ApiException;

/**
 * The live room's data over HTTP from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorRepositoryTest {

    private StubServer server;
    private final AnchorRepository repository = new AnchorRepository();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void roomInfoHotRankAndGuardsLoad() throws Exception {
        LiveRoomInfoBean room = load(repository.getRoomInfo("1001"));
        assertEquals("1001", room.id);
        assertEquals("81001", room.moderator.id);
        // The room info must report the ports of the server's chat and like sockets, which is what
        // lets the other tests connect to them.
        assertEquals(server.chatSockets.getPort(), room.msgPort);
        assertEquals(server.likeSockets.getPort(), room.flowerPort);
        assertEquals("玫瑰", room.gifts.get(1).name);

        // room 1001 has the largest audience
        assertEquals("1", this.<LiveHotRank>load(repository.getHotRank(room.moderator.id)).rank);
        // The guard list is fetched for the room's moderator id; the first entry must be the
        // expected guard.
        List<LiveAnchorGuard> guards = load(repository.subsGuardList(room.moderator.id));
        assertEquals(2, guards.size());
        assertEquals("小明", guards.get(0).nickname);
    }

    @Test
    public void errnoReachesOnApiFailedWithItsMessage() throws Exception {
        List<ApiException> failures = new ArrayList<>();
        // Room 9999 is not in the server's data, so the reply carries an error instead of a room.
        repository.getRoomInfo("9999").subscribe(new ApiObserver<LiveRoomInfoBean>() {
            @Override
            public void onNext(LiveRoomInfoBean room) {
            }

            @Override
            protected boolean onApiFailed(ApiException e) {
                failures.add(e);
                return true;
            }
        });
        waitFor(() -> !failures.isEmpty());
        // The exception must carry the server's error number, 200, together with its text.
        assertEquals(200, failures.get(0).getCode());
        assertEquals("房间不存在", failures.get(0).getMessage());
    }

    // the value the call emits, once the main looper has it
    private <T> T load(Observable<T> call) throws InterruptedException {
        List<T> values = new ArrayList<>();
        // Only the first emitted value is returned; anything emitted later is ignored.
        call.subscribe(values::add);
        waitFor(() -> !values.isEmpty());
        return values.get(0);
    }
}
