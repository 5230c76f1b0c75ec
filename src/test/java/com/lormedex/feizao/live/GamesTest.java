/*
 * Tests the room's games through RoomHost, which loads games from AnchorRepository and shows a
 * button only when there are some. Tapping the button opens GameListDialogFragment. A game whose
 * widthHeight is 0 starts GameActivity full screen; any other game opens
 * GameContentDialogFragment. Both host a GameWebView, and the tests call its gBridge object by
 * reflection, as the page's script would. Bridge calls post GameWebEvents on EventBus, and
 * RoomHost records them in events between registering in onCreate and unregistering in onDestroy.
 */
package com.lormedex.feizao.live;

import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormedex.feizao.R;
import com.lormedex.feizao.live.activities.GameActivity;
import com.lormedex.feizao.live.fragment.GameContentDialogFragment;
import com.lormedex.feizao.live.fragment.GameListDialogFragment;
import com.lormedex.feizao.live.model.LiveGame;
import com.lormedex.feizao.live.repository.AnchorRepository;
import com.lormedex.feizao.stub.server.StubServer;
import com.lormedex.feizao.ui.GameWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h700dp")
public class GamesTest {

    /**
     * Stands in for the live room until it compiles (issue 14): loads the room's games, shows the
     * game button and opens games as the room's showGameEntry does, and keeps the GameWebEvents the
     * room reads.
     */
    public static class RoomHost extends FragmentActivity {
        /**
         * Starts as GONE and becomes visible only when a non-empty game list arrives; the tests
         * wait on this.
         */
        View gameButton;
        /**
         * Null until the repository's reply arrives, and set even when the list is empty.
         */
        List<LiveGame> games;
        final List<GameContentDialogFragment.GameWebEvent> events = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            gameButton = new View(this);
            gameButton.setVisibility(View.GONE);
            setContentView(gameButton);
            // Registered before the games load, so events from any game opened later reach
            // onEvent.
            EventBus.getDefault().register(this);
            // The subscription hands the games to showGameEntry, which the tests wait for by
            // pumping the main looper.
            new AnchorRepository().getLiveGames().subscribe(this::showGameEntry);
        }

        @Override
        protected void onDestroy() {
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }

        void showGameEntry(List<LiveGame> games) {
            this.games = games;
            gameButton.setVisibility(games.isEmpty() ? View.GONE : View.VISIBLE);
            gameButton.setOnClickListener(v -> {
                // The list dialog takes the games as its argument and is shown under the tag the
                // tests use to find it.
                GameListDialogFragment fragment = GameListDialogFragment.newInstance((ArrayList<LiveGame>) games);
                fragment.show(getSupportFragmentManager(), "GameListDialogFragment");
                // The listener dismisses the list before opening the chosen game, so the list and
                // a game window are not shown together.
                fragment.setItemClickListener(liveGame -> {
                    fragment.dismiss();
                    // A ratio of 0 selects the full-screen activity; any other ratio opens the
                    // game in a dialog window.
                    if (liveGame.widthHeight == 0.0F) {
                        GameActivity.start(this, liveGame);
                    } else {
                        GameContentDialogFragment.newInstance(liveGame).show(getSupportFragmentManager(), "GameContentDialogFragment");
                    }
                });
            });
        }

