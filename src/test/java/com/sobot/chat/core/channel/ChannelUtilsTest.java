/*
 * Checks static helpers on Robolectric. A push-message string is broadcast locally only when it
 * parses as JSON, the byte and message-id helpers return fixed values, and API paths are joined to
 * the configured base URL.
 */
package com.sobot.chat.core.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sobot.chat.api.model.ZhiChiPushMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.lormedex.feizao.api.ApiPaths;
import com.lormedex.feizao.common.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

    @Test
    public void pushMessageIsParsedAndBroadcastAndJunkDropped() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<>();
        // Listens for the action the push broadcast uses; every intent it receives is collected.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.sobot.chat.receive.message"));

        ChannelUtils.broadcastPushMessage(context, "not json");
        // LocalBroadcastManager delivers through the main looper, so it is idled before each
        // check; invalid JSON must produce no intent at all.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());

        String json = "{\"type\":202,\"msgId\":\"m1\",\"content\":\"你好\"}";
        ChannelUtils.broadcastPushMessage(context, json);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // The intent carries the raw JSON string unchanged, plus a parsed ZhiChiPushMessage whose
        // type and content come from that JSON.
        assertEquals(json, received.get(0).getStringExtra("msgContent"));
        ZhiChiPushMessage message = (ZhiChiPushMessage) received.get(0).getSerializableExtra("zhichi_push_message");
        assertEquals(202, message.type);
        assertEquals("你好", message.content);
    }

    @Test
    public void helpersGiveWhatTheirCommentsSay() throws Exception {
        // readInt reads four bytes big-endian from the offset: 0, 0, 1, 2 starting at offset 1
        // give 1 × 256 + 2 = 258, and four 0xFF bytes give -1 as a signed int.
        assertEquals(258, ChannelUtils.readInt(new byte[]{9, 0, 0, 1, 2}, 1));
        assertEquals(-1, ChannelUtils.readInt(new byte[]{-1, -1, -1, -1}, 0));
        // The id survives a round trip through buildMsgIdJson and parseMsgId, and the built JSON
        // has type 301; parseMsgId returns an empty string both when msgId is absent and when the
        // text is not valid JSON.
        assertEquals("m7", ChannelUtils.parseMsgId(ChannelUtils.buildMsgIdJson("m7")));
        assertEquals(301, new JSONObject(ChannelUtils.buildMsgIdJson("m7")).getInt("type"));
        assertEquals("", ChannelUtils.parseMsgId("{\"other\":1}"));
        assertEquals("", ChannelUtils.parseMsgId("{broken"));
    }

    @Test
    public void apiPathsBuildUrlOnTheBaseUrl() {
        // buildUrl equals the plain concatenation of base URL and path, so any separator has to
        // come from the path itself.
        assertEquals(AppConfig.BASE_URL + ApiPaths.LOGIN_PATH, ApiPaths.buildUrl(ApiPaths.LOGIN_PATH));
        assertTrue(ApiPaths.buildUrl(ApiPaths.LOGIN_PATH).endsWith("/user/login"));
    }
}
