package com.lormedex.feizao.live.activities;

import static com.lormedex.feizao.live.activities.RoomHarness.texts;
import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.LoginActivity;
import com.lormedex.feizao.common.Constants;
import com.lormedex.feizao.common.UrlConstants;
import com.lormedex.feizao.live.model.LiveRoomInfoBean;
import com.lormedex.feizao.ui.FavorLayout;
import com.lormedex.feizao.ui.HorizontalListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The live room opened from an anchor card, against the server stand-in: what it shows, sign-in
 * from the room and likes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LiveRoomTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own harness,
     * and through it its own room and peers.
     */
    @Rule
    public final RoomHarness harness = new RoomHarness();

    @Test
    public void anchorCardOpensRoomWithAllItShowsAndASecondUserEntering() throws Exception {
        LiveBaseActivity room = harness.openFromCard(1);
        View window = room.getWindow().getDecorView();
        HorizontalListView guards = room.findViewById(R.id.guard_listview);
        // The guard list fills only after the room info has come in, so waiting for its two
        // entries makes the texts below ready to read.
        waitFor(() -> guards.getAdapter().getCount() == 2);
        String shown = texts(window);
        assertTrue(shown, shown.contains("房间号：1001"));
        assertTrue(shown, shown.contains("小鹿"));
        assertTrue(shown, shown.contains("12860人"));
        // the anchor's earned coins beside the room number
        assertEquals("128600", ((TextView) room.findViewById(R.id.playing_p_total)).getText().toString());
        assertNotNull(((ImageView) room.findViewById(R.id.fragment_playing_other_anchor_iv_photo)).getDrawable());
        // the room's info as its saved state keeps it, through a parcel
        Parcel parcel = Parcel.obtain();
        // Writing the bean and reading it back checks that nested lists, such as the gift items
        // and the pairs inside the activity list, survive its Parcelable form.
        parcel.writeParcelable(room.roomInfo, 0);
        // Rewinds the parcel; without it the read would start after the written bytes and find
        // nothing.
        parcel.setDataPosition(0);
        LiveRoomInfoBean kept = parcel.readParcelable(LiveRoomInfoBean.class.getClassLoader());
        assertEquals("99", kept.giftSendItem.get(0).num);
        assertEquals("小鹿", kept.activityLists.get(0).pairInfos.get(0).name);
        room.findViewById(R.id.playing_rl_gift).performClick();
        // Runs what the click posted to the main looper, so the gift panel's views are filled
        // before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        String panel = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(panel, panel.contains("棒棒糖") && panel.contains("跑车"));
        // Dismissed so that later touches and dialogs reach the room and not the panel.
        ShadowDialog.getLatestDialog().dismiss();
        // the room's scheduled message comes after its 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> texts(window).contains("欢迎来到直播间，喜欢主播就点个关注吧"));

        // 小红 comes in her mount: its entry banner and effect
        View effect = room.findViewById(R.id.live_entry_effect);
        // A one-element array lets the lambda set the flag; the listener records whether the
        // effect was visible at any layout pass, because the effect can hide again before waitFor
        // checks.
        boolean[] mounted = {false};
        effect.getViewTreeObserver().addOnGlobalLayoutListener(() -> mounted[0] |= effect.getVisibility() == View.VISIBLE);
        harness.join("2002");
        // The viewer count goes from 12860 to 12861 as the second user comes in.
        waitFor(() -> texts(window).contains("小红 来了") && texts(window).contains("12861人") && mounted[0]);
        assertEquals(View.VISIBLE, room.findViewById(R.id.item_user_entry_layout).getVisibility());
        // 小明 guards 小鹿: his banner, after hers, has the guard's line
        harness.join("2001");
        View guardLine = room.findViewById(R.id.item_user_guard_entry_text);
        // The guard's banner waits behind the first one, so each poll moves the main looper on by
        // 100 ms until the banner's time comes and its guard line shows.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return guardLine.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void aGuestSeesAnotherUsersGift() throws Exception {
        LiveBaseActivity room = harness.openFromCard(2);
        RoomHarness.Peer peer = harness.join("2001");
        // The peer, as uid 2001, sends one of gift pid 2, which the room lists as a sent-gift
        // line.
        peer.send("sendGift", "{\"pid\":\"2\",\"num\":1,\"pkgItemsetId\":\"\"}");
        waitFor(() -> texts(room.getWindow().getDecorView()).contains("送了玫瑰"));
        // 66 lollipops play the stars in their slot, and 66 more merged into it again
        LottieAnimationView stars = room.findViewById(R.id.item_gift_group2).findViewById(R.id.iv_stars);
        // A minimal empty Lottie composition lets the stars view play in the test; the listener
        // counts every start.
        stars.setComposition(LottieCompositionFactory.fromJsonStringSync("{\"v\":\"5.0.0\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":9,\"h\":9,\"layers\":[]}", null).getValue());
        int[] played = {0};
        stars.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                played[0]++;
            }
        });
        // Each round sends 66 of gift pid 1 and waits for the start count to equal the round: 1
        // after the first send, 2 after the second, so the merged repeat plays the stars a second
        // time.
        for (int i = 1; i <= 2; i++) {
            peer.send("sendGift", "{\"pid\":\"1\",\"num\":66,\"pkgItemsetId\":\"\"}");
            // A copy of i, because the lambda can only capture an effectively final value.
            int times = i;
            waitFor(() -> played[0] == times);
        }
    }

    @Test
    public void sendLikeAndShareAskToSignInAndTheSocketsReconnectAsTheUser() throws Exception {
        LiveBaseActivity room = harness.openFromCard(2);
        RoomHarness.Peer peer = harness.join("2002");
        ShadowActivity shadow = shadowOf(room);

        ((EditText) room.findViewById(R.id.playing_et_msg_content)).setText("你好");
        room.findViewById(R.id.playing_btn_send_msg).performClick();
        // Chat while not signed in starts the login screen for a result instead of sending.
        assertAskedToSignIn(shadow.getNextStartedActivityForResult());
        tapVideo(room);
        assertAskedToSignIn(shadow.getNextStartedActivityForResult());
        room.findViewById(R.id.live_share).performClick();
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertAskedToSignIn(asked);
        // None of the three guarded actions floated a heart, so the favor layout is still empty.
        assertEquals(0, ((FavorLayout) room.findViewById(R.id.favorLayout)).getChildCount());

        // Signs in with the request the share tap recorded.
        signIn(room, asked, "xiaoming", "123456");
        // the room's socket is now 小明's: the other user sees him come in
        waitFor(() -> peer.heard("小明"));
    }

    @Test
    public void aTapOnTheVideoFloatsAHeartHereAndOnTheOtherClient() throws Exception {
        LiveBaseActivity room = harness.openFromCard(2);
        // This first tap only serves to start the login screen, whose request signIn then answers.
        tapVideo(room);
        signIn(room, shadowOf(room).getNextStartedActivityForResult(), "xiaoming", "123456");
        RoomHarness.Peer other = joinLikes("2002");
        // the hearts floated here, counted as they come: each goes again once it has risen
        List<View> hearts = new ArrayList<>();
        ((FavorLayout) room.findViewById(R.id.favorLayout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                hearts.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        tapVideo(room);
        // The tap floats its heart at once, before any frame goes out.
        assertEquals(1, hearts.size());
        // The same tap sends a like frame, which the other client hears as onSendFlower.
        waitFor(() -> other.heard("onSendFlower"));

        // The other client's like reaches the room over the like socket and floats a second heart.
        other.send("sendFlower", "{}");
        waitFor(() -> hearts.size() == 2);
    }

    private static void assertAskedToSignIn(ShadowActivity.IntentForResult asked) {
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(Constants.REQUEST_CODE_LOGIN, asked.requestCode);
    }

    // signs in on the screen the room opened and hands its result back to the room
    private void signIn(LiveBaseActivity room, ShadowActivity.IntentForResult asked, String account,
                        String password) throws Exception {
        // Builds the login screen from the intent the room started, so that its result answers
        // that request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // Hands the login's result code and data to the room as the answer to asked.intent, so the
        // room gets it with the request code the intent was started with.
        shadowOf(room).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Both of the room's sockets, chat and likes, have to reconnect before the test goes on.
        waitFor(() -> room.chatSocket.isConnected() && room.flowerSocket.isConnected());
    }

    // a tap in the middle of the video area, as a finger gives it
    private static void tapVideo(LiveBaseActivity room) {
        View window = room.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // The centre of the width and a third of the height, a point in the video area above the
        // bottom controls; the decor view must be laid out for the point to fall inside it.
        float x = window.getWidth() / 2f;
        float y = window.getHeight() / 3f;
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap rather than a move or a long
        // press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    // another user's like socket in the open room
    private RoomHarness.Peer joinLikes(String uid) throws Exception {
        RoomHarness.Peer peer = new RoomHarness.Peer();
        CountDownLatch open = new CountDownLatch(1);
        LiveBaseActivity room = harness.room;
        // Fills the socket URL format with the like server's address and port, an empty third
        // field, the uid and the room id.
        String url = String.format(UrlConstants.WEBSOCKET_URL_FORMAT, room.roomInfo.flowerIp, room.roomInfo.flowerPort, "", uid, room.roomInfo.id);
        // OkHttp calls the listener on its own thread; onMessage adds each frame to the peer's
        // list.
        peer.socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open.countDown();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                peer.frames.add(text);
            }
        });
        // If the socket does not open within 5 s the peer is returned anyway, and the waits on its
        // frames are then what fail.
        open.await(5, TimeUnit.SECONDS);
        return peer;
    }
}
