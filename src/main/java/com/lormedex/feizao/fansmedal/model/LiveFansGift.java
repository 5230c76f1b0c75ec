/*
 * Holds one daily fans gift as plain public fields for display.
 */
package com.lormedex.feizao.fansmedal.model;

/**
 * 粉丝每天得到的礼物：勋章图（AppConfig.usermodel_base 下的路径）、礼物图、名字和个数
 */
public class LiveFansGift {
    public String medalPic;
    public String giftImage;
    public String giftName;
    public int count;
}
