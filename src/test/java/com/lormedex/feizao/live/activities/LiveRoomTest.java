package com.lormedex.feizao.live.activities;

import static com.lormedex.feizao.live.activities.RoomHarness.texts;
import static com.lormedex.feizao.live.activities.RoomHarness.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The live room opened from an anchor card, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LiveRoomTest {

    private RoomHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new RoomHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    @Test
    public void anchorCardOpensRoomWithItsAnchorAndASecondUserEntering() throws Exception {
        LiveBaseActivity room = harness.openFromCard(2);
        View window = room.getWindow().getDecorView();
        String shown = texts(window);
        assertTrue(shown, shown.contains("房间号：1002"));
        assertTrue(shown, shown.contains("阿宁"));
        harness.join("2002");
        waitFor(() -> texts(window).contains("来了"));
    }
}
