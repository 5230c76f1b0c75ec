/*
 * Sets up its own room without the harness rule. It starts the stub server, signs in, opens
 * LiveBaseActivity on room 1001 and connects a second WebSocketClient as uid 2002 to the room's
 * message server. The tests have that client send chat or danmu frames, or they drive the room's
 * own views, and then read what the room shows. setUp has to run in this order. The connectivity
 * broadcast is what makes the room connect, and the second client needs the message address from
 * roomInfo, so it is built only after roomInfo is there. tearDown undoes the same steps in
 * reverse.
 */
package com.lormedex.feizao.live.activities;

import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.common.UrlConstants;
import com.lormedex.feizao.danmu.DanmuBase;
import com.lormedex.feizao.live.ui.GiftPanelView;
import com.lormedex.feizao.live.ui.ManageDialog;
import com.lormedex.feizao.stub.server.StubServer;
import com.lormedex.feizao.websocket.WebSocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import cn.lormedex.feizao.ui.dialog.UserCardDialog;

/**
 * The room's chat list, gift panel, danmu lanes, user card and manage dialog, as the room drives
 * them: signed in as 小明 (500 coins) in room 1001, with 小红 in the room on a socket of her own.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomViewsTest {

    private StubServer server;
    /**
     * Kept so that tearDown can take the activity through pause, stop and destroy.
     */
    private org.robolectric.android.controller.ActivityController<LiveBaseActivity> controller;
    private LiveBaseActivity room;
    private WebSocketClient other;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Signs in before the activity is built, so the room opens as that user.
        RoomHarness.signIn("xiaoming", "123456");

        HashMap<String, String> params = new HashMap<>();
        params.put("rid", "1001");
        // The room is chosen by a map holding its rid, passed under ANCHOR_RID_KEY.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveBaseActivity.class)
                .putExtra(LiveBaseActivity.ANCHOR_RID_KEY, params);
        controller = Robolectric.buildActivity(LiveBaseActivity.class, intent).setup();
        room = controller.get();
        // the network state a device hands a receiver as it registers: the room connects
        room.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> room.roomInfo != null && room.chatSocket.isConnected());

        // 小红's frames stay out of the app's message centre, which is the room's
        other = new WebSocketClient.Builder(new okhttp3.WebSocketListener() {
        }).build();
        // The URL takes the message server's address and port, the third field "xxx", uid 2002 and
        // room 1001.
        other.connect(String.format(UrlConstants.WEBSOCKET_URL_FORMAT, room.roomInfo.msgIp, room.roomInfo.msgPort, "xxx", "2002", "1001"));
        waitFor(other::isConnected);
    }

    @After
    public void tearDown() {
        // Releasing the other client first means no frame arrives while the room is being torn
        // down.
        other.release();
        // the room leaves the app's message centre as it is destroyed
        controller.pause().stop().destroy();
        // The server stops last, after the room has let go of its sockets.
        server.stop();
    }

    @Test
    public void chatLinesAppearAndATappedNameOpensTheCardWhoseManageOffersBan() throws Exception {
        // Sent to uid "0" and not private, so it arrives as a public chat line.
        other.sendMessage("0", "大家好", false);
        TextView line = waitForLine("Lv.3 小红：大家好");
        Spanned text = (Spanned) line.getText();
        // The first clickable span in the line is the name; clicking it opens the user card.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(line);

        UserCardDialog card = (UserCardDialog) ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        waitFor(() -> "小红".contentEquals(((TextView) card.findViewById(R.id.tv_card_nickname)).getText()));
        card.findViewById(R.id.item_user_manage).performClick();
        // manageDialog is private and read by reflection; its isShowing and getContentView show
        // the manage menu the card opened.
        java.lang.reflect.Field field = LiveBaseActivity.class.getDeclaredField("manageDialog");
        field.setAccessible(true);
        ManageDialog manage = (ManageDialog) field.get(room);
        assertTrue(manage.isShowing());
        assertEquals("禁言", ((TextView) manage.getContentView().findViewById(R.id.dialog_tv_banned)).getText().toString());
    }

    @Test
    public void giftPanelSendsTheChosenGiftAndAShortBalanceAsksForARecharge() throws Exception {
        room.findViewById(R.id.playing_rl_gift).performClick();
        // The gift panel is the parent of the grid inside the latest dialog.
        GiftPanelView panel = (GiftPanelView) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.gv_gifts).getParent();
        GridView grid = (GridView) panel.findViewById(R.id.gv_gifts);
        // getView builds a fresh item view for position 1, whose second child holds the gift's
        // name.
        assertEquals("玫瑰", ((TextView) ((android.view.ViewGroup) grid.getAdapter().getView(1, null, grid)).getChildAt(1)).getText().toString());
        assertEquals("500", panel.coinText.getText().toString());

        // Selecting position 1 with id 1 chooses the rose before the send.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        panel.findViewById(R.id.btn_gift_send).performClick();
        waitForLine("小明 送了玫瑰 x1");
        // The balance drops from 500 to 490, so the rose costs 10 coins.
        waitFor(() -> "490".contentEquals(panel.coinText.getText()));

        // the sports car costs 1000
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        panel.findViewById(R.id.btn_gift_send).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "余额不足，无法赠送礼物，去充值吧".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void aDanmuRunsInALaneAndTwoAtOnceTakeTwoLanes() throws Exception {
        // frames come only as the clock is moved on: the danmus stay in their lanes
        ShadowChoreographer.setPaused(true);
        other.sendDanmu("0", "第一条");
        other.sendDanmu("0", "第二条");
        DanmuBase.DanmakuChannel laneB = (DanmuBase.DanmakuChannel) room.findViewById(R.id.danB);
        DanmuBase.DanmakuChannel laneA = (DanmuBase.DanmakuChannel) room.findViewById(R.id.danA);
        // The first danmu takes lane B, and the second goes to lane A because B is busy.
        waitFor(() -> laneB.getChildCount() == 1 && laneA.getChildCount() == 1);
        assertEquals("小红：第一条", ((TextView) laneB.getChildAt(0)).getText().toString());
        assertEquals("小红：第二条", ((TextView) laneA.getChildAt(0)).getText().toString());
    }

    /**
     * Scans every chat item and keeps the last one whose text matches; it returns a freshly built
     * view for that position, so the caller can reach the line's spans.
     */
    private TextView waitForLine(String expected) throws InterruptedException {
        // The chat ListView is the first child of the chat fragment's container.
        ListView list = (ListView) ((android.view.ViewGroup) room.findViewById(R.id.live_chat_fragment)).getChildAt(0);
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (expected.equals(list.getAdapter().getItem(i).toString())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        return (TextView) list.getAdapter().getView(at[0], null, list);
    }
}
