package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's sign-in task (not served). Nothing is authorised: every request
 * answers status 6001 (not completed).
 */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public String auth(String authInfo, boolean showLoading) {
        return "resultStatus={6001};memo={授权未完成};result={}";
    }
}
