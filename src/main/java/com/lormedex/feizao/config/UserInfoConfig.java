/*
 * Mirrors the signed-in user's account fields and one-time tip flags in the "user_info"
 * preferences. Building an instance loads every field, updateFromMap stores whichever account keys
 * a server map holds, and each other update method sets one field and persists it. getInstance
 * gives the shared copy, but the constructor is also public. A separately built instance holds its
 * own fields, and updates through another instance do not change them.
 */
package com.lormedex.feizao.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormedex.feizao.FeizaoApp;

import java.util.Map;

/**
 * The signed-in user's account and the tips already shown to them, kept in the app's
 * preferences: a new instance reads what the last one stored.
 */
public class UserInfoConfig {

    private static UserInfoConfig instance;

    public String id;
    public String nickname;
    public String coin;
    // the balance under which the room warns of low coins
    public String lowCoin;
    public int sex;
    public int moderatorLevel;
    // end of the new-user welfare, in epoch seconds
    public long beginnerDeadline;
    public boolean isOpenGame;
    public boolean isReadLiveChat;
    public boolean isShowUseBroadcast;
    public boolean isShowWelfareBoxAnim;
    public boolean isShowPKClearTipsForAnchor;
    public boolean isShowPKClearTipsForUser;

    public static synchronized UserInfoConfig getInstance() {
        if (instance == null) {
            instance = new UserInfoConfig();
        }
        return instance;
    }

    /**
     * Absent keys give null strings, 0 numbers and false flags; after this the fields change only
     * through this instance's update methods.
     */
    public UserInfoConfig() {
        SharedPreferences sp = preferences();
        id = sp.getString("id", null);
        nickname = sp.getString("nickname", null);
        coin = sp.getString("coin", null);
        lowCoin = sp.getString("lowCoin", null);
        sex = sp.getInt("sex", 0);
        moderatorLevel = sp.getInt("moderatorLevel", 0);
        beginnerDeadline = sp.getLong("beginnerDeadline", 0);
        isOpenGame = sp.getBoolean("isOpenGame", false);
        isReadLiveChat = sp.getBoolean("isReadLiveChat", false);
        isShowUseBroadcast = sp.getBoolean("isShowUseBroadcast", false);
        isShowWelfareBoxAnim = sp.getBoolean("isShowWelfareBoxAnim", false);
        isShowPKClearTipsForAnchor = sp.getBoolean("isShowPKClearTipsForAnchor", false);
        isShowPKClearTipsForUser = sp.getBoolean("isShowPKClearTipsForUser", false);
    }

    /**
     * Stores the account fields the server sent (id, nickname, coin, lowCoin, sex,
     * moderatorLevel, beginnerDeadline); the others are left as they are.
     */
    public void updateFromMap(Map<String, String> map) {
        // One editor gathers every put, so all keys present in the map are committed together by
        // the single apply at the end.
        SharedPreferences.Editor editor = preferences().edit();
        // This tests containsKey rather than null, so a key present with a null value still
        // overwrites the field with null.
        if (map.containsKey("id")) {
            id = map.get("id");
            editor.putString("id", id);
        }
        if (map.containsKey("nickname")) {
            nickname = map.get("nickname");
            editor.putString("nickname", nickname);
        }
        if (map.containsKey("coin")) {
            coin = map.get("coin");
            editor.putString("coin", coin);
        }
        if (map.containsKey("lowCoin")) {
            lowCoin = map.get("lowCoin");
            editor.putString("lowCoin", lowCoin);
        }
        if (map.containsKey("sex")) {
            // parseInt turns "1" into 1 but throws on "" or null. Fields set earlier in this call
            // then keep their new values, yet apply is never reached, so nothing from this call is
            // stored.
            sex = Integer.parseInt(map.get("sex"));
            editor.putInt("sex", sex);
        }
        if (map.containsKey("moderatorLevel")) {
            moderatorLevel = Integer.parseInt(map.get("moderatorLevel"));
            editor.putInt("moderatorLevel", moderatorLevel);
        }
        if (map.containsKey("beginnerDeadline")) {
            // Parsed the same way as sex: a non-numeric value throws here, before apply.
            beginnerDeadline = Long.parseLong(map.get("beginnerDeadline"));
            editor.putLong("beginnerDeadline", beginnerDeadline);
        }
        // apply persists asynchronously; the fields above already hold the new values.
        editor.apply();
    }

    /**
     * This touches only coin, with its own edit, so other stored fields are left as they are.
     */
    public void updateCoin(String coin) {
        this.coin = coin;
        preferences().edit().putString("coin", coin).apply();
    }

    public void updateIsOpenGame(boolean value) {
        isOpenGame = value;
        preferences().edit().putBoolean("isOpenGame", value).apply();
    }

    public void updateIsReadLiveChat(boolean value) {
        isReadLiveChat = value;
        preferences().edit().putBoolean("isReadLiveChat", value).apply();
    }

    public void updateIsShowUseBroadcast(boolean value) {
        isShowUseBroadcast = value;
        preferences().edit().putBoolean("isShowUseBroadcast", value).apply();
    }

    public void updateIsShowWelfareBoxAnim(boolean value) {
        isShowWelfareBoxAnim = value;
        preferences().edit().putBoolean("isShowWelfareBoxAnim", value).apply();
    }

    public void updateIsShowPKClearTipsForAnchor(boolean value) {
        isShowPKClearTipsForAnchor = value;
        preferences().edit().putBoolean("isShowPKClearTipsForAnchor", value).apply();
    }

    public void updateIsShowPKClearTipsForUser(boolean value) {
        isShowPKClearTipsForUser = value;
        preferences().edit().putBoolean("isShowPKClearTipsForUser", value).apply();
    }

    private static SharedPreferences preferences() {
        return FeizaoApp.appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }
}
