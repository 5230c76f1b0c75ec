package com.lormedex.feizao.model;

/**
 * One anchor card of a room list, as the server sends it.
 */
public class AnchorBean {

    public String rid;
    public String headPic;
    // shown as the card title
    public String announcement;
    public int onlineNum;
    public String city;
    // 1, 2: hot badge; 3: coloured text tag
    public int rType;
    public String cornerTxt;
    public String hotIcon;
    public String hotBg;
    public String bgColor;
    public boolean beastInRoom;
    public String beastCornerTxt;
    public boolean isPk;
    public String videoPlayUrl;
}
