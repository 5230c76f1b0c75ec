/*
 * Groups a room's box list with its welfare box as public fields, with no logic.
 */
package com.lormedex.feizao.live.model;

import com.lormedex.feizao.live.model.http.WelfareBox;

import java.util.List;

public class LiveRoomExtraInfo {
    public List<LiveBoxBean> boxList;
    public WelfareBox welfareBox;

}
