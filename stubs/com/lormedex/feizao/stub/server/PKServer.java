package com.lormedex.feizao.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import cn.lormedex.feizao.api.ApiPaths;

/**
 * The PK part of the server stand-in: PK battles between two anchors' rooms, played out on the
 * room sockets. data.json's "pk" holds the timings in seconds (countDownTime, pkDealTime, pkTime,
 * punishTime), the texts, the gift that clears an intruder ("clearGift") and the PKs going on at
 * start ("pks": rid, otherRid, seconds since the start, both scores).
 * An invite (by "mid", or by the "pkId" of a PK, also a finished one: its other anchor) sends
 * onInvitePk to the invited room's anchor alone, who alone may answer; it ends with onRefusePK,
 * or onPKClose (to that anchor) and onPKFail after pkDealTime. Once accepted both rooms get
 * onPKStart and onPKPublish; gifts in the PK time add their cost to their room's score
 * (onPKGift), then come onPKResult and, after the punishment, onPKEnd. An invite to a room in a
 * PK makes the inviter an intruder (onNewIntruder); the clearing gift clears the oldest one
 * (onNewBulletBarrage btype 11). Random matching pairs two anchors that switched it on
 * (onInvitePkRandom to each), and starts once both accept; a refusal, or no answer in pkDealTime,
 * is told to the other anchor (onRefusePKRandom), who waits for the next match again.
 */
class PKServer {

