package com.lormedex.feizao.common;

import android.app.Activity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Stands in for the bot check (a human-verification service that cannot be had) that the room's
 * socket asks for on errno -300: the check is never passed, and the user is told so.
 */
public class GTValidateRequest {

    private static GTValidateRequest instance;

    public static synchronized GTValidateRequest getInstance() {
        if (instance == null) {
            instance = new GTValidateRequest();
        }
        return instance;
    }

    /**
     * Returns whether the check was passed: never.
     */
    public boolean validate(WeakReference<? extends Activity> activityRef) {
        final Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            // the socket asks from its own thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "人机验证未通过", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return false;
    }
}
