/*
 * Holds tab text and an image per instance; enabled and defaultIndex are static, so every instance
 * shares them.
 */
package com.lormedex.feizao.menu.model;

public  class TabConfig {
    public String primaryText;
    public String secondaryText;
    public String imageUrl;
    public static boolean enabled = true;
    public static int defaultIndex = 0;
}
