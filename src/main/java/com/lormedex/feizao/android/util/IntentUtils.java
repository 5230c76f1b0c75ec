package com.lormedex.feizao.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IntentUtils {

    /**
     * 打开页面，key不为空时带上数据；finish为true时关闭当前页
     */
    public static void startActivity(Context context, Class<?> cls, boolean finish, String key, Serializable data) {
        Intent intent = new Intent(context, cls);
        if (key != null) {
            intent.putExtra(key, data);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * 进入直播间，params为rid、videoPlayUrl、headPic，放在extra "anchor_rid"里
     */
    public static void enterLiveRoom(Context context, Map<String, String> params) {
        Intent intent = new Intent().setClassName(context, "com.lormedex.feizao.live.activities.LiveBaseActivity");
        intent.putExtra("anchor_rid", new HashMap<>(params));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 用浏览器打开链接
     */
    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
