/*
 * Parameters shared by the PK actions; each action fills the fields it needs, and Gson sends them
 * under the annotated names.
 */
package com.lormedex.feizao.live.model.http.request;

import com.google.gson.annotations.SerializedName;

import tv.guojiang.core.network.request.BaseRequest;

/**
 * pk涉及的动作
 */
public class PKRequest extends BaseRequest {

    @SerializedName("pkId")
    public String pkId;

    @SerializedName("mid")
    public String mid;

    @SerializedName("id")
    public String id;

    @SerializedName("rid")
    public String rid;

    /**
     * An int, unlike the other fields, so it is sent as 0 when not set.
     */
    @SerializedName("type")
    public int type;
}