    private final StubServer stub;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "stub-pk");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, PK> pks = new HashMap<>();
    // PKs played to their end, by id: an invite with the id asks the same opponent again
    private final Map<String, PK> ended = new HashMap<>();
    private int ids;
    // an anchor waiting for a random match
    private JsonObject waiting;

    // one PK: its two rooms' anchors, side 0 the inviter
    private class PK {
        final String id = "pk" + (++ids);
        final JsonObject[] anchors = new JsonObject[2];
        final long[] scores = new long[2];
        final boolean[] accepted = new boolean[2];
        final JsonArray intruders = new JsonArray();
        final JsonObject config = config().deepCopy();
        boolean random;
        long start; // when accepted, 0 before
        String winner;
        ScheduledFuture<?> next;

        int side(String rid) {
            return rid.equals(StubServer.string(anchors[0], "rid")) ? 0 : rid.equals(StubServer.string(anchors[1], "rid")) ? 1 : -1;
        }

        // seconds since the start
        long elapsed() {
            return (System.currentTimeMillis() - start) / 1000;
        }

        int time(String name) {
            return config.get(name).getAsInt();
        }
    }

    PKServer(StubServer stub) {
        this.stub = stub;
        for (JsonElement item : config().has("pks") ? config().getAsJsonArray("pks") : new JsonArray()) {
            JsonObject going = item.getAsJsonObject();
            PK pk = new PK();
            pk.anchors[0] = anchor(StubServer.string(going, "rid"));
            pk.anchors[1] = anchor(StubServer.string(going, "otherRid"));
            pk.scores[0] = going.get("score").getAsLong();
            pk.scores[1] = going.get("otherScore").getAsLong();
            pk.start = System.currentTimeMillis() - going.get("elapsed").getAsLong() * 1000;
            pks.put(pk.id, pk);
            schedule(pk);
        }
    }

    void stop() {
        timer.shutdownNow();
    }

    // the data a PK path answers with, or null for another path
    JsonElement answer(String path, Map<String, String> params, JsonObject me) {
        if (ApiPaths.PK_STATUS_PATH.equals(path)) {
            return status(params.get("rid"));
        }
        if (ApiPaths.PK_INTRUDERS_PATH.equals(path)) {
            PK pk = running(params.get("rid"));
            JsonObject result = new JsonObject();
            result.add("intruders", pk == null ? new JsonArray() : pk.intruders);
            return result;
        }
        if (ApiPaths.PK_INVITE_PATH.equals(path)) {
            PK again = pks.getOrDefault(params.get("pkId"), ended.get(params.get("pkId")));
            // the signed-in anchor invites, or else the anchor of room rid
            JsonObject from = me != null && me.has("rid") ? me : anchor(params.get("rid"));
            JsonObject to = stub.user(params.get("mid"));
            if (again != null) {
                // the other anchor of that PK, none for an anchor not in it
                int side = again.side(StubServer.string(from, "rid"));
                to = side < 0 ? null : again.anchors[1 - side];
            }
            return invite(from, to);
        }
        if (ApiPaths.PK_DEAL_INVITE_PATH.equals(path)) {
            PK pk = invited(params.get("pkId"));
            answerer(pk, me);
            if ("1".equals(params.get("type"))) {
                begin(pk);
            } else {
                JsonObject refuse = new JsonObject();
                refuse.add("nickname", pk.anchors[1].get("nickname"));
                refuse.addProperty("msg", pk.anchors[1].get("nickname").getAsString() + "拒绝了你的PK邀请");
                toSide(pk, 0, "onRefusePK", refuse);
                remove(pk);
            }
            return new JsonObject();
        }
        if (ApiPaths.PK_ACCEPT_RANDOM_PATH.equals(path) || ApiPaths.PK_REFUSE_RANDOM_PATH.equals(path)) {
            PK pk = invited(params.get("pkId"));
            int side = answerer(pk, me);
            if (ApiPaths.PK_REFUSE_RANDOM_PATH.equals(path)) {
                JsonObject refuse = new JsonObject();
                refuse.addProperty("msg", "对方拒绝了随机PK");
                toAnchor(pk, 1 - side, "onRefusePKRandom", refuse);
                remove(pk);
                randomMatch(pk.anchors[1 - side], true);
            } else if (pk.accepted[1 - side]) {
                begin(pk);
            } else {
                pk.accepted[side] = true;
            }
            return new JsonObject();
        }
        if (ApiPaths.PK_END_PATH.equals(path)) {
            end(pks.get(params.get("pkId")), me);
            return new JsonObject();
        }
        if (ApiPaths.PK_USE_CARD_PATH.equals(path)) {
            int cards = StubServer.signedIn(me).has("cardNum") ? me.get("cardNum").getAsInt() : 0;
            if (running(StubServer.string(me, "rid")) == null || cards <= 0) {
                throw new StubServer.Refused(1, "没有可用的PK卡");
            }
            me.addProperty("cardNum", cards - 1);
            stub.msg = "PK已广播";
            return new JsonObject();
        }
        if (ApiPaths.PK_RANDOM_SWITCH_PATH.equals(path)) {
            randomMatch(StubServer.signedIn(me), "1".equals(params.get("type")));
            return new JsonObject();
        }
        return null;
    }

    /**
     * A gift of cost coins sent in room rid by the user sender: it scores in the PK time, and the
     * clearing gift clears the oldest intruder.
     */
    void onGift(String rid, String giftId, long cost, JsonObject sender) {
        PK pk = running(rid);
        if (pk == null) {
            return;
        }
        long elapsed = pk.elapsed();
        if (elapsed >= pk.time("countDownTime") && pk.winner == null) {
            pk.scores[pk.side(rid)] += cost;
            for (int side = 0; side < 2; side++) {
                JsonObject gift = new JsonObject();
                gift.addProperty("myScore", pk.scores[side]);
                gift.addProperty("otherScore", pk.scores[1 - side]);
                toSide(pk, side, "onPKGift", gift);
            }
        }
        if (giftId.equals(StubServer.string(pk.config, "clearGift")) && pk.intruders.size() > 0) {
            JsonObject intruder = pk.intruders.remove(0).getAsJsonObject();
            JsonObject clear = new JsonObject();
            clear.add("uid", sender.get("uid"));
            clear.add("nickname", sender.get("nickname"));
            clear.add("headPic", stub.absolute(sender.get("headPic")));
            clear.addProperty("btype", 11);
            clear.addProperty("clearType", 2);
            clear.add("intruderId", intruder.get("id"));
            clear.addProperty("content", sender.get("nickname").getAsString() + "清除了入侵者" + intruder.get("nickname").getAsString());
            toBoth(pk, "onNewBulletBarrage", clear);
        }
    }

    private JsonObject config() {
        return stub.data.getAsJsonObject("pk");
    }

    // the anchor of room rid
    private JsonObject anchor(String rid) {
        for (JsonElement user : stub.data.getAsJsonArray("users")) {
            if (rid != null && rid.equals(StubServer.string(user.getAsJsonObject(), "rid"))) {
                return user.getAsJsonObject();
            }
        }
        throw new StubServer.Refused(200, "房间不存在");
    }

    // the accepted PK room rid is in, null for none
    private PK running(String rid) {
        for (PK pk : pks.values()) {
            if (pk.start != 0 && rid != null && pk.side(rid) >= 0) {
                return pk;
            }
        }
        return null;
    }

    private PK invited(String pkId) {
        PK pk = pks.get(pkId);
        if (pk == null || pk.start != 0) {
            throw new StubServer.Refused(1, "PK邀请已失效");
        }
        return pk;
    }

    // the side of the anchor me, who may answer the invite pk: its invited anchor, or either of a random one
    private int answerer(PK pk, JsonObject me) {
        int side = me == null || !me.has("rid") ? -1 : pk.side(StubServer.string(me, "rid"));
        if (side < 0 || side == 0 && !pk.random) {
            throw new StubServer.Refused(1, "只有受邀的主播才能回应PK邀请");
        }
        return side;
    }

    private JsonObject invite(JsonObject from, JsonObject to) {
        if (to == null || StubServer.string(to, "rid") == null || to == from) {
            throw new StubServer.Refused(1, "不能邀请该主播");
        }
        if (running(StubServer.string(from, "rid")) != null) {
            throw new StubServer.Refused(1, "你正在PK中");
        }
        PK busy = running(StubServer.string(to, "rid"));
        if (busy != null) {
            // the inviter breaks into the PK going on
            JsonObject intruder = new JsonObject();
            intruder.addProperty("id", "in" + (++ids));
            intruder.add("nickname", from.get("nickname"));
            intruder.add("headPic", stub.absolute(from.get("headPic")));
            intruder.add("rid", from.get("rid"));
            intruder.add("mid", from.get("uid"));
            busy.intruders.add(intruder);
            toBoth(busy, "onNewIntruder", intruder);
            stub.msg = "对方正在PK，你闯入了这场PK";
            return new JsonObject();
        }
        PK pk = new PK();
        pk.anchors[0] = from;
        pk.anchors[1] = to;
        pks.put(pk.id, pk);
        toAnchor(pk, 1, "onInvitePk", inviteOf(pk, from));
        pk.next = timer.schedule(() -> expire(pk), pk.time("pkDealTime"), TimeUnit.SECONDS);
        stub.msg = "PK邀请已发送";
        return new JsonObject();
    }

    private void expire(PK pk) {
        synchronized (stub) {
            if (pks.get(pk.id) != pk) {
                return;
            }
            close(pk, "PK邀请已过期");
            JsonObject fail = new JsonObject();
            fail.addProperty("msg", "对方没有回应，PK失败");
            toSide(pk, 0, "onPKFail", fail);
        }
    }

    private void close(PK pk, String msg) {
        JsonObject close = new JsonObject();
        close.addProperty("msg", msg);
        toAnchor(pk, 1, "onPKClose", close);
        remove(pk);
    }

    private void randomMatch(JsonObject me, boolean on) {
        if (!on || waiting == null || waiting == me) {
            waiting = on ? me : waiting == me ? null : waiting;
            return;
        }
        PK pk = new PK();
        pk.random = true;
        pk.anchors[0] = waiting;
        pk.anchors[1] = me;
        waiting = null;
        pks.put(pk.id, pk);
        for (int side = 0; side < 2; side++) {
            toAnchor(pk, side, "onInvitePkRandom", inviteOf(pk, pk.anchors[1 - side]));
        }
        pk.next = timer.schedule(() -> {
            synchronized (stub) {
                if (pks.get(pk.id) != pk) {
                    return;
                }
                // an anchor who accepted hears that the other did not answer, and waits for the next match
                for (int side = 0; side < 2; side++) {
                    if (pk.accepted[side]) {
                        JsonObject refuse = new JsonObject();
                        refuse.addProperty("msg", "对方没有回应，随机PK失败");
                        toAnchor(pk, side, "onRefusePKRandom", refuse);
                        randomMatch(pk.anchors[side], true);
                    }
                }
                remove(pk);
            }
        }, pk.time("pkDealTime"), TimeUnit.SECONDS);
    }

    private void begin(PK pk) {
        pk.next.cancel(false);
        pk.start = System.currentTimeMillis();
        for (int side = 0; side < 2; side++) {
            JsonObject other = pk.anchors[1 - side];
            JsonObject start = sides(pk, side, new JsonObject());
            start.add("otherUrl", playUrl(other));
            start.addProperty("pkCard", pk.anchors[side].has("cardNum") ? pk.anchors[side].get("cardNum").getAsInt() : 0);
            start.add("topic", pk.config.get("topic"));
            toSide(pk, side, "onPKStart", start);
            JsonObject publish = new JsonObject();
            publish.add("playUrl", playUrl(other));
            toSide(pk, side, "onPKPublish", publish);
        }
        schedule(pk);
    }

    // the next step of an accepted PK: the result when the PK time is up, the end after the punishment
    private void schedule(PK pk) {
        long toResult = pk.time("countDownTime") + pk.time("pkTime") - pk.elapsed();
        if (toResult <= 0 && pk.winner == null) {
            result(pk);
        }
        long delay = pk.winner == null ? toResult : toResult + pk.time("punishTime");
        pk.next = timer.schedule(() -> {
            synchronized (stub) {
                if (pks.get(pk.id) != pk) {
                    return;
                }
                if (pk.winner == null) {
                    result(pk);
                    schedule(pk);
                } else {
                    finish(pk, 1, "", "PK结束");
                }
            }
        }, Math.max(0, delay), TimeUnit.SECONDS);
    }

    private void result(PK pk) {
        pk.winner = pk.scores[0] == pk.scores[1] ? "0" : pk.anchors[pk.scores[0] > pk.scores[1] ? 0 : 1].get("uid").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("winner", pk.winner);
        result.add("punish", pk.config.get("punish"));
        toBoth(pk, "onPKResult", result);
    }

    // an invite withdrawn, or a PK ended early by one side (surrender)
    private void end(PK pk, JsonObject me) {
        if (pk == null) {
            throw new StubServer.Refused(1, "PK不存在");
        }
        if (pk.start == 0) {
            close(pk, "对方取消了PK邀请");
            return;
        }
        String uid = me == null ? "" : StubServer.string(me, "uid");
        finish(pk, 2, uid, (me == null ? "" : me.get("nickname").getAsString()) + "结束了PK");
    }

    private void finish(PK pk, int type, String endMid, String msg) {
        pk.next.cancel(false);
        for (int side = 0; side < 2; side++) {
            JsonObject end = new JsonObject();
            end.addProperty("type", type);
            end.addProperty("endMid", endMid);
            end.addProperty("msg", msg);
            end.add("playUrl", playUrl(pk.anchors[side]));
            toSide(pk, side, "onPKEnd", end);
        }
        remove(pk);
        ended.put(pk.id, pk);
    }

    private void remove(PK pk) {
        pks.remove(pk.id);
    }

    // room rid's PK settings, and the state of the PK it is in
    private JsonObject status(String rid) {
        JsonObject status = config().deepCopy();
        status.remove("pks");
        PK pk = running(rid);
        status.addProperty("isPk", pk != null);
        if (pk == null) {
            return status;
        }
        int side = pk.side(rid);
        sides(pk, side, status);
        JsonObject score = new JsonObject();
        score.addProperty("myScore", pk.scores[side]);
        score.addProperty("otherScore", pk.scores[1 - side]);
        status.add("currentScore", score);
        long left = pk.time("countDownTime") - pk.elapsed();
        if (left > 0) {
            status.addProperty("currentCountDown", left);
        } else if ((left += pk.time("pkTime")) > 0) {
            status.addProperty("currentPkTime", left);
        } else {
            status.addProperty("currentPunishTime", left + pk.time("punishTime"));
            status.addProperty("winner", pk.winner);
        }
        return status;
    }

    // the PK and both anchors as side sees them, added to out
    private JsonObject sides(PK pk, int side, JsonObject out) {
        JsonObject other = pk.anchors[1 - side];
        out.addProperty("pkId", pk.id);
        out.add("headPic", stub.absolute(pk.anchors[side].get("headPic")));
        out.add("playUrl", playUrl(pk.anchors[side]));
        out.add("otherRid", other.get("rid"));
        out.add("otherNickname", other.get("nickname"));
        out.add("otherPic", stub.absolute(other.get("headPic")));
        return out;
    }

    // an invite to PK pk from the anchor from
    private JsonObject inviteOf(PK pk, JsonObject from) {
        JsonObject invite = new JsonObject();
        invite.add("uid", from.get("uid"));
        invite.add("nickname", from.get("nickname"));
        invite.add("headPic", stub.absolute(from.get("headPic")));
        invite.addProperty("pkId", pk.id);
        invite.addProperty("downTime", pk.time("pkDealTime"));
        return invite;
    }

    private JsonElement playUrl(JsonObject anchor) {
        JsonObject card = stub.anchorCard(StubServer.string(anchor, "rid"));
        return stub.absolute(card.get("videoPlayUrl"));
    }

    private void toBoth(PK pk, String cmd, JsonObject data) {
        toSide(pk, 0, cmd, data);
        toSide(pk, 1, cmd, data);
    }

    private void toSide(PK pk, int side, String cmd, JsonObject data) {
        stub.chatSockets.toRoom(StubServer.string(pk.anchors[side], "rid"), RoomSocketServer.frame(cmd, "0", "", data));
    }

    // to the anchor of side alone, in its room
    private void toAnchor(PK pk, int side, String cmd, JsonObject data) {
        stub.chatSockets.toAnchor(StubServer.string(pk.anchors[side], "rid"), RoomSocketServer.frame(cmd, "0", "", data));
    }
}
