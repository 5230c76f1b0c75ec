/*
 * Checks that server pushes reaching an open room change what it shows or stores. setUp opens the
 * room behind the recommend page's card at position 2 through the harness rule. It keeps that
 * room's decor view, and event then pushes a frame to room 1002's chat sockets. Frames are handled
 * off the main thread, so after each push the test polls with waitFor, which idles the main looper
 * until the room reflects the event. The last test hands a frame straight to a socket handler
 * instead of going through the server.
 */
package com.lormedex.feizao.live.activities;

import static com.lormedex.feizao.live.activities.RoomHarness.texts;
import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.live.ui.ChestResultDialog;
import com.lormedex.feizao.websocket.listener.RoomSocketHandler;
import com.lormedex.feizao.websocket.listener.WebSocketListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Events the server sends the open room on its own, made by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RoomEventsTest {

    /**
     * Starts the stub server before each test and stops it after, so the room opened in setUp and
     * every event run against a live server.
     */
    @Rule
    public final RoomHarness harness = new RoomHarness();
    private LiveBaseActivity room;
    private View window;

    @Before
    public void setUp() throws Exception {
        // Opening returns only once the room info is loaded and the chat socket is connected, so
        // events pushed afterwards are not lost.
        room = harness.openFromCard(2);
        // Read with texts, the decor view covers chat lines, badges and notices anywhere in the
        // room's window.
        window = room.getWindow().getDecorView();
    }

    /**
     * Room 1002 is the room card 2 opens; data is passed as raw JSON, an object or an array
     * depending on the command.
     */
    private void event(String cmd, String data) {
        harness.server.chatSockets.event("1002", cmd, data);
    }

    @Test
    public void systemNoticeOfTypeOneIsADialogOthersAChatLine() throws Exception {
        event("onSystemMsg", "{\"type\":\"1\",\"msg\":\"直播间将在十分钟后维护\"}");
        // The dialog appears only after the frame is parsed on the main looper, so the test polls
        // until the latest dialog exists and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("直播间将在十分钟后维护"));
        // A type other than "1" becomes a chat line with the system-message prefix instead of a
        // dialog.
        event("onSystemMsg", "{\"type\":\"2\",\"msg\":\"文明聊天\"}");
        waitFor(() -> texts(window).contains("系统消息：文明聊天"));
    }

    @Test
    public void levelUpsOfAnchorAndUser() throws Exception {
        event("onModeratorLevelIncrease", "{\"nickname\":\"阿宁\",\"moderatorLevel\":\"22\",\"moderatorLevelName\":\"22\"}");
        // An anchor's level-up shows its own layout, while a user's level-up gives a chat line.
        waitFor(() -> room.findViewById(R.id.anchor_level_up_layout).getVisibility() == View.VISIBLE);
        event("onUserLevelIncrease", "{\"uid\":\"2002\",\"nickname\":\"小红\",\"level\":\"4\"}");
        waitFor(() -> texts(window).contains("升级到 Lv.4"));
    }

    @Test
    public void adminSetAndUnset() throws Exception {
        event("onSetAdmin", "{\"operatorUid\":\"81002\",\"operatorNickName\":\"阿宁\",\"setAdminUid\":\"2002\",\"setAdminNickName\":\"小红\"}");
        waitFor(() -> texts(window).contains("被主播设为管理员"));
        // Setting and then unsetting the admin updates the room's adminUids set as well as the
        // chat.
        assertTrue(room.adminUids.contains("2002"));
        event("onUnsetAdmin", "{\"operatorUid\":\"81002\",\"operatorNickName\":\"阿宁\",\"unSetAdminUid\":\"2002\",\"unsetAdminNickName\":\"小红\"}");
        waitFor(() -> texts(window).contains("被主播取消管理员"));
        assertTrue(!room.adminUids.contains("2002"));
    }

    @Test
    public void boxAppearsExpiresAndAnOpenedOnesPrizeGoesIntoThePackage() throws Exception {
        ViewGroup boxes = room.findViewById(R.id.live_box_layout);
        // Boxes arrive as an array; a leftTime of 60 keeps this box up until the expire event
        // removes it by its boxId.
        event("onNewBox", "[{\"boxId\":\"b8\",\"leftTime\":60}]");
        waitFor(() -> boxes.getChildCount() == 1);
        event("onBoxExpire", "[{\"boxId\":\"b8\"}]");
        waitFor(() -> boxes.getChildCount() == 0);
        // 小明 taps a box and waits it out: its 棒棒糖 x3 follow his roses in the gift panel's package
        RoomHarness.signIn("xiaoming", "123456");
        // A leftTime of 1 second lets the box's countdown run out within the 1500 ms the test
        // idles next.
        event("onNewBox", "[{\"boxId\":\"b1\",\"leftTime\":1}]");
        waitFor(() -> boxes.getChildCount() == 1);
        boxes.getChildAt(0).performClick();
        // idleFor moves the looper clock forward, so the box's delayed posts run; plain idle would
        // leave them waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChestResultDialog);
        room.findViewById(R.id.playing_rl_gift).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_gifts);
        // The package shows after the user's other items, so the prize is the fifth cell, at
        // position 4.
        waitFor(() -> grid.getAdapter().getCount() == 5);
        // texts ends each visible TextView with a newline, so the cell reads the name, then the
        // count, one line each.
        assertEquals("棒棒糖\n剩3个\n", texts(grid.getAdapter().getView(4, null, grid)));
    }

    @Test
    public void onlineCountAndAccountChange() throws Exception {
        // join returns once the new socket hears its first frame, so the count change is already
        // on its way.
        harness.join("2002");
        // the room's 352 from the card, with the user who joined
        waitFor(() -> texts(window).contains("353人"));
        // The current user's id is set to the frame's uid, so the balance update applies to this
        // account.
        UserInfoConfig.getInstance().id = "2001";
        event("onAccountChange", "{\"uid\":\"2001\",\"coin\":\"321\"}");
        waitFor(() -> "321".equals(UserInfoConfig.getInstance().coin));
    }

    @Test
    public void unpublishHidesTheHotBadge() throws Exception {
        // The badge is made visible first, so the assertion proves that the unpublish event hid
        // it.
        room.hotRankText.setVisibility(View.VISIBLE);
        event("onVideoUnpublish", "{}");
        waitFor(() -> room.hotRankText.getVisibility() == View.GONE);
    }

    @Test
    public void aRefusedConnectionIsOneChatLine() throws Exception {
        // the frame as the room's socket hands it on
        new RoomSocketHandler((WebSocketListener) null).onMessage(null, "{\"cmd\":\"onConnectStatus\",\"errno\":\"102\",\"msg\":\"你的账号在别处登录\"}");
        waitFor(() -> texts(window).contains("你的账号在别处登录"));
        // split with limit -1 keeps empty trailing parts, so exactly two pieces means exactly one
        // occurrence: "a X b X" would give three.
        assertEquals(2, texts(window).split("你的账号在别处登录", -1).length);
    }
}
