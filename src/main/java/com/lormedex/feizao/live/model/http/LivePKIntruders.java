/*
 * Holds the list of PK intruders parsed by Gson from the JSON field "intruders".
 */
package com.lormedex.feizao.live.model.http;

import com.lormedex.feizao.live.pk.PKIntruder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LivePKIntruders {

    @SerializedName("intruders")
    public List<PKIntruder> intruders;

}
