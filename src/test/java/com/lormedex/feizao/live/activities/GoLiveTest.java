/*
 * Drives an anchor's path to going live and into PK battles against a local test server, from the
 * home page's go-live tap to the camera room, the beauty panel, random and invited PKs, and the PK
 * anchor list and history. Each test gets a fresh server in setUp, with sign-in state cleared, and
 * may change server.data before opening a screen. A room opened through goLive is kept in live so
 * that tearDown closes it. postAsAnotherAnchor sends requests as a second anchor so that the room
 * under test receives server frames, and each step then waits on a toast, dialog or view the room
 * shows in reply.
 */
package com.lormedex.feizao.live.activities;

import static com.lormedex.feizao.live.activities.RoomHarness.signIn;
import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.LoginActivity;
import com.lormedex.feizao.activities.MainActivity;
import com.lormedex.feizao.config.AppLocalConfig;
import com.lormedex.feizao.live.model.LivePKConfig;
import com.lormedex.feizao.live.model.OnInvitePK;
import com.lormedex.feizao.live.pk.widget.BroadcastPKDialog;
import com.lormedex.feizao.live.pk.widget.InvitePkDialog;
import com.lormedex.feizao.live.pk.widget.PkMatchSuccessDialog;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.live.ui.PkQuestionDialog;
import com.lormedex.feizao.model.ResultBean;
import com.lormedex.feizao.stub.server.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.rtmp.ui.TXCloudVideoView;

import cn.lormedex.feizao.api.ApiPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.guojiang.core.message.Message;
import tv.guojiang.core.message.MessageCenterImpl;
import tv.guojiang.core.message.MessageListener;

