package com.lormedex.feizao.live.model;

/**
 * Holds the settings and live state of one PK session as public fields, with no logic of its own.
 */
public class LivePKConfig {
    public int countDownTime;
    public int pkTime;
    public int pkDealTime;
    public int punishTime;

    /**
     * These are boxed, so they may be null, unlike the int fields above, which default to 0.
     */
    public Integer currentCountDown;
    public Integer currentPkTime;
    public Integer currentPunishTime;

    public String punish;
    public String topic;
    public String headPic;
    public String otherRid;
    public String otherNickname;
    public String otherPic;
    public String pkId;
    public String playUrl;
    public Boolean isPk;
    public OnPKGift currentScore;

    public String winner;
    public String winnerMsg;
    public String startMsg;
}
