/*
 * Request parameters for fetching a user's info in a room; both values are sent as strings.
 */
package com.lormedex.feizao.live.model.http.request;

import com.google.gson.annotations.SerializedName;

import tv.guojiang.core.network.request.BaseRequest;

public class GetRoomUserInfoRequest extends BaseRequest {

    @SerializedName("mid")
    public String mid;

    @SerializedName("uid")
    public String uid;
}
