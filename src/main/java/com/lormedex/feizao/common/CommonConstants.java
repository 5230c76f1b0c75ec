package com.lormedex.feizao.common;

public class CommonConstants {
    // a report about a user (the personal card's report item)
    public static final int PERSONAL_REPORT = Constants.REPORT_TYPE_USER;
}
