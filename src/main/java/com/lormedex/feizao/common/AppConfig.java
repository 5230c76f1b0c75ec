package com.lormedex.feizao.common;

/**
 * Server address and app keys. BASE_URL points at the server this build talks to: the system
 * property "feizao.base_url", else this machine.
 */
public class AppConfig {
    public static String BASE_URL = System.getProperty("feizao.base_url", "http://localhost:8080");
}
