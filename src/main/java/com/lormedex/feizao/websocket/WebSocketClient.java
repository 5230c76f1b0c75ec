package com.lormedex.feizao.websocket;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One room socket over OkHttp's WebSocket. Its handler gets the events of the socket now open;
 * a close the app asks for with disconnect reaches the handler as code 1005. What it sends
 * are frames {"cmd": ..., "data": {...}}, the shape of the frames the server sends.
 */
public class WebSocketClient {

    /**
     * The command that follows the room's anchor.
     */
    public static final String CMD_FOLLOW = "userAttention";
    /**
     * The frame that asks the server to send the user's room state again.
     */
    public static final String REFRESH_MESSAGE = "{\"cmd\":\"refresh\",\"data\":{}}";
    /**
     * The code a close by the app itself reaches the handler with.
     */
    private static final int CLOSE_BY_APP = 1005;

    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    private final WebSocketListener handler;
    private WebSocket socket;
    private String url;
    private boolean connected;
    private boolean released;

    private WebSocketClient(WebSocketListener handler) {
        this.handler = handler;
    }

    /**
     * Opens the socket at url; nothing happens when it is already open or opening there.
     */
    public synchronized void connect(String url) {
        if (socket != null && url.equals(this.url)) {
            return;
        }
        reconnect(url);
    }

    /**
     * Opens the socket again at its last address, unless it is open or opening.
     */
    public synchronized void connect() {
        if (socket == null && url != null) {
            open();
        }
    }

    /**
     * Drops the current socket without a callback and opens one at url.
     */
    public synchronized void reconnect(String url) {
        this.url = url;
        close();
        open();
    }

    /**
     * Closes the socket; the handler gets code 1005.
     */
    public void disconnect() {
        WebSocket closed;
        synchronized (this) {
            closed = socket;
            close();
        }
        if (closed != null && !released) {
            handler.onClosed(closed, CLOSE_BY_APP, "");
        }
    }

    /**
     * Closes the socket for good, with no callback: connect does nothing afterwards.
     */
    public void release() {
        released = true;
        disconnect();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Sends a heartbeat, so that the server keeps the connection.
     */
    public void keepAlive() {
        sendCommand("heartbeat");
    }

    /**
     * Sends a frame as it is; false when no socket is open.
     */
    public synchronized boolean send(String text) {
        return connected && socket.send(text);
    }

    public boolean sendCommand(String cmd) {
        return send(cmd, new JsonObject());
    }

    /**
     * A chat message, to the room or (private) to the user target; target "0" is the room.
     */
    public boolean sendMessage(String target, String content, boolean isPrivate) {
        JsonObject data = new JsonObject();
        data.addProperty("toUid", target);
        data.addProperty("msg", content);
        data.addProperty("private", isPrivate);
        return send("sendMsg", data);
    }

    /**
     * A danmu, paid at the room's barrage price.
     */
    public boolean sendDanmu(String target, String content) {
        JsonObject data = new JsonObject();
        data.addProperty("toUid", target);
        data.addProperty("msg", content);
        return send("sendBarrage", data);
    }

    /**
     * A broadcast, paid with a broadcast card or at the card's price.
     */
    public boolean sendBroadcast(String content) {
        JsonObject data = new JsonObject();
        data.addProperty("msg", content);
        return send("broadCast", data);
    }

    /**
     * num of the gift giftId, paid from the coins (or with the package items pkgItemsetId).
     */
    public boolean sendGift(String giftId, int num, String pkgItemsetId) {
        JsonObject data = new JsonObject();
        data.addProperty("pid", giftId);
        data.addProperty("num", num);
        data.addProperty("pkgItemsetId", pkgItemsetId);
        return send("sendGift", data);
    }

    /**
     * A like, on the like socket.
     */
    public boolean sendLike() {
        return sendCommand("sendFlower");
    }

    public boolean kickUser(String uid) {
        return send("ti", user(uid));
    }

    public boolean banUser(String uid) {
        return send("ban", user(uid));
    }

    public boolean cancelBan(String uid) {
        return send("unBan", user(uid));
    }

    private static JsonObject user(String uid) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        return data;
    }

    private boolean send(String cmd, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", cmd);
        frame.add("data", data);
        return send(frame.toString());
    }

    private void open() {
        if (released) {
            return;
        }
        socket = httpClient.newWebSocket(new Request.Builder().url(url).build(), new Forwarder());
    }

    // drops the current socket; its later events reach nobody
    private void close() {
        if (socket != null) {
            socket.close(1000, null);
            socket = null;
        }
        connected = false;
    }

    // hands the events of the current socket to the handler
    private class Forwarder extends WebSocketListener {

        private boolean current(WebSocket webSocket) {
            synchronized (WebSocketClient.this) {
                return webSocket == socket;
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (WebSocketClient.this) {
                if (webSocket != socket) {
                    return;
                }
                connected = true;
            }
            handler.onOpen(webSocket, response);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (current(webSocket)) {
                handler.onMessage(webSocket, text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            onMessage(webSocket, bytes.utf8());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (lost(webSocket)) {
                handler.onClosed(webSocket, code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (lost(webSocket)) {
                handler.onFailure(webSocket, t, response);
            }
        }

        // the current socket ended by itself: it is dropped
        private boolean lost(WebSocket webSocket) {
            synchronized (WebSocketClient.this) {
                if (webSocket != socket) {
                    return false;
                }
                socket = null;
                connected = false;
                return true;
            }
        }
    }

    public static class Builder {

        private final WebSocketListener handler;

        /**
         * handler: a RoomSocketHandler or FlowerSocketHandler.
         */
        public Builder(WebSocketListener handler) {
            this.handler = handler;
        }

        public WebSocketClient build() {
            return new WebSocketClient(handler);
        }
    }
}
