/*
 * Static helpers for the chat channel: checking connectivity, writing and reading the JSON that
 * carries a message id, reading big-endian ints from byte buffers, closing streams while ignoring
 * errors, and sending connection-status and push-message broadcasts. Push messages are parsed
 * first and are broadcast only when parsing yields a message.
 */
package com.sobot.chat.core.channel;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sobot.chat.api.json.MessageParser;
import com.sobot.chat.api.model.ZhiChiPushMessage;
import com.sobot.chat.core.net.data.ChannelEvent;
import com.sobot.chat.utils.BroadcastHelper;

import java.io.Closeable;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUtils {

    // enables the output of logIfEnabled
    public static boolean logEnabled = false;

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            result = networkInfo != null && networkInfo.isConnected();
        }
        return result;
    }

    public static String buildMsgIdJson(String msgId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("msgId", msgId);
            // The type 301 is written next to msgId, but parseMsgId reads back only msgId. If a
            // put fails, the method returns an empty string.
            obj.put("type", 301);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }

    /**
     * Returns an empty string when custom is not valid JSON or has no msgId key, because optString
     * gives "" for a missing key.
     */
    public static String parseMsgId(String custom) {
        String msgId = "";
        try {
            JSONObject jsonObject = new JSONObject(custom);
            msgId = jsonObject.optString("msgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgId;
    }

    public static String makeUniqueId(String prefix) {
        // The id is the prefix followed by the current time in milliseconds, for example prefix
        // "m" at 1234 ms gives "m1234".
        return prefix + System.currentTimeMillis();
    }

    // reads a big-endian int from four bytes at start
    public static int readInt(byte[] buffer, int start) {
        // Masking each byte with 0xff stops sign extension, so (byte)0xFF counts as 255 and not
        // -1. For example, bytes 00 00 01 02 give 258. The caller must make sure start + 3 is
        // inside the buffer.
        return (buffer[start] & 0xff) << 24
                | (buffer[start + 1] & 0xff) << 16
                | (buffer[start + 2] & 0xff) << 8
                | buffer[start + 3] & 0xff;
    }

    /**
     * A null array or null entries are skipped. An IOException from one close is swallowed so the
     * remaining streams are still closed, but other exceptions still propagate.
     */
    public static void closeQuietly(Closeable... cs) {
        if (cs != null) {
            for (Closeable c : cs) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

    /**
     * Receivers must filter on this action and read the status from the "connStatus" int extra.
     */
    public static void broadcastConnStatus(Context context, int status) {
        Intent intent = new Intent();
        intent.setAction("sobot_channel_status_change");
        intent.putExtra("connStatus", status);
        BroadcastHelper.sendBroadcast(context, intent);
    }

    public static void broadcastEvent(Context context, ChannelEvent event) {
        // Only the event's message string is used.
        broadcastPushMessage(context, event.getMessage());
    }

    public static void broadcastPushMessage(Context context, String message) {
        ZhiChiPushMessage zhiChiPushMessage = MessageParser.parsePushMessage(message);
        // Text that the parser turns into null is dropped without notice. Otherwise the raw text
        // and the parsed object go out together in an in-process local broadcast.
        if (zhiChiPushMessage != null) {
            Intent intent = new Intent();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
            intent.setAction("com.sobot.chat.receive.message");
            intent.putExtra("msgContent", message);
            intent.putExtra("zhichi_push_message", zhiChiPushMessage);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    public static void logIfEnabled(String tag, String message) {
        // Output goes to Log.i only while the static flag is true, and the flag starts false.
        if (ChannelUtils.logEnabled) {
            Log.i(tag, message);
        }
    }
}