/**
 * The fixed screen size gives stable view bounds for the overlap check on the anchor's buttons in
 * the random PK test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h700dp")
public class GoLiveTest {

    // an anchor (room ANCHOR_RID) and a viewer who may sign in
    private static final String ANCHOR = "aning";
    private static final String PASSWORD = "123456";
    /**
     * The room id the push URL and the room label are checked against.
     */
    private static final String ANCHOR_RID = "1002";
    /**
     * This account is not an anchor, so the server refuses its go-live.
     */
    private static final String VIEWER = "xiaoming";
    private static final String VIEWER_PASSWORD = "123456";

    /**
     * New for each test and stopped in tearDown; tests edit its data before the screens read it.
     */
    private StubServer server;
    // the anchor's room of the test: closed after it, so that it hears no later test's room frames
    private ActivityController<LiveCameraStreamActivity> live;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // the sign-in state outlives a test
        AppLocalConfig.getInstance().updateLoginStatus(false);
    }

    @After
    public void tearDown() {
        // Null when the test never went live.
        if (live != null) {
            // Runs the remaining lifecycle steps in order so the room stops listening before the
            // next test's server starts.
            live.pause().stop().destroy();
        }
        server.stop();
    }

    // taps go-live on the home page: the intent of the screen it opens
    private static Intent tapGoLive() throws Exception {
        // setup runs create, start and resume, so the go-live button's click handler is in place
        // before the tap.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        home.findViewById(R.id.iv_live).performClick();
        // The screen may start only after an asynchronous check, so this waits; peek leaves the
        // intent queued for the get below.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The home page is destroyed first; its shadow still holds the started intent.
        controller.destroy();
        return shadowOf(home).getNextStartedActivity();
    }

    // signs in as the anchor, goes live and waits for the room
    private LiveCameraStreamActivity goLive() throws Exception {
        signIn(ANCHOR, PASSWORD);
        // Built from the intent the home page really started, so its extras come from the go-live
        // flow and not from the test.
        live = Robolectric.buildActivity(LiveCameraStreamActivity.class, tapGoLive()).setup();
        LiveCameraStreamActivity room = live.get();
        // A connectivity broadcast is delivered before waiting; the room id label filling in marks
        // the room as ready.
        room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ((TextView) room.findViewById(R.id.roomId)).getText().length() > 0);
        return room;
    }

    @Test
    public void goLiveAsksSignInThenOpensTheAnchorsRoomWithTheCamera() throws Exception {
        // setUp cleared the sign-in, so the first tap leads to the login screen.
        assertEquals(LoginActivity.class.getName(), tapGoLive().getComponent().getClassName());

        LiveCameraStreamActivity room = goLive();
        // The anchor_rid extra holds a map of room parameters, not only the id.
        Map<String, String> roomParams = (Map<String, String>) room.getIntent().getSerializableExtra("anchor_rid");
        // Example: with room 1002 the push URL is the server's URL followed by /push/1002.
        assertEquals(server.url() + "/push/" + ANCHOR_RID, roomParams.get("pushUrl"));
        assertEquals("房间号：" + ANCHOR_RID, ((TextView) room.findViewById(R.id.roomId)).getText().toString());
        // the camera stand-in's preview fills the room's video area, under everything
        View camera = ((ViewGroup) room.findViewById(R.id.play_main_layout)).getChildAt(0);
        assertTrue(camera instanceof TXCloudVideoView);
        // Index 0 is the bottom of the layout's drawing order; the preview's background colour
        // identifies it.
        assertEquals(Color.rgb(0x44, 0x5a, 0x64), ((ColorDrawable) camera.getBackground()).getColor());
    }

    @Test
    public void beautyPanelShowsEffectsByNameWithTheChosenOneMarked() throws Exception {
        LiveCameraStreamActivity room = goLive();
        RecyclerView panel = room.findViewById(R.id.rv_live_beauty);
        // Hidden until the beauty button is tapped; the second tap below hides it again.
        assertFalse(panel.isShown());
        room.findViewById(R.id.btn_live_beauty).performClick();
        // Rows exist only once the list has laid out, so the wait is on the child count being
        // four.
        waitFor(() -> panel.isShown() && panel.getChildCount() == 4);
        String[] names = {"原图", "美白", "磨皮", "粉嫩"};
        for (int i = 0; i < names.length; i++) {
            View item = panel.getChildAt(i);
            TextView name = item.findViewById(R.id.tv_effect_name);
            assertEquals(names[i], name.getText().toString());
            // Only the first effect is marked as chosen, and only its name takes the chosen
            // colour.
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, item.findViewById(R.id.iv_effect_choose).getVisibility());
            assertEquals(Color.parseColor(i == 0 ? "#ff79b4" : "#c3bdb9"), name.getCurrentTextColor());
            // not downloaded yet: every effect but the plain first one offers its download
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, item.findViewById(R.id.tv_download).getVisibility());
        }
        room.findViewById(R.id.btn_live_beauty).performClick();
        assertFalse(panel.isShown());
    }

    @Test
    public void anchorSwitchesRandomPKAndRequestsAPK() throws Exception {
        // Shortens the PK phases the server hands out, so matches, the PK and the punishment all
        // play out within the test's waits.
        JsonObject times = server.data.getAsJsonObject("pk");
        times.addProperty("countDownTime", 1);
        times.addProperty("pkTime", 1);
        times.addProperty("punishTime", 3);
        times.addProperty("pkDealTime", 2);
        LiveCameraStreamActivity room = goLive();
        View matching = room.findViewById(R.id.tv_pk_auto_match);
        ToggleButton random = room.findViewById(R.id.tb_live_auto_match);
        // Switching random matching on shows the matching label and switching it off hides it.
        random.setChecked(true);
        waitFor(matching::isShown);
        random.setChecked(false);
        waitFor(() -> !matching.isShown());

        View request = room.findViewById(R.id.btn_live_request_pk);
        request.performClick();
        // A PK request first asks for confirmation.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(room.getString(R.string.pk_request_msg), shadowOf(ask).getMessage().toString());
        // no PK before: the server tells why not
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server refuses the invite, and its message is shown as a toast.
        waitFor(() -> "不能邀请该主播".equals(ShadowToast.getTextOfLatestToast()));

        // 七七 switches random PK on too, and each time the two are matched: 七七 refuses, then lets
        // the match run out; this anchor waits for the next match after each, and both accept the third
        List<Message> matched = new ArrayList<>();
        // Records random-match messages so each round's pkId can be read from them.
        MessageListener recorder = matched::add;
        // Registered before random matching is switched on, so no match is missed.
        MessageCenterImpl.getInstance().register(new String[]{"onInvitePkRandom"}, recorder);
        random.setChecked(true);
        waitFor(matching::isShown);
        // Three rounds: the other anchor refuses, then lets the match run out, then accepts (null
        // means no failure is expected).
        for (String failure : new String[]{"对方拒绝了随机PK", "对方没有回应，随机PK失败", null}) {
            // Cleared so this round reads its own match and not the previous one's.
            matched.clear();
            // The other anchor switches random matching on, which matches it with this room.
            postAsAnotherAnchor(ApiPaths.PK_RANDOM_SWITCH_PATH, "type=1");
            // Both the dialog and the recorded message are needed: the pkId comes from the
            // message.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof PkMatchSuccessDialog && ShadowDialog.getLatestDialog().isShowing() && !matched.isEmpty());
            String pkId = "pkId=" + ((OnInvitePK) ((ResultBean) matched.get(0).result).data).pkId;
            // In the refusal round this anchor does not tap at all; the other side refuses.
            if ("对方拒绝了随机PK".equals(failure)) {
                postAsAnotherAnchor(ApiPaths.PK_REFUSE_RANDOM_PATH, pkId);
            } else {
                // In the other two rounds this anchor confirms the match; the other side then
                // accepts it or lets it expire.
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            }
            if (failure == null) {
                postAsAnotherAnchor(ApiPaths.PK_ACCEPT_RANDOM_PATH, pkId);
            } else {
                // After a failure the dialog closes with its toast, and the matching label still
                // shows that this anchor is waiting for the next match.
                waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
                assertTrue(matching.isShown());
            }
        }
        // The message center instance outlives the test, so the recorder is taken off it.
        MessageCenterImpl.getInstance().unregister(new String[]{"onInvitePkRandom"}, recorder);

        // after the result a request is a rematch: refused in the punishment, sent after the end
        waitFor(() -> {
            // Each poll moves the looper clock 100 ms so the PK's timers advance toward the
            // result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return room.findViewById(R.id.group_result).isShown();
        });
        // the anchor's buttons leave the PK bar and the opponent's name clear
        Rect buttons = rect((View) request.getParent());
        // The buttons' area may overlap neither the PK bar nor the opponent's name.
        assertFalse(Rect.intersects(buttons, rect(room.findViewById(R.id.group_pk))) || Rect.intersects(buttons, rect(room.findViewById(R.id.tv_other_nickname))));
        // During the punishment a request is refused with the in-PK toast.
        request.performClick();
        waitFor(() -> "你正在PK中".equals(ShadowToast.getTextOfLatestToast()));
        // The PK view hides when the PK ends; only then is a new request sent.
        waitFor(() -> !room.findViewById(R.id.pk_preview_root).isShown());
        request.performClick();
        waitFor(() -> "PK邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void goLiveRefusedShowsTheServersMessageAndStaysHome() throws Exception {
        // Signs in with the non-anchor account.
        signIn(VIEWER, VIEWER_PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        home.findViewById(R.id.iv_live).performClick();
        // Any toast is awaited; its text is checked next.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("你还不是主播，认证后才能开播", ShadowToast.getTextOfLatestToast());
        // Refused, the home page starts no other screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        controller.destroy();
    }

    private static Rect rect(View view) {
        Rect rect = new Rect();
        // Visible bounds in window coordinates, so views under different parents can be compared.
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    // a request of another anchor's app, 七七's (room 1003)
    private void postAsAnotherAnchor(String path, String form) throws Exception {
        // Posts as user 81003 and requires errno 0 in the reply, so a failed request fails the
        // test here and not at a later wait.
        assertTrue(RoomHarness.post(server, "81003", path, form).contains("\"errno\":0"));
    }

    @Test
    public void anUnansweredInviteClosesWithItsMessage() throws Exception {
        // A deal time of 1 lets the invite expire quickly.
        server.data.getAsJsonObject("pk").addProperty("pkDealTime", 1);
        LiveCameraStreamActivity room = goLive();
        // The intruder list receives its adapter once the room is set up for PK; the invite is
        // posted only after that.
        waitFor(() -> ((RecyclerView) room.findViewById(R.id.recycler_view_intruders)).getAdapter() != null);
        // The other anchor, room 1003, invites this room's anchor, mid 81002.
        postAsAnotherAnchor(ApiPaths.PK_INVITE_PATH, "rid=1003&mid=81002");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InvitePkDialog);
        // showedToast matches any toast shown so far, not only the latest.
        waitFor(() -> ShadowToast.showedToast("PK邀请已过期"));
        // The expired invite's dialog has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anchorWithAPKCardIsAskedToBroadcastAndToldWhenTheOtherGivesUp() throws Exception {
        // Gives the anchor with uid 81002 one PK card, which is what the broadcast offer needs.
        for (JsonElement user : server.data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("uid").getAsString().equals("81002")) {
                user.getAsJsonObject().addProperty("cardNum", 1);
            }
        }
        LiveCameraStreamActivity room = goLive();
        // Waits for the room's chat socket, so the invite frame reaches it.
        waitFor(() -> !server.chatSockets.getConnections().isEmpty());
        // 七七 (room 1003) invites this anchor, who accepts
        postAsAnotherAnchor(ApiPaths.PK_INVITE_PATH, "rid=1003&mid=81002");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InvitePkDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        // the match animation, then the countdown: 3 s before its end the PK card is offered
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof BroadcastPKDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AlertDialog broadcast = (AlertDialog) ShadowDialog.getLatestDialog();
        // The loop does not fail by itself; running out of rounds is caught here.
        assertTrue(broadcast instanceof BroadcastPKDialog && broadcast.isShowing());
        assertEquals(room.getString(R.string.pk_broadcast_msg), shadowOf(broadcast).getMessage().toString());

        List<LivePKConfig> configs = new ArrayList<>();
        // Reads the running PK's id from the server through the repository.
        new AnchorRepository().getPKConfig(ANCHOR_RID).subscribe(configs::add);
        waitFor(() -> !configs.isEmpty());
        // The other anchor ends the PK, and this anchor is told by toast.
        postAsAnotherAnchor(ApiPaths.PK_END_PATH, "pkId=" + configs.get(0).pkId);
        waitFor(() -> "七七结束了PK".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Kept so a test can recreate the list activity.
     */
    private ActivityController<PkAnchorListActivity> lastList;

    private PkAnchorListActivity openAnchorList() throws Exception {
        signIn(ANCHOR, PASSWORD);
        // The rid extra is the room the list invites into.
        Intent intent = new Intent().putExtra("rid", ANCHOR_RID);
        lastList = Robolectric.buildActivity(PkAnchorListActivity.class, intent).setup();
        PkAnchorListActivity list = lastList.get();
        // Returns once the first page has rows.
        waitFor(() -> rows(list).getChildCount() > 0);
        return list;
    }

    private static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static String nickname(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_nickname)).getText().toString();
    }

    @Test
    public void pkAnchorListSearchesRefreshesAndLoadsMore() throws Exception {
        // more anchors than one page of 20
        for (int i = 0; i < 10; i++) {
            JsonObject anchor = new JsonObject();
            // Example: i = 3 gives uid 90003 and room 9003, so the new anchors clash with no
            // existing ids.
            anchor.addProperty("uid", "9000" + i);
            anchor.addProperty("nickname", "新主播" + i);
            anchor.addProperty("headPic", "/img/user_9000" + i + ".png");
            anchor.addProperty("rid", "900" + i);
            server.data.getAsJsonArray("users").add(anchor);
        }
        PkAnchorListActivity list = openAnchorList();
        RecyclerView rows = rows(list);
        // The first page holds 20 anchors.
        assertEquals(20, rows.getAdapter().getItemCount());
        // Scrolling far down loads the next page, bringing the total to 23.
        rows.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapter().getItemCount() == 23);

        EditText search = list.findViewById(R.id.et_search);
        // Searching by name leaves one match.
        search.setText("七七");
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_cancel_edit).getVisibility());

        // A name with no match shows the empty message, which repeats the query.
        search.setText("没有这个人");
        TextView empty = list.findViewById(R.id.tv_empty_msg);
        waitFor(empty::isShown);
        assertEquals("没有找到“没有这个人”", empty.getText().toString());

        // Cancelling the search hides the cancel button and shows the full list again.
        list.findViewById(R.id.tv_cancel_edit).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.tv_cancel_edit).getVisibility());
        waitFor(rows::isShown);
        // Removes the last user; a refresh reloads only the first page, so the count goes back to
        // 20.
        server.data.getAsJsonArray("users").remove(server.data.getAsJsonArray("users").size() - 1);
        ((SmartRefreshLayout) list.findViewById(R.id.refresh_layout)).autoRefresh();
        waitFor(() -> rows.getAdapter().getItemCount() == 20);

        // the help, and the PK history behind the title bar's right
        list.findViewById(R.id.btn_specified).performClick();
        // Idles so the help dialog fragment is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((PkQuestionDialog) list.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("")).getDialog().isShowing());
        // The title bar's right side opens the PK history.
        list.findViewById(R.id.top_right_text_bg).performClick();
        assertEquals(PKHistoryActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // a refresh that fails stops (its toast shown): the next pull refreshes again
        server.setError(ApiPaths.PK_PLAYING_ROOMS_PATH, 1, "维护中");
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        // The count before the failing refresh, so the wait sees a new toast even if its text
        // repeats.
        int toasts = ShadowToast.shownToastCount();
        // pulled once the refresh before it is done
        boolean[] pulled = {false};
        // autoRefresh returns false while the previous refresh is still running; the retry stops
        // after the first accepted pull, so only one pull is made.
        waitFor(() -> pulled[0] || (pulled[0] = refresh.autoRefresh()));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("维护中", ShadowToast.getTextOfLatestToast());
        // After the failure the refresh has ended, so a new pull is accepted.
        assertTrue(refresh.autoRefresh());
    }

    @Test
    public void pkAnchorTappedIsInvitedAndTheListCloses() throws Exception {
        openAnchorList();
        // turned (recreated), the list still invites into the anchor's room
        PkAnchorListActivity list = lastList.recreate().get();
        waitFor(() -> rows(list).getChildCount() > 0);
        // 七七, whose room is in no PK
        assertEquals("七七", nickname(rows(list), 1));
        rows(list).getChildAt(1).performClick();
        // Once the invite is sent, the list finishes.
        waitFor(list::isFinishing);
        assertEquals(list.getString(R.string.pk_send_sucess), ShadowToast.getTextOfLatestToast());
        // The caller gets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void pkHistoryOpponentTappedAndConfirmedIsInvited() throws Exception {
        signIn(ANCHOR, PASSWORD);
        PKHistoryActivity history = Robolectric.buildActivity(PKHistoryActivity.class).setup().get();
        RecyclerView rows = rows(history);
        // The history holds two opponents.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("七七", nickname(rows, 0));
        rows.getChildAt(0).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the opponent.
        assertEquals("向七七发起PK邀请？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(history::isFinishing);
        // A confirmed invite finishes the history with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
    }
}
