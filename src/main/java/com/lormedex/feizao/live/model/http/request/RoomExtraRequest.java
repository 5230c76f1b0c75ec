/*
 * Request parameters carrying one room id, sent as "rid", for fetching a room's extra data.
 */
package com.lormedex.feizao.live.model.http.request;

import com.google.gson.annotations.SerializedName;

import tv.guojiang.core.network.request.BaseRequest;

public class RoomExtraRequest extends BaseRequest {

    @SerializedName("rid")
    public String rid;
}
