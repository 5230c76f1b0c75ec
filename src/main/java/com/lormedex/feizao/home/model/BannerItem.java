package com.lormedex.feizao.home.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One banner page: its picture and what a tap opens (type "1" in-app web page, "2" link).
 */
public class BannerItem {

    public String imageUrl;
    public String type;
    public String linkUrl;

    // the page info the in-app web page reads
    public Map<String, String> getWebInfo() {
        Map<String, String> webInfo = new HashMap<>();
        webInfo.put("url", linkUrl);
        return webInfo;
    }
}
