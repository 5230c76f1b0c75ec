/*
 * Request parameters for a live box request, naming the box by boxId and the user by mid.
 */
package com.lormedex.feizao.live.model.http.request;

import com.google.gson.annotations.SerializedName;

import tv.guojiang.core.network.request.BaseRequest;

public class LiveBoxRequest extends BaseRequest {

    @SerializedName("boxId")
    public String boxId;

    @SerializedName("mid")
    public String mid;
}
