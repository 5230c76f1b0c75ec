/*
 * Gives payment code the WeChat app id, read from AppConfig.
 */
package com.lormedex.feizao.common;

public class PayConstants {
    public static final String WECHAT_APP_ID = AppConfig.WX_APP_ID;
}
