package com.lormedex.feizao.user.model;

/**
 * An Alipay order from the server: the order string handed to the payment SDK.
 */
public class AlipayData {
    public String str;
}