        @Subscribe
        public void onEvent(GameContentDialogFragment.GameWebEvent event) {
            events.add(event);
        }
    }

    private StubServer server;
    private RoomHost room;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void enterRoom() throws Exception {
        room = Robolectric.buildActivity(RoomHost.class).setup().get();
        // Waits for the button, so the games have arrived before a test taps it.
        waitFor(() -> room.gameButton.getVisibility() == View.VISIBLE);
    }

    // the game list opened from the game button, its rows laid out
    private RecyclerView openGameList() {
        room.gameButton.performClick();
        // Idling commits the dialog fragment, so its dialog and rows exist.
        shadowOf(Looper.getMainLooper()).idle();
        GameListDialogFragment list = (GameListDialogFragment) room.getSupportFragmentManager().findFragmentByTag("GameListDialogFragment");
        return list.getDialog().findViewById(R.id.recycler_view);
    }

    private DialogFragment fragment(String tag) {
        return (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
    }

    // calls the page's bridge method as the page's script would
    private static void callPage(Object bridge, String method) throws Exception {
        // getMethod finds only public methods, including inherited ones; a missing name throws
        // NoSuchMethodException.
        java.lang.reflect.Method call = bridge.getClass().getMethod(method);
        call.setAccessible(true);
        call.invoke(bridge);
        // Runs anything the bridge method posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameListShowsEachGameNameAndIcon() throws Exception {
        enterRoom();
        RecyclerView list = openGameList();
        // Two rows, in the stub's order.
        assertEquals(2, list.getChildCount());
        View egg = list.getChildAt(0);
        assertEquals("砸金蛋", ((TextView) egg.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("幸运转盘", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        waitFor(() -> ((ImageView) egg.findViewById(R.id.iv_icon)).getDrawable() instanceof BitmapDrawable);
        // The first row starts 28 dp in from the list's edge, for example 56 px at density 2.
        assertEquals(Math.round(28 * room.getResources().getDisplayMetrics().density), egg.getLeft());
    }

    @Test
    public void windowGameLoadsPageAtItsRatioAndItsBridgeReachesRoom() throws Exception {
        enterRoom();
        openGameList().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment("GameListDialogFragment"));
        DialogFragment game = fragment("GameContentDialogFragment");
        // The window's height comes from the game's ratio; on this 360 dp-wide screen it is 240
        // px.
        assertEquals(240, game.getDialog().getWindow().getAttributes().height);
        GameWebView web = game.getDialog().findViewById(R.id.web_view);
        assertEquals(server.url() + "/game/egg.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The page's script sees the bridge object under the name gBridge.
        Object bridge = shadowOf(web).getJavascriptInterface("gBridge");
        callPage(bridge, "recharge");
        callPage(bridge, "refreshPackage");
        // Each bridge call posts one event with only its own flag set.
        assertEquals(2, room.events.size());
        assertTrue(room.events.get(0).recharge && !room.events.get(0).refreshPackage);
        assertTrue(room.events.get(1).refreshPackage && !room.events.get(1).recharge);
        // closeWeb dismisses the game window.
        callPage(bridge, "closeWeb");
        assertNull(fragment("GameContentDialogFragment"));
    }

    @Test
    public void fullScreenGameOpensGameActivityClosedByBackPageOrRecharge() throws Exception {
        enterRoom();
        openGameList().getChildAt(1).performClick();
        // The second game's ratio is 0, so it starts GameActivity instead of a dialog.
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(fragment("GameContentDialogFragment"));

        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        GameWebView web = game.findViewById(R.id.web_view);
        assertEquals(server.url() + "/game/wheel.html", shadowOf(web).getLastLoadedUrl());
        // Back closes the full-screen game.
        game.onBackPressed();
        assertTrue(game.isFinishing());

        // A new GameActivity for each case, since the previous one is already finishing.
        game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        Object bridge = shadowOf((GameWebView) game.findViewById(R.id.web_view)).getJavascriptInterface("gBridge");
        // the same calls as the game window's; recharge also closes the game to the room
        callPage(bridge, "refreshPackage");
        // refreshPackage only posts its event; the game stays open.
        assertTrue(room.events.get(0).refreshPackage && !game.isFinishing());
        callPage(bridge, "closeWeb");
        assertTrue(game.isFinishing());
        game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        callPage(shadowOf((GameWebView) game.findViewById(R.id.web_view)).getJavascriptInterface("gBridge"), "recharge");
        // recharge both posts its event and finishes the game.
        assertTrue(game.isFinishing() && room.events.get(1).recharge);
    }

    @Test
    public void noGamesNoGameButton() throws Exception {
        server.data.remove("games");
        room = Robolectric.buildActivity(RoomHost.class).setup().get();
        // A non-null list shows the empty reply has arrived, and the button stays GONE.
        waitFor(() -> room.games != null);
        assertEquals(View.GONE, room.gameButton.getVisibility());
    }
}
