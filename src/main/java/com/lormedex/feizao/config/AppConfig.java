/*
 * Holds runtime settings in one lazily created instance. Most fields are plain public values with
 * defaults that callers read and overwrite directly. Only the fans-medal red dot and the medal
 * show date are also kept in the "app_config" preferences: they are read back when the instance is
 * built and written through the two update methods.
 */
package com.lormedex.feizao.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormedex.feizao.FeizaoApp;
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
    // 禁言时长，秒
    public int banTime = 7200;
    // 同一座驾进场特效的最短间隔，秒
    public long mountDisplayFreq = 60;
    public boolean showGuard = true;
    // 守护有新内容时显示提示
    public boolean sp_guard_new_tip;
    // 粉丝勋章图片地址前缀
    public String usermodel_base = com.lormedex.feizao.common.AppConfig.BASE_URL + "/img/medal/";
    // 以下保存在本地
    public boolean isShowMedalRed;
    public String fansMedalShowDate;

    /**
     * The method is synchronized, so threads racing on the first call still share a single
     * instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Reading preferences here needs FeizaoApp.appContext to be set before the first getInstance
     * call; the red dot defaults to shown.
     */
    private AppConfig() {
        isShowMedalRed = preferences().getBoolean("isShowMedalRed", true);
        fansMedalShowDate = preferences().getString("fansMedalShowDate", null);
    }

    public void updateLiveMedalRed(boolean show) {
        isShowMedalRed = show;
        // The field is set before apply, which writes to disk asynchronously, so readers see the
        // new value at once.
        preferences().edit().putBoolean("isShowMedalRed", show).apply();
    }

    public void updateFansMedalShowDate(String date) {
        fansMedalShowDate = date;
        preferences().edit().putString("fansMedalShowDate", date).apply();
    }

    private static SharedPreferences preferences() {
        return FeizaoApp.appContext.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }
}
