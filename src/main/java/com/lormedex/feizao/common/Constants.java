package com.lormedex.feizao.common;

public class Constants {
    // the sign-in screen's request code
    public static final int REQUEST_CODE_LOGIN = 4096;
    // what a report is about: a room or a user
    public static final int REPORT_TYPE_ROOM = 1;
    public static final int REPORT_TYPE_USER = 2;
    // an anchor's "verified" value when the anchor is verified
    public static final String VERIFIED = "1";
}
