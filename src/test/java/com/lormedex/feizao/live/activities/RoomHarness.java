package com.lormedex.feizao.live.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.activities.LoginActivity;
import com.lormedex.feizao.activities.MainActivity;
import com.lormedex.feizao.common.UrlConstants;
import com.lormedex.feizao.config.AppLocalConfig;
import com.lormedex.feizao.config.UserInfoConfig;
import com.lormedex.feizao.stub.server.StubServer;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The live room as a user reaches it in tests: the start, a tap on an anchor card, the room loaded
 * from the server stand-in; and peers, other users' sockets in the same room.
 */
public class RoomHarness implements TestRule {

    public StubServer server;
    public MainActivity home;
    public ActivityController<LiveBaseActivity> controller;
    public LiveBaseActivity room;

    /**
     * A test's rule: the server stand-in runs through each test, closed after it.
     */
    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                server = StubServer.start();
                // a user back in the room: no first-visit welfare effect holds up the gift effects
                UserInfoConfig.getInstance().updateIsShowWelfareBoxAnim(true);
                try {
                    test.evaluate();
                } finally {
                    close();
                }
            }
        };
    }

    /**
     * Taps the card at position of the recommend page (0 is the banner) and opens the room it
     * starts, once its room info and sockets are there.
     */
    public LiveBaseActivity openFromCard(int position) throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // a tap within a moment of the last one (of this or an earlier test) counts as a double tap
        Intent intent = null;
        for (int i = 0; i < 3 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            intent = shadowOf(home).getNextStartedActivity();
        }
        controller = Robolectric.buildActivity(LiveBaseActivity.class, intent).setup();
        room = controller.get();
        // the network state a device hands the room's receiver as it registers
        room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> room.roomInfo != null && room.chatSocket.isConnected());
        return room;
    }

    /**
     * Signs in through the sign-in screen, as a user does before opening a room.
     */
    public static void signIn(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
    }

    /**
     * Posts form to path of server as the app of user uid does (its cookie); the reply's text.
     */
    public static String post(StubServer server, String uid, String path, String form) throws IOException {
        HttpURLConnection request = (HttpURLConnection) new URL(server.url() + path).openConnection();
        request.setRequestProperty("Cookie", "uid=" + uid);
        request.setDoOutput(true);
        request.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Ends the test: closes the room, stops the server, forgets the signed-in user.
     */
    private void close() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        for (Class<?> config : new Class<?>[]{UserInfoConfig.class, AppLocalConfig.class}) {
            Field instance = config.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Another user's chat socket in the open room; it records the frames it hears.
     */
    public Peer join(String uid) throws Exception {
        Peer peer = new Peer();
        String url = String.format(UrlConstants.WEBSOCKET_URL_FORMAT, room.roomInfo.msgIp, room.roomInfo.msgPort, "", uid, room.roomInfo.id);
        peer.socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                peer.frames.add(text);
            }
        });
        waitFor(() -> !peer.frames.isEmpty());
        return peer;
    }

    public static class Peer {
        public final List<String> frames = new CopyOnWriteArrayList<>();
        public WebSocket socket;

        /**
         * Sends {"cmd": cmd, "data": data} as the app's client does.
         */
        public void send(String cmd, String data) {
            socket.send("{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}");
        }

        public boolean heard(String text) {
            for (String frame : frames) {
                if (frame.contains(text)) return true;
            }
            return false;
        }
    }

    /**
     * The texts shown in the view's visible tree, a line each.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Runs the main looper until the condition holds: replies come from I/O threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("waited 5 s in vain");
        }
    }
}
