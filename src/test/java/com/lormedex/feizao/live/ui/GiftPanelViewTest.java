/*
 * Builds GiftPanelView the way a live room would: room 1001's info from AnchorRepository, a
 * WebSocketClient connected to the room's chat socket, and a cached coin balance. The tests then
 * check the gift grid, the gift counts and the balance shown. Sending a gift goes over that socket
 * to the StubServer, whose onSendGift frame is routed by MessageCenterImpl to the gifts recorder,
 * so waiting on gifts.size() is how each test knows a send was answered. One test signs in first,
 * so the server also returns the user's package gifts, which the panel shows after the room's
 * gifts.
 */
package com.lormedex.feizao.live.ui;

import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.LoginActivity;
import com.lormedex.feizao.common.UrlConstants;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.live.model.OnSendGifBean;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import tv.guojiang.core.message.Message;
import tv.guojiang.core.message.MessageCenterImpl;
import tv.guojiang.core.message.MessageListener;

@RunWith(RobolectricTestRunner.class)
public class GiftPanelViewTest {

    private static final String[] TYPES = {"onSendGift"};

    private StubServer server;
    private LiveRoomInfoBean room;
    private final List<Message> gifts = new ArrayList<>();
    private final MessageListener recorder = gifts::add;
    private final List<WebSocketClient> sockets = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so each test hosts its panel in a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        MessageCenterImpl.getInstance().register(TYPES, recorder);
        // The room info is loaded before any test runs, because panel() needs its chat host, port,
        // id and gift list.
        List<LiveRoomInfoBean> rooms = new ArrayList<>();
        new AnchorRepository().getRoomInfo("1001").subscribe(rooms::add);
        waitFor(() -> !rooms.isEmpty());
        room = rooms.get(0);
    }

    @After
    public void tearDown() {
        MessageCenterImpl.getInstance().unregister(TYPES, recorder);
        for (WebSocketClient socket : sockets) {
            socket.release();
        }
        server.stop();
    }

    // the panel as the room sets it up: cached balance, room info and its chat socket, then init
    private GiftPanelView panel(String uid, String coins) throws Exception {
        // Every method of this proxy listener returns null; the sent gifts are read from the
        // message center instead.
        WebSocketListener listener = (WebSocketListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebSocketListener.class}, (proxy, method, args) -> null);
        WebSocketClient socket = new WebSocketClient.Builder(new RoomSocketHandler(listener)).build();
        sockets.add(socket);
        socket.connect(String.format(UrlConstants.WEBSOCKET_URL_FORMAT, room.msgIp, room.msgPort, "xxx", uid, room.id));
        waitFor(socket::isConnected);
        GiftPanelView panel = new GiftPanelView(activity);
        // The balance is set before init(), so init() can show it.
        panel.coinBalance = coins;
        panel.setRoomInfo(room, null, socket);
        panel.init();
        // The fixed size gives the panel's grid room to lay out.
        activity.setContentView(panel, new LinearLayout.LayoutParams(720, 1000));
        return panel;
    }

    @Test
    public void showsTheRoomsGiftsAndBalanceAndSendsTheChosenGiftOnTheSocket() throws Exception {
        GiftPanelView panel = panel("2001", "500");
        GridView grid = (GridView) panel.findViewById(R.id.gv_gifts);
        // The grid holds exactly the room's gifts; position 1 is the rose, priced at 10 coins.
        assertEquals(room.gifts.size(), grid.getAdapter().getCount());
        LinearLayout rose = (LinearLayout) grid.getAdapter().getView(1, null, grid);
        assertEquals("玫瑰", ((TextView) rose.getChildAt(1)).getText().toString());
        assertEquals("10金币", ((TextView) rose.getChildAt(2)).getText().toString());
        assertEquals("500", panel.coinText.getText().toString());

        // nothing chosen, nothing sent
        panel.findViewById(R.id.btn_gift_send).performClick();
        // With no gift chosen, send does nothing, and the bonus send reports false because nothing
        // has been sent yet.
        assertFalse(panel.sendBonusGift());

        grid.performItemClick(rose, 1, 1);
        TextView num = (TextView) panel.findViewById(R.id.tv_gift_num);
        // Selecting the rose and tapping the count once must set the count to x10.
        num.performClick();
        assertEquals("x10", num.getText().toString());
        panel.findViewById(R.id.btn_gift_send).performClick();
        waitFor(() -> gifts.size() == 1);
        OnSendGifBean sent = (OnSendGifBean) ((ResultBean) gifts.get(0).result).data;
        // The fields are joined into one string, so a single assertion checks the sender, the gift
        // and the count.
        assertEquals("2001 玫瑰 10", sent.fromUid + " " + sent.pName + " " + sent.num);

        // the bonus button sends the same again
        assertTrue(panel.sendBonusGift());
        waitFor(() -> gifts.size() == 2);

        // the server's new balance
        panel.setBalance(((OnSendGifBean) ((ResultBean) gifts.get(1).result).data).leftCoin);
        assertEquals("300", panel.coinText.getText().toString());
    }

    @Test
    public void packageGiftsFollowTheRoomsGiftsAndAreSentFromThePackage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("xiaoming");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Signing in makes the server treat the user as 2001 and return that user's package, so a
        // package gift can appear in the grid.
        waitFor(login::isFinishing);

        GiftPanelView panel = panel("2001", "500");
        GridView grid = (GridView) panel.findViewById(R.id.gv_gifts);
        // Package gifts load after the room's gifts, so waitFor idles until there is one entry
        // more than the room has; that extra entry's index is room.gifts.size().
        waitFor(() -> grid.getAdapter().getCount() == room.gifts.size() + 1);
        int last = room.gifts.size();
        LinearLayout item = (LinearLayout) grid.getAdapter().getView(last, null, grid);
        assertEquals("玫瑰 剩5个", ((TextView) item.getChildAt(1)).getText() + " " + ((TextView) item.getChildAt(2)).getText());

        grid.performItemClick(item, last, last);
        panel.findViewById(R.id.btn_gift_send).performClick();
        waitFor(() -> gifts.size() == 1);
        OnSendGifBean sent = (OnSendGifBean) ((ResultBean) gifts.get(0).result).data;
        // A package gift is sent by item set id "p1" with count 1, and the balance stays at 500
        // because no coins are spent.
        assertEquals("p1 1 500", sent.pkgItemsetId + " " + sent.num + " " + sent.leftCoin);
        // as the room does for its own package gift
        panel.updatePackageItemCount("" + sent.num, sent.pkgItemsetId);
        item = (LinearLayout) grid.getAdapter().getView(last, null, grid);
        assertEquals("剩4个", ((TextView) item.getChildAt(2)).getText().toString());
    }

    @Test
    public void theBalanceTurnsRedBelowTheLowMarkAndPaidDanmuLowerIt() throws Exception {
        GiftPanelView panel = panel("2001", "50");
        panel.lowCoinBalance = "100";
        // 50 is below the low mark of 100, so after refresh() the balance is drawn in red.
        panel.refresh();
        assertEquals(android.graphics.Color.RED, panel.coinText.getCurrentTextColor());
        // updateCount(5) takes 5 coins off the balance: 50 − 5 = 45.
        panel.updateCount(5);
        assertEquals("45", panel.coinText.getText().toString());
    }
}
