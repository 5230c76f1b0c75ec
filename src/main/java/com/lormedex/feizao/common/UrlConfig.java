package com.lormedex.feizao.common;

/**
 * The app's web pages, as paths on the server (AppConfig.BASE_URL).
 */
public class UrlConfig {
    public static final String PROP_STORE = "/web/store.html";
    // followed by the anchor's id
    public static final String SHARE_ROOM_URL = "/web/share.html?mid=";
    public static final String URL_GUARD = "/web/guard.html?mid=";
    public static final String URL_NEW_USER_WELFARE = "/web/welfare.html";
    public static final String URL_RECHARGE = "/web/recharge.html";
    public static final String USER_TIPS_HOME = "/web/help.html";

    /**
     * The full URL of a page path on the server; a full URL stays as it is.
     */
    public static String getUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return AppConfig.BASE_URL + path;
    }
}
