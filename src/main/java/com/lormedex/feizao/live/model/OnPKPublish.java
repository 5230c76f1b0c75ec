/*
 * Socket payload carrying the play address of the other anchor's stream.
 */
package com.lormedex.feizao.live.model;

/**
 * 对方主播的流已发布
 */
public class OnPKPublish {
    public String playUrl;
}
