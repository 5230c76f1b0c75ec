/*
 * Opens the WeChat app through the WeChat open SDK, or shows a toast when WeChat is not installed.
 */
package com.lormedex.feizao.library.util;

import android.app.Activity;

import com.lormedex.feizao.R;
import com.lormedex.feizao.common.AppConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import tv.guojiang.core.util.ToastUtil;

public class WeChatBinder {

    /**
     * 打开微信去关注公众号
     */
    public static void bindPublicAccount(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, AppConfig.WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast(R.string.uninstall_weixin_tip);
            return;
        }
        // This only launches WeChat; the user finds and follows the public account there
        // themselves.
        api.openWXApp();
    }
}
