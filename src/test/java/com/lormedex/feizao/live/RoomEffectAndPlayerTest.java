/*
 * Checks two pieces the live room relies on: an effect file loaded through the effect loader with
 * an RxLoadTask and played on an effect view, and the live player's event callbacks. Robolectric's
 * main looper is driven by hand here, so callbacks posted to it run only when a test idles it or
 * advances its clock.
 */
package com.lormedex.feizao.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.gj.effect.EffectComposition;
import com.gj.effect.EffectLoader;
import com.gj.effect.GJEffectView;
import com.lonzh.lib.network.RxLoadTask;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomEffectAndPlayerTest {

    /**
     * The Robolectric application context, shared by the loader, the effect view and the player.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // loads as the room does, through RxLoadTask, and waits for the answer on the main thread
    private EffectComposition load(String path) throws InterruptedException {
        // One-element arrays let the lambda hand back its result; answered tells a null answer
        // apart from no answer yet, which matters because a missing file answers null.
        final EffectComposition[] loaded = {null};
        final boolean[] answered = {false};
        EffectLoader.with(context).setLoadTask(new RxLoadTask()).load(path, composition -> {
            loaded[0] = composition;
            answered[0] = true;
        });
        // Polls up to 100 times with 20 ms sleeps, about 2 s in all, idling the main looper each
        // time so a callback posted there runs; it stops once the answer is heard.
        for (int i = 0; i < 100 && !answered[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without an answer in time the test fails here instead of returning a null that would
        // pass for a missing file.
        assertEquals(true, answered[0]);
        return loaded[0];
    }

    @Test
    public void effectFileReportsStartThenEnd() throws Exception {
        File file = File.createTempFile("effect", ".svga");
        // Any content will do here: the assertions only set a file that exists against one that
        // does not.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        EffectComposition composition = load(file.getPath());
        assertNotNull(composition);
        assertNull("a missing file loads nothing", load(file.getPath() + ".missing"));

        final List<String> heard = new ArrayList<>();
        GJEffectView view = new GJEffectView(context);
        view.setConfig(composition);
        view.startEffect(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                heard.add("start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                heard.add("end");
            }
        });
        // Start is heard at once, before the looper is idled, while end is not yet heard.
        assertEquals("[start]", heard.toString());
        // Moving the looper clock 100 ms past the effect's DURATION lets the animation finish, so
        // exactly one end follows the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GJEffectView.DURATION + 100));
        assertEquals("[start, end]", heard.toString());
    }

    @Test
    public void playerReportsPlayBeginForUrlAndErrorForEmptyOne() {
        final List<Integer> events = new ArrayList<>();
        TXLivePlayer player = new TXLivePlayer(context);
        player.setPlayerView(new TXCloudVideoView(context));
        // the PK view sets its listener after startPlay
        assertEquals(0, player.startPlay("rtmp://localhost/live/1001", 5));
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                events.add(event);
            }

            @Override
            public void onNetStatus(Bundle status) {
            }
        });
        // Idling delivers the begin event of the first startPlay, which the listener set after
        // that call still hears.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty URL makes startPlay return -1 and report a disconnect error.
        assertEquals(-1, player.startPlay("", 5));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly these two events, in this order: a repeated or extra event fails the check.
        assertEquals(List.of(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, TXLiveConstants.PLAY_ERR_NET_DISCONNECT), events);
    }
}
