package com.lormedex.feizao.user.model;

/**
 * A QQ wallet order from the server: the fields of the QQ wallet pay request.
 */
public class QQPrepaidData {
    public String tokenId;
    public String nonce;
    public String timestamp;
    public String bargainorId;
    public String sig;
    public String sigType;
}
