package com.lormedex.feizao.user.model;

/**
 * Whether the Alipay account the user signed in with is bound now ("1" or "true").
 */
public class AlipayCertifyResult {
    public String isCertified;
}
