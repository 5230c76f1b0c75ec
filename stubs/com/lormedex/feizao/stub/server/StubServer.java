package com.lormedex.feizao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lormedex.feizao.common.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import cn.lormedex.feizao.api.ApiPaths;

/**
 * Stands in for the service's server, which is not to be had: an HTTP server on loopback that
 * answers the app's API paths (ApiPaths) from data.json beside this class, in the envelope
 * {"errno", "msg", "data"}, and draws a picture for any path under /img/; the room sockets are
 * {@link RoomSocketServer}s beside it. data.json holds one top-level entry per kind of thing:
 * "banners" (home banner pages), "anchors" (room cards, listed "pageSize" to a page), "pages" (web
 * pages by path, their buttons call the app's JavaScript bridge); for the live room "users" (with
 * their coins; an anchor's "rid" is its room, its "earnCoin" what gifts earned it; a new user's
 * "welfareHours"; a "mount" a user enters rooms with, in onLogin's fields), "room" (what every
 * room has: gifts, each may have a "combo" flag, a "bonusButton" and "bonusTimes" its sender wins;
 * prices, share texts, admins, "banTime" and "tiTime", how long a ban and a kick last in seconds),
 * "roomActivities" (its activity entries), "guards" (by anchor "mid"), "boxes" (by "rid", each with
 * a "stock" of its prize, "num" of the room gift "pid", which goes into the opener's "packages"),
 * "fansMedals" (by "uid", with a fan's "dailyGift";
 * "medalPic" is a file under the app's medal folder, AppConfig.usermodel_base)
 * and "pk" (PK battles, {@link PKServer}). A user with an "account" and "password" may sign in,
 * which sets its cookie "uid"; the user of a request is its cookie "uid". A string in it that
 * starts with "/" is a path on this server and goes out as a full URL. Tests may edit
 * {@link #data}, or fail a path with {@link #setError}.
 */
public class StubServer {

    public final JsonObject data;
    public final RoomSocketServer chatSockets;
    public final RoomSocketServer likeSockets;
    // path -> errno and msg it answers with instead
    private final Map<String, JsonObject> errors = new HashMap<>();
    // the user a sign-in request just signed in
    private JsonObject signedIn;
    private final HttpServer http;
    private final ExecutorService executor;
    private final String url;
    private int orders;
    // the msg of the reply being made
    String msg;
    final PKServer pk;

