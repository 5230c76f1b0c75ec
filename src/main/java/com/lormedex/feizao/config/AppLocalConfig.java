/*
 * Keeps the sign-in flag in one shared instance. The flag is loaded from the "app_local_config"
 * preferences on first use, is false if never stored, and is written back by updateLoginStatus.
 */
package com.lormedex.feizao.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormedex.feizao.FeizaoApp;

/**
 * This device's sign-in state, kept in the app's preferences.
 */
public class AppLocalConfig {

    private static AppLocalConfig instance;

    public boolean isLogged;

    public static synchronized AppLocalConfig getInstance() {
        if (instance == null) {
            instance = new AppLocalConfig();
        }
        return instance;
    }

    private AppLocalConfig() {
        isLogged = preferences().getBoolean("isLogged", false);
    }

    public void updateLoginStatus(boolean isLogged) {
        this.isLogged = isLogged;
        // The field changes first and apply persists in the background, so getInstance readers see
        // the new status before the disk write ends.
        preferences().edit().putBoolean("isLogged", isLogged).apply();
    }

    private static SharedPreferences preferences() {
        return FeizaoApp.appContext.getSharedPreferences("app_local_config", Context.MODE_PRIVATE);
    }
}
