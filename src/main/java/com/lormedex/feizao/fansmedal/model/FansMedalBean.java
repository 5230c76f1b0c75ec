package com.lormedex.feizao.fansmedal.model;

/**
 * A fans medal; medalPic is its picture's path under AppConfig.usermodel_base.
 */
public class FansMedalBean {
    public String medalPic;
    // the anchor whose medal it is, and the medal's name
    public String mid;
    public String medalName;
}
