package com.lormedex.feizao.model;

/**
 * What one gift-combo slot of the room shows: who sent which gift, how many, and for how long.
 */
public class GiftEffectViewData {
    public String uid;
    public String nickname;
    public String avatar;
    public String giftId;
    public String giftName;
    public String giftIcon;
    public int giftPrice;
    public int giftNum;
    public int groupCount;
    public int totalNum;
    public String bonusButtonEnabled;
    public boolean isActivityFlag;
    public boolean isVisible;
    public long visibleTime;
    // the message that hides the slot
    public int msgWhat;

    public GiftEffectViewData(int msgWhat) {
        this.msgWhat = msgWhat;
    }
}
