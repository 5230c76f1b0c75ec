/*
 * Turns each text frame of the room socket into a Message for the message centre, and relays the
 * socket's open, close and failure events to a WebSocketListener on the main thread. onMessage
 * reads the frame as a JSON object and takes its cmd. It then calls parse, which picks a Gson
 * target type for the data field from the static BEANS table. The data is wrapped in a
 * ResultListBean for the two box-list commands and in a ResultBean for every other command. The
 * table is filled once in the static initializer and only read after that; each handler owns its
 * own Gson and main-thread Handler.
 */
package com.lormedex.feizao.websocket.listener;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lormedex.feizao.library.util.Logger;
import com.lormedex.feizao.live.model.LiveBoxBean;
import com.lormedex.feizao.live.model.OnAccountChange;
import com.lormedex.feizao.live.model.OnBanBean;
import com.lormedex.feizao.live.model.OnBatchLoginBean;
import com.lormedex.feizao.live.model.OnBatchLogoutBean;
import com.lormedex.feizao.live.model.OnBeFansBean;
import com.lormedex.feizao.live.model.OnBroadcastMessageBean;
import com.lormedex.feizao.live.model.OnInitRoomBean;
import com.lormedex.feizao.live.model.OnInvitePK;
import com.lormedex.feizao.live.model.OnLoginBean;
import com.lormedex.feizao.live.model.OnLogoutBean;
import com.lormedex.feizao.live.model.OnPKClose;
import com.lormedex.feizao.live.model.OnPKEnd;
import com.lormedex.feizao.live.model.OnPKFail;
import com.lormedex.feizao.live.model.OnPKGift;
import com.lormedex.feizao.live.model.OnPKPublish;
import com.lormedex.feizao.live.model.OnPKResult;
import com.lormedex.feizao.live.model.OnPKStart;
import com.lormedex.feizao.live.model.OnPlayAnimationBean;
import com.lormedex.feizao.live.model.OnRefusePK;
import com.lormedex.feizao.live.model.OnSendGifBean;
import com.lormedex.feizao.live.model.OnSendMsgBean;
import com.lormedex.feizao.live.model.OnSetAdminBean;
import com.lormedex.feizao.live.model.OnSysMessageBean;
import com.lormedex.feizao.live.model.OnTiBean;
import com.lormedex.feizao.live.model.OnTiModeratorBean;
import com.lormedex.feizao.live.model.OnUnBanBean;
import com.lormedex.feizao.live.model.OnUnSetAdminBean;
import com.lormedex.feizao.live.model.OnUserAttentionBean;
import com.lormedex.feizao.live.model.OnUserShareBean;
import com.lormedex.feizao.live.pk.PKIntruder;
import com.lormedex.feizao.model.Result;
import com.lormedex.feizao.model.ResultBean;
import com.lormedex.feizao.model.ResultListBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import tv.guojiang.core.message.Message;
import tv.guojiang.core.message.MessageCenterImpl;

/**
 * The room socket's handler: each frame {"cmd", "errno", "msg", "data"} goes to the message
 * centre as Message{type = cmd, content = the frame, result}, where result is a ResultListBean
 * for the box lists, a ResultBean with the command's bean otherwise (data null for the commands
 * read as plain JSON). The socket's opening and closing go to the listener, on the main thread.
 */
public class RoomSocketHandler extends okhttp3.WebSocketListener {

    private static final String TAG = "RoomSocketHandler";
    /**
     * Maps a cmd to the type its data is read as. A cmd missing from the map still produces a
     * Message, with a ResultBean whose data is null. Several cmds can share one bean class, e.g.
     * onInvitePk and onInvitePkRandom both read OnInvitePK.
     */
    private static final Map<String, Type> BEANS = new HashMap<>();
    /**
     * A TypeToken captures the generic List<LiveBoxBean>, which a class literal cannot express.
     * parse compares against this exact instance with ==, so the box commands are put with this
     * same object; another Type equal to it would fail that check and fall into the ResultBean
     * branch.
     */
    private static final Type BOX_LIST = new TypeToken<java.util.List<LiveBoxBean>>() {}.getType();

