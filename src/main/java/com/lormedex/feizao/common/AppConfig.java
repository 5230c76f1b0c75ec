package com.lormedex.feizao.common;

/**
 * Server address and app keys. BASE_URL points at the server this build talks to: the system
 * property "feizao.base_url", else this machine.
 */
public class AppConfig {
    public static String BASE_URL = System.getProperty("feizao.base_url", "http://localhost:8080");
    // the address the web pages get the session cookies under
    public static String LOCAL_DOMAIN = BASE_URL;
    // WeChat open platform app id; this build has none registered
    public static final String WX_APP_ID = "";
}
