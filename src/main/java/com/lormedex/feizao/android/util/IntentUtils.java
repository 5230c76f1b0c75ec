package com.lormedex.feizao.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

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
}