    static {
        BEANS.put("onInitRoom", OnInitRoomBean.class);
        BEANS.put("onSendMsg", OnSendMsgBean.class);
        BEANS.put("onSendGift", OnSendGifBean.class);
        BEANS.put("onUserAttention", OnUserAttentionBean.class);
        BEANS.put("onUserShare", OnUserShareBean.class);
        BEANS.put("onLogin", OnLoginBean.class);
        BEANS.put("onLogout", OnLogoutBean.class);
        BEANS.put("onBan", OnBanBean.class);
        BEANS.put("onUnBan", OnUnBanBean.class);
        BEANS.put("onSetAdmin", OnSetAdminBean.class);
        BEANS.put("onUnsetAdmin", OnUnSetAdminBean.class);
        BEANS.put("onTi", OnTiBean.class);
        BEANS.put("onTiModerator", OnTiModeratorBean.class);
        BEANS.put("onBatchLogin", OnBatchLoginBean.class);
        BEANS.put("onBatchLogout", OnBatchLogoutBean.class);
        BEANS.put("onBeFans", OnBeFansBean.class);
        BEANS.put("onSysMessage", OnSysMessageBean.class);
        BEANS.put("onBroadCast", OnBroadcastMessageBean.class);
        BEANS.put("onInvitePk", OnInvitePK.class);
        BEANS.put("onInvitePkRandom", OnInvitePK.class);
        BEANS.put("onRefusePK", OnRefusePK.class);
        BEANS.put("onRefusePKRandom", OnRefusePK.class);
        BEANS.put("onPKStart", OnPKStart.class);
        BEANS.put("onPKResult", OnPKResult.class);
        BEANS.put("onPKEnd", OnPKEnd.class);
        BEANS.put("onPKGift", OnPKGift.class);
        BEANS.put("onPKFail", OnPKFail.class);
        BEANS.put("onPKClose", OnPKClose.class);
        BEANS.put("onPKPublish", OnPKPublish.class);
        BEANS.put("onNewIntruder", PKIntruder.class);
        BEANS.put("onAccountChange", OnAccountChange.class);
        BEANS.put("onPlayAnimation", OnPlayAnimationBean.class);
        BEANS.put("onNewBox", BOX_LIST);
        BEANS.put("onBoxExpire", BOX_LIST);
    }

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final WebSocketListener listener;

    public RoomSocketHandler(WebSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // OkHttp calls these callbacks on its own thread; posting moves the listener call onto the
        // main thread, as WebSocketListener promises.
        mainHandler.post(listener::onSocketOpen);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            // Malformed JSON, a frame that is not an object, a missing cmd (get returns null) and
            // a Gson failure inside parse all throw a RuntimeException. In each case the catch
            // below only logs the frame and posts nothing.
            JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
            String cmd = frame.get("cmd").getAsString();
            // The raw text travels as content, next to the parsed result. MessageCenterImpl.post
            // itself moves delivery to the main thread.
            MessageCenterImpl.getInstance().post(new Message(cmd, text, parse(frame, cmd)));
        } catch (RuntimeException e) {
            Logger.d(TAG, "not a room frame: " + text);
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        mainHandler.post(() -> listener.onSocketClosed(code, reason));
    }

    /**
     * 1006 is the WebSocket status for an abnormal closure. String.valueOf turns a null exception
     * message into the text "null" instead of passing null on.
     */
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // the connection broke off (or never came) with no close frame
        mainHandler.post(() -> listener.onSocketClosed(1006, String.valueOf(t.getMessage())));
    }

    /**
     * Example: {"cmd":"onNewBox","data":[...]} gives a ResultListBean holding the list, and
     * {"cmd":"onSendMsg","data":{...}} a ResultBean holding an OnSendMsgBean. An unknown cmd, or
     * data of the wrong JSON shape (e.g. an array for onSendMsg), leaves data null instead of
     * throwing.
     */
    private Result parse(JsonObject frame, String cmd) {
        Type type = BEANS.get(cmd);
        JsonElement data = frame.get("data");
        Result result;
        if (type == BOX_LIST) {
            ResultListBean list = new ResultListBean();
            list.data = data != null && data.isJsonArray() ? gson.fromJson(data, type) : null;
            result = list;
        } else {
            ResultBean bean = new ResultBean();
            bean.data = type != null && data != null && data.isJsonObject() ? gson.fromJson(data, type) : null;
            result = bean;
        }
        result.cmd = cmd;
        // A missing errno defaults to "0" and a missing msg to empty, so a frame without them
        // reads as success. getAsString also accepts a number, e.g. errno 0 becomes "0".
        result.errno = frame.has("errno") ? frame.get("errno").getAsString() : "0";
        result.msg = frame.has("msg") ? frame.get("msg").getAsString() : "";
        return result;
    }
}
