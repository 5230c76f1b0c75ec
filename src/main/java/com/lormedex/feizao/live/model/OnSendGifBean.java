package com.lormedex.feizao.live.model;

import java.util.List;

/**
 * A gift sent in the room (onSendGift).
 */
public class OnSendGifBean {
    public String fromUid;
    public String fromNickName;
    public String fromHeadPic;
    public String pId;
    public String pName;
    public String giftPic;
    public int num;
    public String cost;
    // the sender's coins left, when paid in coins
    public String leftCoin;
    // the package item paid with, empty when paid in coins
    public String pkgItemsetId;
    public boolean combo;
    public int comboNum;
    public String comboGiftNum;
    public String androidSvgaEffect;
    public int animationTimes;
    public boolean isWelfareBox;
    // "pk" for a PK gift
    public String locGift;
    public String bonusButtonEnabled;
    public GiftBonus giftBonus;
    public String msgId;
    public String activityId;
    public int activityType;
    public int activityTotalGiftNum;
    public int stBoCurNum;
    public int stBoCurTarNum;
    public List<PairInfo> pairInfos;

    public static class GiftBonus {
        public String[] bonus_times;
    }
}
