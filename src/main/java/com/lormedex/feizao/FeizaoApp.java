/*
 * Publishes the Application as a static Context; it is set in onCreate and is null before that
 * runs.
 */
package com.lormedex.feizao;

import android.app.Application;
import android.content.Context;

public class FeizaoApp extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
