/*
 * Sets up the chest layout the way the room does, giving it anchor and room ids and a package-gift
 * listener, inside a plain activity with a stub server. The tests move the main looper clock to
 * run countdowns. They poll in real time for the server-backed result dialog, and they read
 * dialogs through ShadowDialog. The shared message center picks up the chest command.
 */
package com.lormedex.feizao.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.model.LiveBoxBean;
import com.lormedex.feizao.live.ui.livebox.LiveBoxLayout;
import com.lormedex.feizao.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tv.guojiang.core.message.MessageCenterImpl;
import tv.guojiang.core.message.MessageListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The room's chests: a box counts down, a tap opens its chest dialog, whose button hands the command
 * to the room; the end of the countdown opens the box on the server and shows the result.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveBoxLayoutTest {

    private StubServer server;
    private LiveBoxLayout boxLayout;
    /**
     * A one-element array lets the listener lambda count calls; it counts how often the layout
     * asks for the package gift refresh.
     */
    private final int[] packageGifts = {0};

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // as initRoomData sets it up
        boxLayout = new LiveBoxLayout(activity);
        root.addView(boxLayout);
        // The box layout needs anchor and room ids before boxes are added, since opening a box
        // goes to the server for that room.
        boxLayout.setAnchorAndRoomId("81001", "1001");
        boxLayout.setOnGetBoxPackageGiftListener(() -> packageGifts[0]++);
    }

    @After
    public void tearDown() {
        // The layout is released before the server stops.
        boxLayout.release();
        server.stop();
    }

    /**
     * leftTime is in seconds: 3 shows as 00:03.
     */
    private static LiveBoxBean box(String boxId, long leftTime) {
        LiveBoxBean box = new LiveBoxBean();
        box.boxId = boxId;
        box.nickname = "小明";
        box.command = "芝麻开门";
        box.leftTime = leftTime;
        return box;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Moves only the looper's clock, so each countdown tick runs once its time is passed.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // the result dialog, once the server's answer is in
    private static Dialog awaitResult() throws InterruptedException {
        // The server answers off the main thread, so the loop sleeps 20 ms in real time and idles
        // the looper up to 250 times, about 5 seconds. It stops as soon as the newest dialog is
        // the result dialog.
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof ChestResultDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChestResultDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void boxCountsDownItsChestDialogFollowsAndTheEndShowsWhatWasWon() throws Exception {
        boxLayout.addBoxes(Collections.singletonList(box("b1", 3)));
        View item = boxLayout.getChildAt(0);
        assertEquals("00:03", text(item, R.id.tv_live_box_time));

        // A tap on the box item opens the chest dialog for that box.
        item.performClick();
        Dialog chest = ShadowDialog.getLatestDialog();
        assertTrue(chest.isShowing());
        assertEquals("小明", text(chest.getWindow().getDecorView(), R.id.tv_user_name));
        assertEquals("芝麻开门", text(chest.getWindow().getDecorView(), R.id.tv_chest_command));
        // The dialog message carries the same countdown as the box.
        assertTrue(text(chest.getWindow().getDecorView(), R.id.tv_chest_msg).contains("00:03"));
        // half-way through the second, clear of the ticks
        idle(1500);
        assertEquals("00:02", text(item, R.id.tv_live_box_time));
        assertTrue(text(chest.getWindow().getDecorView(), R.id.tv_chest_msg).contains("00:02"));
        // its button hands the command to the room (the presenter listens for it) and closes
        List<String> copied = new ArrayList<>();
        MessageListener room = message -> copied.add(message.content);
        String[] types = {ChestGetDialog.CHEST_COPY_MESSAGE_TYPE};
        // The message center is a process-wide singleton, so the listener is registered only
        // around the click.
        MessageCenterImpl.getInstance().register(types, room);
        chest.findViewById(R.id.btn_send_chest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistered at once so this listener does not see messages in later tests.
        MessageCenterImpl.getInstance().unregister(types, room);
        assertEquals("[芝麻开门]", copied.toString());
        assertFalse(chest.isShowing());

        // 1500 + 2000 ms passes the 3 second mark, so the countdown ends and the layout opens the
        // box on the server.
        idle(2000);
        Dialog result = awaitResult();
        View content = result.getWindow().getDecorView();
        assertEquals("恭喜你", text(content, R.id.tv_chest_title));
        // The prize name and count come from the stub server's box data; the message shows the
        // full text when the check fails.
        assertTrue(text(content, R.id.tv_result_name), text(content, R.id.tv_result_name).contains("棒棒糖 x3"));
        // A win asks once for the package gift refresh.
        assertEquals(1, packageGifts[0]);
        // The opened box is removed from the strip.
        assertEquals(0, boxLayout.getChildCount());
    }

    @Test
    public void anEmptyBoxSaysSoAndABoxNotTappedStaysClosed() throws Exception {
        // Stock 0 in the stub's first box makes the server report it as empty; it is set before
        // the boxes are added.
        server.data.getAsJsonArray("boxes").get(0).getAsJsonObject().addProperty("stock", 0);
        LiveBoxBean untouched = box("b2", 1);
        boxLayout.addBoxes(java.util.Arrays.asList(box("b1", 1), untouched));
        // Only the first box is tapped, so only it is opened when its 1 second runs out.
        boxLayout.getChildAt(0).performClick();
        idle(1500);
        Dialog result = awaitResult();
        View content = result.getWindow().getDecorView();
        assertEquals("很遗憾", text(content, R.id.tv_chest_title));
        assertEquals("宝箱已经被抢光了", text(content, R.id.tv_chest_no_msg));
        // An empty box brings no package gift refresh.
        assertEquals(0, packageGifts[0]);
        // the box nobody tapped waits at 00:00 for the server to take it away
        assertEquals(1, boxLayout.getChildCount());
        assertEquals("00:00", text(boxLayout.getChildAt(0), R.id.tv_live_box_time));
        boxLayout.removeBoxes(Collections.singletonList(untouched));
        assertEquals(0, boxLayout.getChildCount());
    }
}
