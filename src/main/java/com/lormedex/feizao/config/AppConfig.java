package com.lormedex.feizao.config;

import com.lormedex.feizao.model.AuditModeTabBean;

/**
 * 运行时配置，单例
 */
public class AppConfig {

    private static AppConfig instance;

    // 审核模式下显示的tab，为空时用内置tab
    public AuditModeTabBean tabs;
    public boolean showRecommend = true;
    public boolean showChat = true;
    // 直播页默认选中的tab
    public int liveDefaultTabIndex = 1;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
