package com.lormedex.feizao.live.activities;

import static com.lormedex.feizao.live.activities.RoomHarness.signIn;
import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormedex.feizao.R;
import com.lormedex.feizao.common.Utils;
import com.lormedex.feizao.live.pk.PKIntruder;
import com.lormedex.feizao.live.pk.widget.InvitePkDialog;
import com.lormedex.feizao.live.repository.AnchorRepository;

import cn.lormedex.feizao.api.ApiPaths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * PK battles in the live room with the server stand-in: a room in a PK, an invite played out,
 * intruders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h700dp")
public class LivePKRoomTest {

    private static final String ROSES = "{\"pid\":\"2\",\"num\":%d,\"pkgItemsetId\":\"\"}";

    @Rule
    public final RoomHarness harness = new RoomHarness();
    private LiveBaseActivity room;

    @After
    public void tearDown() throws Exception {
        // the taps here are no recent tap for a later test's clock
        Field lastClick = Utils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @Test
    public void aRoomInAPkOpensInItsPhaseAndTheOpponentsNameLeadsToTheirRoom() throws Exception {
        // data.json: 1001 and 1005 have been in a PK for 60 s, 520 to 1314
        room = harness.openFromCard(1);
        waitFor(() -> "我方 520".equals(text(R.id.tv_pb_me)));
        assertEquals(View.VISIBLE, room.findViewById(R.id.pk_preview_root).getVisibility());
        assertEquals("对方 1314", text(R.id.tv_pb_other));
        assertTrue(text(R.id.tv_pk_content).startsWith("PK倒计时"));

        assertEquals("大伟", text(R.id.tv_other_nickname));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        room.findViewById(R.id.tv_other_nickname).performClick();
        assertEquals("1005", nextRoom());
    }

    @Test
    public void anAcceptedInviteMatchesThenGiftsScoreTillTheResultAndTheEnd() throws Exception {
        JsonObject pk = harness.server.data.getAsJsonObject("pk");
        pk.addProperty("countDownTime", 1);
        pk.addProperty("pkTime", 4);
        pk.addProperty("punishTime", 1);
        signIn("xiaohong", "654321");
        room = harness.openFromCard(4);
        RoomHarness.Peer viewer = harness.join("2001");
        RoomHarness.Peer anchor = harness.join("81004");

        // the anchor of room 1003 invites this room's anchor from the PK list: the anchor alone is asked, and accepts
        pkReady();
        new AnchorRepository().invitePK("81004", "1003").subscribe();
        waitFor(() -> anchor.heard("onInvitePk"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof InvitePkDialog);
        String invite = anchor.frames.stream().filter(f -> f.contains("onInvitePk")).findFirst().get();
        String pkId = new JsonParser().parse(invite).getAsJsonObject().getAsJsonObject("data").get("pkId").getAsString();
        RoomHarness.post(harness.server, "81004", ApiPaths.PK_DEAL_INVITE_PATH, "type=1&pkId=" + pkId);

        // the match animation and the countdown, then the PK with the opponent's name
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return room.findViewById(R.id.tv_other_nickname).getVisibility() == View.VISIBLE;
        });
        assertEquals("七七", text(R.id.tv_other_nickname));

        // past the server's countdown, a viewer's 3 roses count for this room
        Thread.sleep(1200);
        viewer.send("sendGift", String.format(ROSES, 3));
        waitFor(() -> "我方 30".equals(text(R.id.tv_pb_me)));
        assertEquals("对方 0", text(R.id.tv_pb_other));

        waitFor(() -> room.findViewById(R.id.group_result).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.tv_pk_content).startsWith("惩罚时间"));
        waitFor(() -> room.findViewById(R.id.pk_preview_root).getVisibility() == View.GONE);
        assertEquals(View.GONE, room.findViewById(R.id.pk_others_root).getVisibility());
        viewer.socket.close(1000, "");
        anchor.socket.close(1000, "");
    }

    @Test
    public void intrudersAppearAClearingGiftRemovesOneAndARowLeadsToItsRoom() throws Exception {
        signIn("xiaohong", "654321");
        room = harness.openFromCard(1);
        RoomHarness.Peer viewer = harness.join("2001");
        waitFor(() -> "我方 520".equals(text(R.id.tv_pb_me)));
        pkReady();

        // the anchors of rooms 1003 and 1004 ask 1001, which is in a PK, for one: they break in
        new AnchorRepository().invitePK("81001", "1003").subscribe();
        RecyclerView rows = room.findViewById(R.id.recycler_view_intruders);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(View.VISIBLE, room.findViewById(R.id.live_pk_intruders).getVisibility());
        new AnchorRepository().invitePK("81001", "1004").subscribe();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);

        // a rose is the clearing gift: the oldest row pulses, then goes
        viewer.send("sendGift", String.format(ROSES, 1));
        waitFor(() -> "我方 530".equals(text(R.id.tv_pb_me)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("糖糖", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());

        // 糖糖 breaks in again while a rose clears her row (frames keep to the clock): she stays, shown
        List<?> items = ((MultiTypeAdapter) rows.getAdapter()).getItems();
        ShadowChoreographer.setPaused(true);
        viewer.send("sendGift", String.format(ROSES, 1));
        waitFor(() -> ((PKIntruder) items.get(0)).selected);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Object cleared = items.get(0);
        new AnchorRepository().invitePK("81001", "1004").subscribe();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return items.get(0) != cleared;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, items.size());
        assertEquals(View.VISIBLE, room.findViewById(R.id.live_pk_intruders).getVisibility());
        rows.getChildAt(0).performClick();
        assertEquals("1004", nextRoom());
        viewer.socket.close(1000, "");
    }

    // the room has its PK config and intruders: it hears PK frames from now on
    private void pkReady() throws Exception {
        waitFor(() -> ((RecyclerView) room.findViewById(R.id.recycler_view_intruders)).getAdapter() != null);
    }

    // the room the room switched to
    private String nextRoom() {
        Intent next = shadowOf(room).getNextStartedActivity();
        return (String) ((Map<?, ?>) next.getSerializableExtra(LiveBaseActivity.ANCHOR_RID_KEY)).get("rid");
    }

    private String text(int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }
}
