/*
 * Checks how a room is left or swapped for another, and how it stays open through network loss,
 * socket closure and rotation. Each test opens a room from a recommend card through the harness
 * rule, acts on it, and reads either the room's finishing state or the next activity it started.
 * startedRid reads the room id from the next started intent's anchor_rid map. waitWhileTimeGoes
 * extends waitFor by also moving the main looper's clock forward, for work the room posts with a
 * delay, such as intruders arriving.
 */
package com.lormedex.feizao.live.activities;

import static com.lormedex.feizao.live.activities.RoomHarness.texts;
import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lormedex.feizao.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Leaving the room, going to another, and keeping it through network, socket and rotation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RoomNavigationTest {

    /**
     * Starts the stub server before each test and stops it after, closing the room the test
     * opened.
     */
    @Rule
    public final RoomHarness harness = new RoomHarness();

    private String startedRid(LiveBaseActivity room) {
        Intent next = shadowOf(room).getNextStartedActivity();
        // The anchor_rid extra is read as a map of strings and gives its rid entry; this is an
        // unchecked cast.
        return ((Map<String, String>) next.getSerializableExtra("anchor_rid")).get("rid");
    }

    /**
     * Waits as waitFor does, with the main looper's clock going on: for what is posted with a delay.
     */
    static void waitWhileTimeGoes(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds: each sleeps 20 ms of real time for I/O threads and advances the looper
        // 100 ms, about 10 s of looper clock; then waitFor allows 5 s more without moving the
        // clock and throws if the condition still fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        waitFor(condition);
    }

    @Test
    public void intruderOpensItsRoom() throws Exception {
        // Card 1 opens room 1001, the room whose anchor is invited below.
        LiveBaseActivity room = harness.openFromCard(1);
        RecyclerView intruders = room.findViewById(R.id.recycler_view_intruders);
        // the room has loaded its intruders: it takes new ones from now on
        waitFor(() -> intruders.getAdapter() != null);
        // room 1002's anchor invites room 1001's, which is in a PK: it breaks in
        new URL(harness.server.url() + "/pk/invitePk?rid=1002&mid=81001").openStream().close();
        waitWhileTimeGoes(() -> intruders.getChildCount() > 0);
        // Tapping the intruder finishes this room and starts the inviting room, 1002.
        intruders.getChildAt(0).performClick();
        assertTrue(room.isFinishing());
        assertEquals("1002", startedRid(room));
    }

    @Test
    public void pageOpensAnotherRoomButNotThisOne() throws Exception {
        LiveBaseActivity room = harness.openFromCard(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Asking for the room that is already open, 1002, keeps it open; only another rid finishes
        // it and starts that room.
        room.new WebViewJsBridge(false).roomDetail("1002");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(room.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        room.new WebViewJsBridge(false).roomDetail("1001");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());
        assertEquals("1001", startedRid(room));
    }

    @Test
    public void backClosesTheGiftPanelThenTwiceExits() throws Exception {
        LiveBaseActivity room = harness.openFromCard(2);
        // The gift button opens the panel as an AlertDialog, so getLatestAlertDialog finds it.
        room.imvBtnGift.performClick();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(panel.isShowing());
        // The first back press only dismisses the open panel.
        room.onBackPressed();
        assertFalse(panel.isShowing());
        // With no panel open, one back press only shows the exit toast; a second one straight
        // after finishes the room.
        room.onBackPressed();
        assertEquals("再按一次退出直播间", ShadowToast.getTextOfLatestToast());
        assertFalse(room.isFinishing());
        room.onBackPressed();
        assertTrue(room.isFinishing());
    }

    @Test
    public void exitDialogConfirmedLeaves() throws Exception {
        LiveBaseActivity room = harness.openFromCard(2);
        room.showExitDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出直播间吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm click's finish runs on the main looper, so idling must happen before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());
    }

    @Test
    public void socketClosedReconnectsAfterTwoSecondsUnlessTheNetworkIsLost() throws Exception {
        LiveBaseActivity room = harness.openFromCard(2);
        // Closing from the server side with code 1001 should trigger the room's reconnect.
        harness.server.chatSockets.closeAll(1001, "going away");
        waitFor(() -> !room.chatSocket.isConnected());
        // The reconnect is posted two seconds later, so the looper clock must be moved forward
        // that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> room.chatSocket.isConnected());

        // no network: a tip, and a closed socket waits for the network
        ConnectivityManager manager = (ConnectivityManager) room.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; the broadcast makes the room's receiver see it.
        shadowOf(manager).setActiveNetworkInfo(null);
        room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> texts(room.getWindow().getDecorView()).contains("网络不给力"));
        harness.server.chatSockets.closeAll(1001, "going away");
        waitFor(() -> !room.chatSocket.isConnected());
        // Three seconds of looper clock pass the two-second reconnect delay, and the real sleep
        // gives socket threads time, yet the socket stays closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        assertFalse(room.chatSocket.isConnected());
        // Wi-Fi back: the room connects again
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network plus the broadcast is enough for the room to reconnect without
        // the delay.
        room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> room.chatSocket.isConnected());
    }

    @Test
    public void rotationKeepsTheRoom() throws Exception {
        harness.openFromCard(2);
        // The current configuration is copied and only its orientation is changed, so the change
        // is a rotation alone.
        Configuration landscape = new Configuration(harness.room.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        harness.controller.configurationChange(landscape);
        // the room handles the turn itself (the manifest's configChanges): the same room goes on
        LiveBaseActivity room = harness.controller.get();
        assertEquals(harness.room, room);
        assertTrue(room.chatSocket.isConnected());
        View window = room.getWindow().getDecorView();
        // After the turn, the room number and the anchor's name are still on screen.
        assertTrue(texts(window), texts(window).contains("房间号：1002"));
        assertTrue(texts(window), texts(window).contains("阿宁"));
    }
}