    private StubServer() throws IOException {
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        url = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort();
        try {
            chatSockets = new RoomSocketServer(this, false);
            likeSockets = new RoomSocketServer(this, true);
            pk = new PKServer(this);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    /**
     * Starts a server on a free loopback port and points AppConfig.BASE_URL at it.
     */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        AppConfig.BASE_URL = server.url;
        AppConfig.LOCAL_DOMAIN = server.url;
        return server;
    }

    public String url() {
        return url;
    }

    public void stop() {
        pk.stop();
        try {
            chatSockets.stop(1000);
            likeSockets.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Makes path answer with errno and msg; errno 0 answers normally again.
     */
    public synchronized void setError(String path, int errno, String msg) {
        if (errno == 0) {
            errors.remove(path);
        } else {
            errors.put(path, envelope(errno, msg, null));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                reply(exchange, 200, "image/png", picture(path));
                return;
            }
            // web pages: data.json "pages" holds each page's HTML under its path
            if (data.has("pages") && data.getAsJsonObject("pages").has(path)) {
                reply(exchange, 200, "text/html; charset=utf-8",
                        data.getAsJsonObject("pages").get(path).getAsString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply;
            synchronized (this) {
                reply = errors.get(path);
                try {
                    if (reply == null) {
                        msg = "";
                        JsonElement answer = answer(path, params(exchange), user(cookie(exchange, "uid")));
                        reply = answer == null ? null : envelope(0, msg, absolute(answer));
                        // a sign-in hands the user its session and uid cookies
                        if (signedIn != null) {
                            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + UUID.randomUUID() + "; Path=/");
                            exchange.getResponseHeaders().add("Set-Cookie", "uid=" + signedIn.get("uid").getAsString() + "; Path=/");
                            signedIn = null;
                        }
                    }
                } catch (Refused refused) {
                    reply = envelope(refused.errno, refused.getMessage(), null);
                }
            }
            if (reply == null) {
                reply(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    // the data a path answers with, or null for a path this server does not know
    private JsonElement answer(String path, Map<String, String> params, JsonObject me) {
        if (ApiPaths.FOCUS_ACTIVITY_PATH.equals(path)) {
            return list("banners");
        }
        if (ApiPaths.ROOMS_PATH.equals(path)) {
            return page(list("anchors"), number(params.get("page")));
        }
        // games: the room's game list, data's "games"; each game's url is a page in "pages"
        if (ApiPaths.GAME_LIST_MENU_PATH.equals(path)) {
            return list("games");
        }
        // going live: the anchor's beauty effects, data's "beautyEffects"; whether the user may go
        // live (an anchor: a user with a room "rid"); the anchors to PK with and past PK opponents
        // (data's "pkRecords", by "uid"); invites are PKServer's
        if (ApiPaths.EFFECT_INDEX_PATH.equals(path)) {
            return list("beautyEffects");
        }
        if (ApiPaths.ROOM_CAN_LIVE_PATH.equals(path)) {
            return canLive(signedIn(me));
        }
        if (ApiPaths.PK_PLAYING_ROOMS_PATH.equals(path)) {
            return onlineAnchors(me, params.get("search"), number(params.get("page")), number(params.get("pageSize")));
        }
        if (ApiPaths.PK_RECORD_PATH.equals(path)) {
            return pkHistory(signedIn(me));
        }
        // the live room
        if (ApiPaths.ROOM_INFO_PATH.equals(path)) {
            return roomInfo(params.get("rid"), me);
        }
        // the gift panel's package: the signed-in user's items of data's "packages", each as its room gift
        if (ApiPaths.PACKAGE_INFO_PATH.equals(path)) {
            JsonArray items = new JsonArray();
            for (JsonElement element : select("packages", "uid", string(signedIn(me), "uid"))) {
                JsonObject item = element.getAsJsonObject();
                JsonObject gift = roomGift(item.get("pid").getAsString()).deepCopy();
                gift.add("pkgItemsetId", item.get("pkgItemsetId"));
                gift.add("num", item.get("num"));
                items.add(gift);
            }
            return items;
        }
        // the user card: a user of the room of anchor "mid", with whether the room has banned them
        if (ApiPaths.ROOM_USER_INFO_PATH.equals(path)) {
            JsonObject user = user(params.get("uid"));
            JsonObject anchor = user(params.get("mid"));
            if (user == null || anchor == null) {
                throw new Refused(1, "用户不存在");
            }
            JsonObject card = new JsonObject();
            for (String field : new String[]{"uid", "nickname", "headPic", "level"}) {
                card.add(field, user.get(field));
            }
            card.addProperty("ban", chatSockets.banned(string(anchor, "rid"), params.get("uid")));
            return card;
        }
        if (ApiPaths.HOT_RANK_INFO_PATH.equals(path)) {
            return hotRank(params.get("mid"));
        }
        if (ApiPaths.MODERATOR_GUARDS_PATH.equals(path)) {
            return select("guards", "mid", params.get("mid"));
        }
        if (ApiPaths.ROOM_EXTRA_INFO_PATH.equals(path)) {
            JsonObject extra = new JsonObject();
            extra.add("boxList", select("boxes", "rid", params.get("rid")));
            extra.add("welfareBox", roomTemplate().get("welfareBox"));
            return extra;
        }
        if (ApiPaths.ROOM_BROADCAST_PATH.equals(path)) {
            JsonObject card = new JsonObject();
            card.add("price", roomTemplate().get("broadcastPrice"));
            card.addProperty("cardNum", me == null || !me.has("cardNum") ? 0 : me.get("cardNum").getAsInt());
            return card;
        }
        if (ApiPaths.FANS_LIST_PATH.equals(path)) {
            return fansMedals(signedIn(me), params.get("mid"));
        }
        if (ApiPaths.FANS_SET_MEDAL_PATH.equals(path)) {
            return wearMedal(signedIn(me), params.get("medalId"), params.get("mid"), "1".equals(params.get("wear")));
        }
        if (ApiPaths.SOCIAL_CAN_CHAT_PATH.equals(path)) {
            if (user(params.get("uid")) == null) {
                throw new Refused(1, "用户不存在");
            }
            JsonObject result = new JsonObject();
            result.addProperty("canChat", signedIn(me).get("level").getAsInt() >= roomTemplate().get("chatLevel").getAsInt());
            return result;
        }
        if (ApiPaths.MY_INFO_BY_COLUMN_PATH.equals(path)) {
            JsonObject columns = new JsonObject();
            for (String column : new String[]{"coin", "level"}) {
                if ("1".equals(params.get(column))) {
                    columns.add(column, signedIn(me).get(column));
                }
            }
            return columns;
        }
        if (ApiPaths.MY_INFO_PATH.equals(path)) {
            JsonObject account = new JsonObject();
            account.add("id", signedIn(me).get("uid"));
            for (String field : new String[]{"nickname", "headPic", "level", "coin"}) {
                account.add(field, me.get(field));
            }
            // a new user's welfare ends welfareHours after the first sign-in, in epoch seconds
            if (me.has("welfareHours") && !me.has("beginnerDeadline")) {
                me.addProperty("beginnerDeadline", System.currentTimeMillis() / 1000 + me.get("welfareHours").getAsLong() * 3600);
            }
            if (me.has("beginnerDeadline")) {
                account.addProperty("beginnerDeadline", me.get("beginnerDeadline").getAsString());
            }
            return account;
        }
        // sign-in: a user of "users" by its "account" and "password", answered as MY_INFO_PATH
        if (ApiPaths.LOGIN_PATH.equals(path)) {
            for (JsonElement user : list("users")) {
                JsonObject account = user.getAsJsonObject();
                if (account.has("password") && account.get("account").getAsString().equals(params.get("username"))
                        && account.get("password").getAsString().equals(params.get("password"))) {
                    signedIn = account;
                    return answer(ApiPaths.MY_INFO_PATH, params, account);
                }
            }
            throw new Refused(1, "账号或密码错误");
        }
        // the room's and the web pages' orders; paid private messages and QQ wallet orders are
        // made the same way
        if (ApiPaths.WX_PAY_PATH.equals(path) || ApiPaths.ALIPAY_APP_PATH.equals(path) || ApiPaths.WX_PAY_SOCIAL_PATH.equals(path)
                || ApiPaths.ALIPAY_APP_SOCIAL_PATH.equals(path) || ApiPaths.QQ_WALLET_PAY_PATH.equals(path)) {
            return order(path, signedIn(me), params.get("amount"));
        }
        // binding Alipay: the sign-in request, then whether the auth code that sign-in gave binds
        if (ApiPaths.ALIPAY_AUTH_CONF_PATH.equals(path)) {
            JsonObject auth = new JsonObject();
            auth.addProperty("str", "apiname=com.alipay.account.auth&target_id=" + (++orders) + "&uid=" + string(signedIn(me), "uid"));
            return auth;
        }
        if (ApiPaths.ALIPAY_AUTH_PATH_USER.equals(path)) {
            signedIn(me);
            JsonObject result = new JsonObject();
            result.addProperty("isCertified", params.get("auth_code") != null && !params.get("auth_code").isEmpty() ? "1" : "0");
            return result;
        }
        // reports, room ranks, user info (live room 4/9): a report is added to data's "reports";
        // "roomRanks" holds each room's contributors under its rid
        if (ApiPaths.USER_REPORT_PATH.equals(path)) {
            JsonObject report = new JsonObject();
            for (String key : new String[]{"type", "id", "reason"}) {
                report.addProperty(key, params.get(key));
            }
            if (!data.has("reports")) {
                data.add("reports", new JsonArray());
            }
            data.getAsJsonArray("reports").add(report);
            return report;
        }
        if (ApiPaths.ROOM_RANK_LIST_PATH.equals(path)) {
            JsonObject ranks = data.getAsJsonObject("roomRanks");
            List<JsonElement> rank = new ArrayList<>();
            if (ranks.has(params.get("rid"))) {
                ranks.getAsJsonArray(params.get("rid")).forEach(rank::add);
            }
            rank.sort((a, b) -> Long.compare(b.getAsJsonObject().get("coin").getAsLong(), a.getAsJsonObject().get("coin").getAsLong()));
            JsonArray sorted = new JsonArray();
            rank.forEach(sorted::add);
            return sorted;
        }
        if (ApiPaths.USER_INFO_PATH.equals(path)) {
            return user(params.get("uid"));
        }
        // chests and fans gifts
        if (ApiPaths.ROOM_OPEN_BOX_PATH.equals(path)) {
            return openBox(params.get("boxId"), me);
        }
        if (ApiPaths.SENDED_FANS_GIFT_INFO_PATH.equals(path)) {
            return fansGift(signedIn(me), params.get("mid"));
        }
        // PK battles
        return pk.answer(path, params, me);
    }

    private JsonObject canLive(JsonObject me) {
        if (string(me, "rid") == null) {
            throw new Refused(1, "你还不是主播，认证后才能开播");
        }
        JsonObject room = new JsonObject();
        room.add("rid", me.get("rid"));
        room.addProperty("pushUrl", "/push/" + string(me, "rid"));
        return room;
    }

    // page n, size to a page, of the anchors other than me whose nickname holds search
    private JsonArray onlineAnchors(JsonObject me, String search, int n, int size) {
        JsonArray found = new JsonArray();
        for (JsonElement item : list("users")) {
            JsonObject user = item.getAsJsonObject();
            if (user != me && user.has("rid") && string(user, "nickname").contains(search == null ? "" : search)) {
                found.add(anchor(user, "mid"));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = n * size; i < found.size() && i < (n + 1) * size; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    private JsonArray pkHistory(JsonObject me) {
        JsonArray history = new JsonArray();
        for (JsonElement record : select("pkRecords", "uid", string(me, "uid"))) {
            JsonObject opponent = user(string(record.getAsJsonObject(), "pkUid"));
            if (opponent != null) {
                history.add(anchor(opponent, "pkUid"));
            }
        }
        return history;
    }

    // an anchor's id under the name idName, nickname and avatar
    private static JsonObject anchor(JsonObject user, String idName) {
        JsonObject anchor = new JsonObject();
        anchor.add(idName, user.get("uid"));
        anchor.add("nickname", user.get("nickname"));
        anchor.add("headPic", user.get("headPic"));
        return anchor;
    }

    // one of the box's "stock" of its prize, at most one to each user, into its package; what was won, as HTML
    private JsonElement openBox(String boxId, JsonObject me) {
        JsonArray found = select("boxes", "boxId", boxId);
        if (found.size() == 0) {
            throw new Refused(1, "宝箱不存在");
        }
        JsonObject box = found.get(0).getAsJsonObject();
        if (!box.has("openedBy")) {
            box.add("openedBy", new JsonArray());
        }
        JsonArray openedBy = box.getAsJsonArray("openedBy");
        if (me != null && openedBy.contains(me.get("uid"))) {
            throw new Refused(1, "你已经抢过这个宝箱了");
        }
        if (box.get("stock").getAsInt() <= 0) {
            throw new Refused(1, "宝箱已经被抢光了");
        }
        box.addProperty("stock", box.get("stock").getAsInt() - 1);
        if (me != null) {
            openedBy.add(me.get("uid"));
            // the prize is a new item of the opener's package
            JsonObject item = new JsonObject();
            item.add("uid", me.get("uid"));
            item.addProperty("pkgItemsetId", "p" + (list("packages").size() + 1));
            item.add("pid", box.get("pid"));
            item.add("num", box.get("num"));
            data.getAsJsonArray("packages").add(item);
        }
        String prize = string(roomGift(string(box, "pid")), "name") + " x" + string(box, "num");
        return new JsonPrimitive("抢到 <font color='#ff0071'>" + prize + "</font>，已放入背包");
    }

    // the "dailyGift" of the user's medal of the anchor mid, with the medal's picture
    private JsonObject fansGift(JsonObject me, String mid) {
        for (JsonElement medal : select("fansMedals", "uid", string(me, "uid"))) {
            JsonObject item = medal.getAsJsonObject();
            if (item.has("dailyGift") && item.get("mid").getAsString().equals(mid)) {
                JsonObject gift = item.getAsJsonObject("dailyGift").deepCopy();
                gift.add("medalPic", item.get("medalPic"));
                return gift;
            }
        }
        throw new Refused(1, "今天没有粉丝礼物");
    }

    // an errno other than 0 that a path answers with
    static class Refused extends RuntimeException {
        final int errno;

        Refused(int errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    static JsonObject signedIn(JsonObject me) {
        if (me == null) {
            throw new Refused(-100, "请先登录");
        }
        return me;
    }

    // the room of the anchor card rid, its sockets on this server
    private JsonObject roomInfo(String rid, JsonObject me) {
        JsonObject card = anchorCard(rid);
        JsonArray anchors = select("users", "rid", rid);
        if (card == null || anchors.size() == 0) {
            throw new Refused(200, "房间不存在");
        }
        JsonObject anchor = anchors.get(0).getAsJsonObject();
        JsonObject room = roomTemplate().deepCopy();
        room.addProperty("id", rid);
        JsonObject moderator = new JsonObject();
        moderator.add("id", anchor.get("uid"));
        moderator.add("trueName", anchor.get("nickname"));
        moderator.add("headPic", anchor.get("headPic"));
        moderator.addProperty("earnCoin", anchor.has("earnCoin") ? anchor.get("earnCoin").getAsLong() : 0);
        room.add("moderator", moderator);
        room.add("onlineNum", card.get("onlineNum"));
        room.add("videoPlayUrl", card.get("videoPlayUrl"));
        room.add("isPk", card.get("isPk"));
        room.add("activityLists", list("roomActivities"));
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        room.addProperty("msgIp", host);
        room.addProperty("msgPort", chatSockets.getPort());
        room.addProperty("flowerIp", host);
        room.addProperty("flowerPort", likeSockets.getPort());
        String uid = me == null ? null : me.get("uid").getAsString();
        room.addProperty("userType", anchor == me ? 2 : isAdmin(uid) ? 3 : 1);
        room.addProperty("isGuard", guard(rid, uid) != null);
        return room;
    }

    // the user uid's guard entry of the anchor of room rid, null for none
    JsonObject guard(String rid, String uid) {
        for (JsonElement anchor : select("users", "rid", rid)) {
            for (JsonElement item : select("guards", "mid", string(anchor.getAsJsonObject(), "uid"))) {
                if (string(item.getAsJsonObject(), "uid").equals(uid)) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // the anchor of room rid earns cost coins
    void earn(String rid, long cost) {
        for (JsonElement anchor : select("users", "rid", rid)) {
            JsonObject user = anchor.getAsJsonObject();
            user.addProperty("earnCoin", (user.has("earnCoin") ? user.get("earnCoin").getAsLong() : 0) + cost);
        }
    }

    // the anchor's place among the rooms by audience, "-1" past the hot list
    private JsonObject hotRank(String mid) {
        JsonObject anchor = user(mid);
        JsonObject card = anchor == null ? null : anchorCard(string(anchor, "rid"));
        if (card == null) {
            throw new Refused(200, "房间不存在");
        }
        int rank = 1;
        for (JsonElement other : list("anchors")) {
            rank += other.getAsJsonObject().get("onlineNum").getAsInt() > card.get("onlineNum").getAsInt() ? 1 : 0;
        }
        JsonObject hot = new JsonObject();
        hot.addProperty("rank", rank <= roomTemplate().get("hotRankSize").getAsInt() ? String.valueOf(rank) : "-1");
        return hot;
    }

    // the user's medals, the one worn, and whether one is of the anchor mid
    private JsonObject fansMedals(JsonObject me, String mid) {
        JsonObject medals = new JsonObject();
        JsonArray list = select("fansMedals", "uid", string(me, "uid"));
        medals.add("list", list);
        medals.addProperty("modHasMedal", false);
        for (JsonElement medal : list) {
            if (medal.getAsJsonObject().get("wear").getAsBoolean()) {
                medals.add("currentMedal", medal.getAsJsonObject().get("medalPic"));
            }
            if (medal.getAsJsonObject().get("mid").getAsString().equals(mid)) {
                medals.addProperty("modHasMedal", true);
            }
        }
        medals.add("unUseMedal", roomTemplate().get("unUseMedal"));
        return medals;
    }

    // a gift in room rid makes the user a fan of its anchor: the new medal's name, null when already a fan
    String becomeFan(String uid, String rid) {
        JsonArray anchors = select("users", "rid", rid);
        if (anchors.size() == 0) {
            return null;
        }
        JsonObject anchor = anchors.get(0).getAsJsonObject();
        for (JsonElement medal : select("fansMedals", "uid", uid)) {
            if (medal.getAsJsonObject().get("mid").equals(anchor.get("uid"))) {
                return null;
            }
        }
        JsonObject medal = new JsonObject();
        medal.addProperty("uid", uid);
        medal.add("mid", anchor.get("uid"));
        medal.addProperty("medalId", "m" + (list("fansMedals").size() + 1));
        medal.add("medalName", anchor.get("nickname"));
        medal.addProperty("level", 1);
        medal.addProperty("medalPic", "medal_" + anchor.get("uid").getAsString() + ".png");
        medal.addProperty("wear", false);
        data.getAsJsonArray("fansMedals").add(medal);
        return anchor.get("nickname").getAsString();
    }

    // puts on (or takes off) the user's medal medalId, or else the one of the anchor mid
    private JsonElement wearMedal(JsonObject me, String medalId, String mid, boolean wear) {
        JsonObject chosen = null;
        JsonArray list = select("fansMedals", "uid", string(me, "uid"));
        for (JsonElement medal : list) {
            JsonObject item = medal.getAsJsonObject();
            if (chosen == null && (item.get("medalId").getAsString().equals(medalId) || item.get("mid").getAsString().equals(mid))) {
                chosen = item;
            }
        }
        if (chosen == null) {
            throw new Refused(1, "没有该勋章");
        }
        for (JsonElement medal : list) {
            medal.getAsJsonObject().addProperty("wear", wear && medal == chosen);
        }
        msg = wear ? "佩戴成功" : "已取消佩戴";
        return chosen;
    }

    // a payment order for amount (yuan), not paid: paying is the payment SDK's part
    private JsonObject order(String path, JsonObject me, String amount) {
        if (amount == null || !amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
            throw new Refused(1, "金额错误");
        }
        String orderNo = System.currentTimeMillis() + "" + (++orders);
        JsonObject order = new JsonObject();
        if (ApiPaths.ALIPAY_APP_PATH.equals(path) || ApiPaths.ALIPAY_APP_SOCIAL_PATH.equals(path)) {
            order.addProperty("str", "out_trade_no=" + orderNo + "&total_amount=" + amount + "&uid=" + string(me, "uid"));
        } else if (ApiPaths.QQ_WALLET_PAY_PATH.equals(path)) {
            order.addProperty("tokenId", "qq" + orderNo);
            order.addProperty("nonce", Integer.toHexString(orderNo.hashCode()));
            order.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            order.addProperty("bargainorId", "stub");
            order.addProperty("sigType", "HMAC-SHA1");
            order.addProperty("sig", Integer.toHexString((orderNo + amount).hashCode()));
        } else {
            order.add("appId", roomTemplate().get("wxAppId"));
            order.addProperty("partnerId", "stub");
            order.addProperty("prepayId", "wx" + orderNo);
            order.addProperty("noncestr", Integer.toHexString(orderNo.hashCode()));
            order.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            order.addProperty("package", "Sign=WXPay");
            order.addProperty("sign", Integer.toHexString((orderNo + amount).hashCode()));
        }
        return order;
    }

    JsonObject roomTemplate() {
        return data.getAsJsonObject("room");
    }

    // the room's gift id, null for none
    JsonObject roomGift(String id) {
        for (JsonElement gift : roomTemplate().getAsJsonArray("gifts")) {
            if (gift.getAsJsonObject().get("id").getAsString().equals(id)) {
                return gift.getAsJsonObject();
            }
        }
        return null;
    }

    // takes num items of the package item pkgItemsetId of user uid; false when it has fewer
    boolean usePackage(String uid, String pkgItemsetId, int num) {
        for (JsonElement element : select("packages", "pkgItemsetId", pkgItemsetId)) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("uid").getAsString().equals(uid) && item.get("num").getAsInt() >= num) {
                item.addProperty("num", item.get("num").getAsInt() - num);
                return true;
            }
        }
        return false;
    }

    boolean isAdmin(String uid) {
        return uid != null && roomTemplate().getAsJsonArray("adminUids").contains(new JsonPrimitive(uid));
    }

    // the user uid in the data, null for none
    JsonObject user(String uid) {
        JsonArray users = select("users", "uid", uid);
        return users.size() == 0 ? null : users.get(0).getAsJsonObject();
    }

    // the home card of the room rid, null for none
    JsonObject anchorCard(String rid) {
        JsonArray cards = select("anchors", "rid", rid);
        return cards.size() == 0 ? null : cards.get(0).getAsJsonObject();
    }

    static String string(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : null;
    }

    // the items of the list whose field name is value
    private JsonArray select(String list, String name, String value) {
        JsonArray selected = new JsonArray();
        for (JsonElement item : list(list)) {
            if (value != null && value.equals(string(item.getAsJsonObject(), name))) {
                selected.add(item);
            }
        }
        return selected;
    }

    private JsonArray list(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    // page n of the list, pages of data's pageSize; empty past the end
    private JsonArray page(JsonArray all, int n) {
        int size = data.get("pageSize").getAsInt();
        JsonArray page = new JsonArray();
        for (int i = n * size; i >= 0 && i < all.size() && i < (n + 1) * size; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static int number(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static JsonObject envelope(int errno, String msg, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errno", errno);
        envelope.addProperty("msg", msg);
        envelope.add("data", data);
        return envelope;
    }

    // a copy of the data with its "/..." paths made full URLs of this server
    JsonElement absolute(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(absolute(item));
            }
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(url + element.getAsString());
        }
        return element;
    }

    private static String cookie(HttpExchange exchange, String name) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
            if (cookie.startsWith(name + "=")) {
                return cookie.substring(name.length() + 1);
            }
        }
        return null;
    }

    // the query and form parameters of a request
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[]{query, form}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    // a plain picture in a colour taken from its path
    private static byte[] picture(String path) throws IOException {
        int[] pixels = new int[120 * 120];
        Arrays.fill(pixels, path.hashCode() & 0x7f7f7f | 0x808080);
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 120, 120, pixels, 0, 120);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
