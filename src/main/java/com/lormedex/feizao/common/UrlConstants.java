package com.lormedex.feizao.common;

public class UrlConstants {
    // a room socket: host, port, session cookie, uid, room id
    public static final String WEBSOCKET_URL_FORMAT = "ws://%s:%s/?PHPSESSID=%s&uid=%s&rid=%s";
}
