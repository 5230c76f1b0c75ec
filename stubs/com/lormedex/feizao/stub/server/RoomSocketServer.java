package com.lormedex.feizao.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Stands in for the service's room sockets, part of the server stand-in: a websocket server on
 * loopback that a client joins at ws://host:port/?uid=..&rid=.. (uid "-1" is a guest). The chat
 * socket sends the joiner onInitRoom and the others already there as onBatchLogin, the room
 * onLogin (with the joiner's guard of the anchor and mount) and onRefreshOnlineNum, and a leaver's
 * onLogout; it relays what a client sends
 * ({"cmd", "data"}) to the room as the matching type: sendMsg → onSendMsg, sendBarrage →
 * onNewBulletBarrage, sendGift → onSendGift (the same gift again counts on as a combo; an effect,
 * combo flag, bonus button and the sender's bonus times as the gift has them; the anchor earns
 * its cost) with onAccountChange to the sender, and onBeFans with the anchor's medal
 * when it is the sender's first gift to that anchor, userAttention →
 * onUserAttention, ti/ban/unBan → onTi/onBan/onUnBan (from the anchor or an admin only; a kicked
 * user is told with onTiModerator, its sockets in the room are closed and for the room's tiTime
 * a reconnect gets onConnectStatus);
 * broadCast → onBroadCast (the cards left) to the sender and a broadcast danmu to every room;
 * refresh sends onInitRoom again. What costs coins is paid from the sender's "coin" in the data;
 * too few give errno 101 for that type, to the sender alone. The like socket relays a like
 * (sendFlower) to the others as onSendFlower and to all as onUserSendFlower with the sender's
 * count.
 */
public class RoomSocketServer extends WebSocketServer {

    private final StubServer stub;
    private final boolean likes;
    private final CountDownLatch started = new CountDownLatch(1);
    // "rid/uid" of a banned user -> when the ban ends, in seconds
    private final Map<String, Long> bans = new HashMap<>();
    // "rid/uid" of a kicked user -> when it may come back, in seconds
    private final Map<String, Long> kicks = new HashMap<>();

    // who a connection is: its user (null for a guest) in its room
    private static class Member {
        String uid;
        String rid;
        JsonObject user;
        int likes;
        // the gift sent last and how often in a row, with the total number given
        String comboGift;
        int comboNum;
        int comboGiftNum;
    }

    RoomSocketServer(StubServer stub, boolean likes) throws InterruptedException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.stub = stub;
        this.likes = likes;
        setReuseAddr(true);
        start();
        started.await();
    }

    /**
     * Closes every connection with code, as a server going away does.
     */
    public void closeAll(int code, String reason) {
        for (WebSocket connection : getConnections()) {
            connection.close(code, reason);
        }
    }

    /**
     * Sends room rid an event of the service's own (cmd with data, a JSON object or list): a
     * notice, a level-up, an admin set, a box, an unpublish. A test's call makes it happen.
     */
    public void event(String rid, String cmd, String data) {
        synchronized (stub) {
            toRoom(rid, frame(cmd, "0", "", new JsonParser().parse(data)));
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    // the member is known before the client hears that it is in, so no relay misses it
    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket connection, Draft draft,
                                                                       ClientHandshake request) throws InvalidDataException {
        Member member = new Member();
        for (String pair : URI.create(request.getResourceDescriptor()).getQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            if ("uid".equals(keyValue[0])) {
                member.uid = keyValue[1];
            } else if ("rid".equals(keyValue[0])) {
                member.rid = keyValue[1];
            }
        }
        synchronized (stub) {
            member.user = stub.user(member.uid);
        }
        connection.setAttachment(member);
        return super.onWebsocketHandshakeReceivedAsServer(connection, draft, request);
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        Member member = connection.getAttachment();
        synchronized (stub) {
            // a kicked user is kept out of the room till its kick ends: the app stops its sockets
            Long back = stub.chatSockets.kicks.get(member.rid + "/" + member.uid);
            if (back != null && back > System.currentTimeMillis() / 1000) {
                connection.setAttachment(null);
                long minutes = (back - System.currentTimeMillis() / 1000 + 59) / 60;
                send(connection, frame("onConnectStatus", likes ? "100" : "0", "你已被踢出该直播间，" + minutes + "分钟后才能再进入", null));
                return;
            }
            if (likes) {
                return;
            }
            send(connection, frame("onInitRoom", "0", "", initRoom(member)));
            for (WebSocket other : room(member.rid)) {
                Member present = other.getAttachment();
                if (other != connection && present.user != null) {
                    send(connection, frame("onBatchLogin", "0", "", initRoom(present)));
                }
            }
            if (member.user != null) {
                // a guard of the room's anchor and a user with a mount enter with them
                JsonObject login = userInfo(member, false);
                JsonObject guard = stub.guard(member.rid, member.uid);
                if (guard != null) {
                    login.addProperty("isGuard", true);
                    login.add("guardType", guard.get("type"));
                    login.add("guardTimeType", guard.get("timeType"));
                }
                if (member.user.has("mount")) {
                    for (Map.Entry<String, JsonElement> field : stub.absolute(member.user.get("mount")).getAsJsonObject().entrySet()) {
                        login.add(field.getKey(), field.getValue());
                    }
                }
                toRoom(member.rid, frame("onLogin", "0", "", login));
            }
            onlineNum(member.rid);
        }
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        Member member = connection.getAttachment();
        if (likes || member == null) {
            return;
        }
        synchronized (stub) {
            if (member.user != null) {
                toRoom(member.rid, frame("onLogout", "0", "", initRoom(member)));
            }
            onlineNum(member.rid);
        }
    }

    @Override
    public void onMessage(WebSocket connection, String text) {
        Member member = connection.getAttachment();
        JsonObject request = new JsonParser().parse(text).getAsJsonObject();
        String cmd = request.get("cmd").getAsString();
        JsonObject data = request.has("data") ? request.getAsJsonObject("data") : new JsonObject();
        synchronized (stub) {
            if ("heartbeat".equals(cmd) || member == null) {
                return;
            }
            if ("refresh".equals(cmd)) {
                send(connection, frame("onInitRoom", "0", "", initRoom(member)));
                return;
            }
            String type = "sendBarrage".equals(cmd) ? "onSendBarrage" : "on" + Character.toUpperCase(cmd.charAt(0)) + cmd.substring(1);
            if (member.user == null) {
                send(connection, frame(type, "-100", "请先登录", null));
            } else if (likes) {
                like(connection, member);
            } else if (("sendMsg".equals(cmd) || "sendBarrage".equals(cmd)) && banned(member)) {
                send(connection, frame(type, "102", "你已被禁言", null));
            } else if ("ti".equals(cmd) || "ban".equals(cmd) || "unBan".equals(cmd)) {
                manage(connection, member, cmd, type, data.get("uid").getAsString());
            } else {
                relay(connection, member, cmd, type, data);
            }
        }
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        e.printStackTrace();
    }

    // chat, danmu, broadcast, gift and follow
    private void relay(WebSocket connection, Member member, String cmd, String type, JsonObject data) {
        JsonObject room = stub.roomTemplate();
        JsonObject out = userInfo(member, true);
        String msgId = member.uid + "_" + System.currentTimeMillis();
        switch (cmd) {
            case "sendMsg": {
                // an empty line is no chat: nobody hears it
                if (data.get("msg").getAsString().isEmpty()) {
                    return;
                }
                out.add("msg", data.get("msg"));
                out.add("toUid", data.get("toUid"));
                out.addProperty("msgId", msgId);
                String toUid = data.get("toUid").getAsString();
                if ("0".equals(toUid)) {
                    toRoom(member.rid, frame(type, "0", "", out));
                } else {
                    for (WebSocket other : room(member.rid)) {
                        Member receiver = other.getAttachment();
                        if (other == connection || toUid.equals(receiver.uid)) {
                            send(other, frame(type, "0", "", out));
                        }
                    }
                }
                return;
            }
            case "sendBarrage": {
                int price = room.get("barragePrice").getAsInt();
                if (!pay(connection, member, type, price)) {
                    return;
                }
                out = userInfo(member, false);
                out.addProperty("btype", 1);
                out.add("content", data.get("msg"));
                out.addProperty("cost", String.valueOf(price));
                toRoom(member.rid, frame("onNewBulletBarrage", "0", "", out));
                return;
            }
            case "broadCast": {
                // a card pays first, else coins; the sender hears the cards left, every room sees it
                int cards = member.user.has("cardNum") ? member.user.get("cardNum").getAsInt() : 0;
                if (cards > 0) {
                    member.user.addProperty("cardNum", --cards);
                } else if (!pay(connection, member, type, room.get("broadcastPrice").getAsInt())) {
                    return;
                }
                JsonObject left = new JsonObject();
                left.addProperty("cardNum", cards);
                send(connection, frame(type, "0", "", left));
                out = userInfo(member, false);
                out.addProperty("btype", 8);
                out.add("content", data.get("msg"));
                for (WebSocket other : getConnections()) {
                    send(other, frame("onNewBulletBarrage", "0", "", out));
                }
                return;
            }
            case "sendGift": {
                JsonObject gift = null;
                for (JsonElement item : room.getAsJsonArray("gifts")) {
                    if (item.getAsJsonObject().get("id").getAsString().equals(data.get("pid").getAsString())) {
                        gift = item.getAsJsonObject();
                    }
                }
                int num = data.get("num").getAsInt();
                if (gift == null || num <= 0) {
                    send(connection, frame(type, "1", "礼物不存在", null));
                    return;
                }
                int cost = gift.get("price").getAsInt() * num;
                // a package gift is paid with the user's package items, others with coins
                String pkgItemsetId = data.has("pkgItemsetId") ? data.get("pkgItemsetId").getAsString() : "";
                if (!pkgItemsetId.isEmpty() && !stub.usePackage(member.uid, pkgItemsetId, num)) {
                    send(connection, frame(type, "1", "礼物数量不足", null));
                    return;
                }
                if (pkgItemsetId.isEmpty() && !pay(connection, member, type, cost)) {
                    return;
                }
                out.add("pId", gift.get("id"));
                out.add("pName", gift.get("name"));
                out.add("giftPic", stub.absolute(gift.get("img")));
                out.addProperty("num", num);
                out.addProperty("cost", String.valueOf(cost));
                out.add("leftCoin", member.user.get("coin"));
                out.addProperty("pkgItemsetId", pkgItemsetId);
                // the same gift again counts on as a combo
                if (!gift.get("id").getAsString().equals(member.comboGift)) {
                    member.comboGift = gift.get("id").getAsString();
                    member.comboNum = 0;
                    member.comboGiftNum = 0;
                }
                member.comboNum++;
                member.comboGiftNum += num;
                out.addProperty("combo", gift.has("combo") && gift.get("combo").getAsBoolean());
                out.addProperty("comboNum", member.comboNum);
                out.addProperty("comboGiftNum", String.valueOf(member.comboGiftNum));
                // a gift with an effect plays it once; with a bonus button the sender may send it again in the bonus countdown
                if (gift.has("imgEffect")) {
                    out.add("androidSvgaEffect", stub.absolute(gift.get("imgEffect")));
                    out.addProperty("animationTimes", 1);
                }
                out.addProperty("bonusButtonEnabled", gift.has("bonusButton") && gift.get("bonusButton").getAsBoolean() ? "1" : "0");
                out.addProperty("msgId", msgId);
                // the sender alone hears the bonus times the gift wins
                JsonObject own = out.deepCopy();
                if (gift.has("bonusTimes")) {
                    JsonObject bonus = new JsonObject();
                    bonus.add("bonus_times", gift.get("bonusTimes"));
                    own.add("giftBonus", bonus);
                }
                for (WebSocket other : room(member.rid)) {
                    send(other, frame(type, "0", "", other == connection ? own : out));
                }
                stub.earn(member.rid, cost);
                JsonObject account = new JsonObject();
                account.addProperty("uid", member.uid);
                account.add("coin", member.user.get("coin"));
                send(connection, frame("onAccountChange", "0", "", account));
                stub.pk.onGift(member.rid, gift.get("id").getAsString(), cost, member.user);
                String medal = stub.becomeFan(member.uid, member.rid);
                if (medal != null) {
                    JsonObject fans = new JsonObject();
                    fans.addProperty("medal", medal);
                    send(connection, frame("onBeFans", "0", "", fans));
                }
                return;
            }
            case "userAttention": {
                out = userInfo(member, false);
                toRoom(member.rid, frame(type, "0", "", out));
                return;
            }
            default:
                send(connection, frame(type, "1", "未知命令", null));
        }
    }

    // pays price from the member's coins; errno 101 for type when too few
    private boolean pay(WebSocket connection, Member member, String type, int price) {
        int coin = member.user.get("coin").getAsInt();
        if (coin < price) {
            send(connection, frame(type, "101", "余额不足", null));
            return false;
        }
        member.user.addProperty("coin", String.valueOf(coin - price));
        return true;
    }

    // kick, ban and unban: from the room's anchor or an admin only
    private void manage(WebSocket connection, Member member, String cmd, String type, String uid) {
        if (!member.rid.equals(stub.string(member.user, "rid")) && !stub.isAdmin(member.uid)) {
            send(connection, frame(type, "102", "没有权限", null));
            return;
        }
        JsonObject target = stub.user(uid);
        JsonObject out = new JsonObject();
        out.addProperty("operatorUid", member.uid);
        out.add("operatorNickName", member.user.get("nickname"));
        String prefix = "ti".equals(cmd) ? "ti" : "ban".equals(cmd) ? "ban" : "unBan";
        out.addProperty(prefix + "Uid", uid);
        out.add(prefix + "NickName", target == null ? null : target.get("nickname"));
        if ("ban".equals(cmd)) {
            long expires = System.currentTimeMillis() / 1000 + stub.roomTemplate().get("banTime").getAsLong();
            bans.put(member.rid + "/" + uid, expires);
            out.addProperty("expires", String.valueOf(expires));
        } else if ("unBan".equals(cmd)) {
            bans.remove(member.rid + "/" + uid);
        }
        toRoom(member.rid, frame(type, "0", "", out));
        if ("ti".equals(cmd)) {
            // the kicked user is told, its sockets in the room closed, and kept out for the room's tiTime
            kicks.put(member.rid + "/" + uid, System.currentTimeMillis() / 1000 + stub.roomTemplate().get("tiTime").getAsLong());
            JsonObject told = new JsonObject();
            told.addProperty("msg", "你已被" + member.user.get("nickname").getAsString() + "踢出直播间");
            for (RoomSocketServer sockets : new RoomSocketServer[]{this, stub.likeSockets}) {
                for (WebSocket other : sockets.room(member.rid)) {
                    if (uid.equals(((Member) other.getAttachment()).uid)) {
                        if (sockets == this) {
                            send(other, frame("onTiModerator", "0", "", told));
                        }
                        other.close(1000, "kicked");
                    }
                }
            }
        }
    }

    private boolean banned(Member member) {
        return banned(member.rid, member.uid);
    }

    // whether user uid may not chat in room rid now (under the stub lock, as the HTTP answers)
    boolean banned(String rid, String uid) {
        Long expires = bans.get(rid + "/" + uid);
        return expires != null && expires > System.currentTimeMillis() / 1000;
    }

    private void like(WebSocket connection, Member member) {
        member.likes++;
        JsonObject out = userInfo(member, false);
        out.addProperty("num", String.valueOf(member.likes));
        for (WebSocket other : room(member.rid)) {
            if (other != connection) {
                send(other, frame("onSendFlower", "0", "", new JsonObject()));
            }
            send(other, frame("onUserSendFlower", "0", "", out));
        }
    }

    // the online count: the room's audience from the data plus the users connected now
    private void onlineNum(String rid) {
        int num = 0;
        for (WebSocket connection : room(rid)) {
            num += ((Member) connection.getAttachment()).user != null ? 1 : 0;
        }
        JsonObject card = stub.anchorCard(rid);
        JsonObject out = new JsonObject();
        out.addProperty("num", num + (card == null ? 0 : card.get("onlineNum").getAsInt()));
        toRoom(rid, frame("onRefreshOnlineNum", "0", "", out));
    }

    private JsonObject initRoom(Member member) {
        JsonObject out = userInfo(member, false);
        out.addProperty("ban", String.valueOf(banned(member)));
        out.addProperty("cid", member.rid);
        return out;
    }

    // the member's public profile; with from, under the names of a chat or gift message
    private JsonObject userInfo(Member member, boolean from) {
        JsonObject out = new JsonObject();
        out.addProperty(from ? "fromUid" : "uid", member.uid);
        if (member.user != null) {
            out.add(from ? "fromNickName" : "nickname", member.user.get("nickname"));
            out.add(from ? "fromHeadPic" : "headPic", stub.absolute(member.user.get("headPic")));
            out.add(from ? "fromLevel" : "level", member.user.get("level"));
            out.addProperty("type", member.rid.equals(stub.string(member.user, "rid")) ? 2 : stub.isAdmin(member.uid) ? 3 : 1);
        }
        return out;
    }

    private List<WebSocket> room(String rid) {
        List<WebSocket> room = new ArrayList<>();
        for (WebSocket connection : getConnections()) {
            Member member = connection.getAttachment();
            if (member != null && rid.equals(member.rid)) {
                room.add(connection);
            }
        }
        return room;
    }

    void toRoom(String rid, String frame) {
        for (WebSocket connection : room(rid)) {
            send(connection, frame);
        }
    }

    // to the sockets of room rid's own anchor alone
    void toAnchor(String rid, String frame) {
        for (WebSocket connection : room(rid)) {
            JsonObject user = ((Member) connection.getAttachment()).user;
            if (user != null && rid.equals(stub.string(user, "rid"))) {
                send(connection, frame);
            }
        }
    }

    private static void send(WebSocket connection, String frame) {
        if (connection.isOpen()) {
            connection.send(frame);
        }
    }

    static String frame(String cmd, String errno, String msg, JsonElement data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", cmd);
        frame.addProperty("errno", errno);
        frame.addProperty("msg", msg);
        frame.add("data", data);
        return frame.toString();
    }
}
