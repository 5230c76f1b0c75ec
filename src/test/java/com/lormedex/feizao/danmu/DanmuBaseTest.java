/*
 * Exercises the danmu lanes. A DanmakuChannel holds one moving message, and a DanmakuChannelGroup
 * hands each new danmu to a free lane or holds it until a lane finishes. lane() measures and lays
 * out each channel at 400 by 40 so the animation has a width to cross, and danmu() builds a model
 * from JSON fields. The choreographer is paused, so frames advance only with the main looper's
 * clock. This lets the test check the position halfway across and the handoff at the end.
 */
package com.lormedex.feizao.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DanmuBaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private DanmuBase.DanmakuChannel lane(DanmuBase.DanmakuChannel channel) {
        // Without an exact measure and layout the lane would have zero width, and the translation
        // checks below would prove nothing.
        channel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        channel.layout(0, 0, 400, 40);
        return channel;
    }

    private static DanmuBase.DanmuModel danmu(String uid, String content) throws Exception {
        // The text shown is the nickname and the content joined by a full-width colon, for example
        // 用户1：你好.
        return new DanmuBase.DanmuModel(new JSONObject().put("btype", 1).put("uid", uid).put("nickname", "用户" + uid).put("content", content));
    }

    @Test
    public void aDanmuCrossesAFreeLaneAndTwoAtOnceTakeTwoLanes() throws Exception {
        // frames come only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        // as the room does: lane B then lane A into one group
        DanmuBase.DanmakuChannel laneA = lane(new DanmuBase.DanmakuChannel(context, null));
        DanmuBase.DanmakuChannel laneB = lane(new DanmuBase.DanmakuChannel(context, null));
        DanmuBase.DanmakuChannelGroup group = new DanmuBase.DanmakuChannelGroup();
        // Lane B is added first, so it takes the first danmu and lane A takes the second.
        group.addChannel(laneB);
        group.addChannel(laneA);

        group.addDanmu(danmu("1", "你好"));
        group.addDanmu(danmu("2", "主播好"));
        // With both lanes busy, the third danmu waits in the group.
        group.addDanmu(danmu("3", "第三条"));
        TextView first = (TextView) laneB.getChildAt(0);
        assertEquals("用户1：你好", first.getText().toString());
        assertEquals("用户2：主播好", ((TextView) laneA.getChildAt(0)).getText().toString());
        // the lane's tag is the danmu's JSON, for the room's click listener
        assertEquals("1", ((JSONObject) laneB.getTag()).optString("uid"));

        // One 16 ms frame starts the animation before the half-duration step.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(DanmuBase.DURATION / 2, TimeUnit.MILLISECONDS);
        float x = first.getTranslationX();
        // Halfway through, the text has left its start position but is not yet fully off the left
        // edge.
        assertTrue("half way across: " + x, x < 400 && x > -first.getMeasuredWidth());

        // the first lane to come free takes the waiting danmu
        ShadowLooper.idleMainLooper(DanmuBase.DURATION / 2 + 100, TimeUnit.MILLISECONDS);
        // 100 ms past the full duration both lanes are done: lane B, the first to come free, has
        // taken the waiting third danmu, and lane A is empty.
        assertEquals(1, laneB.getChildCount());
        assertEquals("用户3：第三条", ((TextView) laneB.getChildAt(0)).getText().toString());
        assertEquals(0, laneA.getChildCount());
        // An emptied lane also drops its tag.
        assertNull(laneA.getTag());

        group.clear();
        // clear empties the lanes, so the next danmu goes straight into lane B again.
        assertEquals(0, laneB.getChildCount());
        group.addDanmu(danmu("4", "清空后"));
        assertEquals("用户4：清空后", ((TextView) laneB.getChildAt(0)).getText().toString());
    }
}
