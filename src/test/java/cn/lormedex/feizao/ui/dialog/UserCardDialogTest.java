/*
 * Robolectric tests for the user card and manage dialogs, against a stub server started before and
 * stopped after each test. card builds a card the way the room does, wires two recording click
 * listeners, shows it, and waits until the nickname has loaded. The first test clicks each item of
 * an anchor card and checks which listener received it and with what tag, then checks which items
 * user and self cards hide. The second test drives the manage dialog from the manage item's tag.
 * It then bans user 2002 over a real room socket and waits for a reloaded card to carry the banned
 * tag.
 */
package cn.lormedex.feizao.ui.dialog;

import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.common.UrlConstants;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.live.ui.ManageDialog;
import com.lormedex.feizao.stub.server.StubServer;
import com.lormedex.feizao.websocket.WebSocketClient;
import com.lormedex.feizao.websocket.listener.RoomSocketHandler;
import com.lormedex.feizao.websocket.listener.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCardDialogTest {

    private static final String ANCHOR = "81001";

    private StubServer server;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();
    /**
     * Both listeners record the view's resource entry name and tag, so the expected string shows
     * which listener got each click and with what tag; the two differ only in their prefix.
     */
    private final View.OnClickListener items = v -> clicks.add("item " + v.getResources().getResourceEntryName(v.getId()) + " " + v.getTag());
    private final View.OnClickListener buttons = v -> clicks.add("button " + v.getResources().getResourceEntryName(v.getId()) + " " + v.getTag());

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UserCardDialog card(String uType, String uid, boolean self) throws Exception {
        // as the room's createPersonalCardDialog sets it up
        UserCardDialog card = new UserCardDialog(activity, null, uType, uid, ANCHOR, true);
        card.setSourceTag(null);
        card.setSelf(self);
        card.setOnItemClickListener(items);
        card.setOnButtonClickListener(buttons);
        card.showDialog();
        TextView nickname = (TextView) card.findViewById(R.id.tv_card_nickname);
        // Polls until the nickname text is non-empty, the sign that the user info has arrived from
        // the stub server.
        waitFor(() -> nickname.getText().length() > 0);
        return card;
    }

    @Test
    public void theCardsButtonsReachTheirListeners() throws Exception {
        UserCardDialog anchor = card("2", ANCHOR, false);
        assertEquals("小鹿", ((TextView) anchor.findViewById(R.id.tv_card_nickname)).getText().toString());
        assertEquals(View.GONE, anchor.findViewById(R.id.item_user_manage).getVisibility());
        // showDialog runs again after each click because the loop head asserts that the card is
        // showing for the next item.
        for (int id : new int[]{R.id.item_focus, R.id.item_speak, R.id.item_chat, R.id.item_user_report, R.id.item_person_info}) {
            assertTrue(anchor.isShowing());
            assertEquals(View.VISIBLE, anchor.findViewById(id).getVisibility());
            anchor.findViewById(id).performClick();
            anchor.showDialog();
        }
        // Focus, speak and chat went to the button listener, and report and personal info to the
        // item listener; only focus carries a tag, "true".
        assertEquals("[button item_focus true, button item_speak null, button item_chat null, item item_user_report null, item item_person_info null]",
                clicks.toString());

        UserCardDialog user = card("1", "2002", false);
        // A plain user card (type "1") hides the focus item that the anchor card (type "2") shows.
        assertEquals(View.GONE, user.findViewById(R.id.item_focus).getVisibility());
        UserCardDialog self = card("1", "2002", true);
        for (int id : new int[]{R.id.item_focus, R.id.item_speak, R.id.item_chat, R.id.item_user_report, R.id.item_user_manage}) {
            assertEquals(View.GONE, self.findViewById(id).getVisibility());
        }
        // The self card hides all five items and its window sits at the bottom.
        assertEquals(Gravity.BOTTOM, self.getWindow().getAttributes().gravity);
    }

    @Test
    public void manageOffersUnbanForABannedUserAndBanOtherwise() throws Exception {
        // the room's showManageDialog: the manage item's tag is the ban state
        ManageDialog manage = new ManageDialog(activity);
        TextView banned = (TextView) manage.getContentView().findViewById(R.id.dialog_tv_banned);
        View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Stands in for the room's click handler, reading the manage item's tag as the ban flag.
        // Boolean.parseBoolean gives false for null or any text other than "true", so an untagged
        // item means not banned.
        View.OnClickListener room = v -> {
            manage.setBanned(Boolean.parseBoolean((String) v.getTag()));
            manage.setOnItemClickListener(items);
            manage.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        };

        UserCardDialog card = card("1", "2002", false);
        card.setOnItemClickListener(room);
        card.findViewById(R.id.item_user_manage).performClick();
        // Clicking manage closes the card; with the tag not "true", the dialog offers ban (禁言).
        assertFalse(card.isShowing());
        assertEquals("禁言", banned.getText().toString());
        banned.performClick();
        assertFalse(manage.isShowing());
        assertEquals("[item dialog_tv_banned null]", clicks.toString());

        // the anchor bans 2002 in the room
        List<LiveRoomInfoBean> rooms = new ArrayList<>();
        // Fetches room 1001's info for the message server's ip and port.
        new AnchorRepository().getRoomInfo("1001").subscribe(rooms::add);
        waitFor(() -> !rooms.isEmpty());
        // The handler's listener is a dynamic proxy that answers null to every call. Every
        // WebSocketListener method is void, so null is a valid answer, and the socket is only used
        // here to send the ban.
        WebSocketClient anchor = new WebSocketClient.Builder(new RoomSocketHandler((WebSocketListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{WebSocketListener.class}, (proxy, method, args) -> null))).build();
        anchor.connect(String.format(UrlConstants.WEBSOCKET_URL_FORMAT, rooms.get(0).msgIp, rooms.get(0).msgPort, "xxx", ANCHOR, "1001"));
        waitFor(anchor::isConnected);
        anchor.banUser("2002");
        UserCardDialog[] again = new UserCardDialog[1];
        // Rebuilds the card on each poll until the reloaded info marks 2002 as banned through the
        // tag "true". The lambda wraps card's checked exception in an AssertionError, so the test
        // fails with the cause.
        waitFor(() -> {
            try {
                again[0] = card("1", "2002", false);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return "true".equals(again[0].findViewById(R.id.item_user_manage).getTag());
        });
        again[0].setOnItemClickListener(room);
        again[0].findViewById(R.id.item_user_manage).performClick();
        // The banned user is now offered unban (取消禁言).
        assertEquals("取消禁言", banned.getText().toString());
        manage.getContentView().findViewById(R.id.dialog_tv_cancel).performClick();
        assertFalse(manage.isShowing());
        // Releases the anchor's socket so it does not outlive the test.
        anchor.release();
    }
}
