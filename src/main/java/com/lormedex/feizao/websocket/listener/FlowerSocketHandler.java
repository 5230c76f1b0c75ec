/*
 * Turns the like socket's events into FlowerSocketListener callbacks posted to the main thread.
 * Text frames are parsed as JSON. A nonzero errno becomes onError, and the onSendFlower and
 * onUserSendFlower commands become their callbacks, with data fields passed as strings. Other
 * commands are dropped, and a frame that fails to parse is only logged. A close passes its code
 * through; a failure is reported as close 1006 with the exception's message.
 */
package com.lormedex.feizao.websocket.listener;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormedex.feizao.library.util.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * The like socket's handler: its frames {"cmd", "errno", "msg", "data"} and its opening and
 * closing go to the listener, on the main thread.
 */
public class FlowerSocketHandler extends okhttp3.WebSocketListener {

    private static final String TAG = "FlowerSocketHandler";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FlowerSocketListener listener;

    public FlowerSocketHandler(FlowerSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Posting moves every callback off OkHttp's socket thread onto the main looper.
        mainHandler.post(listener::onOpen);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
            // A frame without cmd, or one that is not a JSON object, throws here and is logged
            // below.
            String cmd = frame.get("cmd").getAsString();
            // A missing errno counts as success, "0".
            String errno = frame.has("errno") ? frame.get("errno").getAsString() : "0";
            // An error frame goes to onError whatever its command.
            if (!"0".equals(errno)) {
                String msg = frame.has("msg") ? frame.get("msg").getAsString() : "";
                mainHandler.post(() -> listener.onError(errno, msg, cmd));
            } else if ("onSendFlower".equals(cmd)) {
                mainHandler.post(listener::onSendFlower);
            } else if ("onUserSendFlower".equals(cmd)) {
                JsonObject data = frame.getAsJsonObject("data");
                mainHandler.post(() -> listener.onUserSendFlower(text(data, "uid"), text(data, "nickname"),
                        text(data, "type"), text(data, "level"), text(data, "num"), text(data, "extra")));
            }
        } catch (RuntimeException e) {
            Logger.d(TAG, "not a like frame: " + text);
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        mainHandler.post(() -> listener.onClose(code, reason));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // the connection broke off (or never came) with no close frame
        mainHandler.post(() -> listener.onClose(1006, String.valueOf(t.getMessage())));
    }

    private static String text(JsonObject data, String name) {
        // Absent and JSON-null fields both become null; a number comes back as its text, so num 5
        // gives "5".
        return data.has(name) && !data.get(name).isJsonNull() ? data.get(name).getAsString() : null;
    }
}
