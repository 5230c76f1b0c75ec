package com.tencent.mobileqq.openpay.api;

import android.content.Context;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

/**
 * Stand-in for the QQ wallet SDK (not served). Mobile QQ is not installed here unless a test
 * says so with mobileQQInstalled; even then no payment is started and every order stays unpaid.
 */
public class OpenApiFactory {

    public static boolean mobileQQInstalled;

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return mobileQQInstalled;
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return mobileQQInstalled;
            }

            @Override
            public boolean execApi(PayApi api) {
                return false;
            }
        };
    }
}
