/*
 * Request parameters for fetching a paged list of online anchors, filtered by a search key.
 */
package com.lormedex.feizao.live.model.http.request;

import com.google.gson.annotations.SerializedName;

import tv.guojiang.core.network.request.ListRequest;

/**
 * 获取在线主播列表
 */
public class GetOnlineAnchorRequest extends ListRequest {

    /**
     * Sent as the "search" parameter; the Java name differs from the wire name.
     */
    @SerializedName("search")
    public String key;

}
