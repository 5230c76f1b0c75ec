/*
 * Builds and starts the app's screen intents: generic screens, the live room, links, report, user
 * info and share. Each method fills its extras and adds FLAG_ACTIVITY_NEW_TASK when the context is
 * not an Activity. The toast helpers show short or long messages, and one can close its toast
 * early.
 */
package com.lormedex.feizao.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lormedex.feizao.activities.ReportActivity;
import com.lormedex.feizao.activities.ShareDialogActivity;
import com.lormedex.feizao.activities.UserInfoActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IntentUtils {

    // the extras the report screen and the user-info screen are opened with
    public static final String REPORT_TYPE_KEY = "report_type";
    public static final String REPORT_ID_KEY = "report_id";
    public static final String USER_ID_KEY = "uid";

    /**
     * 打开页面，key不为空时带上数据；finish为true时关闭当前页
     */
    public static void startActivity(Context context, Class<?> cls, boolean finish, String key, Serializable data) {
        Intent intent = new Intent(context, cls);
        // Extras are added only under a non-null key; a null data with a key still puts a null
        // extra.
        if (key != null) {
            intent.putExtra(key, data);
        }
        // A context that is not an Activity has no task of its own, so Android needs NEW_TASK to
        // start a screen from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The new screen is started before the current one finishes, and only an Activity can be
        // finished.
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * 进入直播间，params为rid、videoPlayUrl、headPic，放在extra "anchor_rid"里
     */
    public static void enterLiveRoom(Context context, Map<String, String> params) {
        // The target is named by a string, so a wrong name shows up only when the intent is
        // started.
        Intent intent = new Intent().setClassName(context, "com.lormedex.feizao.live.activities.LiveBaseActivity");
        // The map is copied into a HashMap because putExtra needs a Serializable and the Map
        // interface is not one; a null map makes the copy throw.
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
        // Uri.parse does not validate the text; starting fails when no installed app handles the
        // URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开页面，带上bundle；requestCode不小于0时等待结果
     */
    public static void gotoActivity(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // For example, -1 opens the screen plainly, while 0 or more waits for a result under that
        // code.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 举报：type为举报房间或用户，id为其id
     */
    public static void gotoReportActivity(Activity activity, int type, String id, int requestCode) {
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra(REPORT_TYPE_KEY, type);
        intent.putExtra(REPORT_ID_KEY, id);
        // A report is always opened for a result, so the caller learns how it ended.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 用户资料页
     */
    public static void gotoUserInfo(Context context, String uid, int requestCode) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(USER_ID_KEY, uid);
        // Only an Activity can receive a result; from any other context requestCode is dropped.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 分享页，params的每项作为extra
     */
    public static void startShareActivity(Activity activity, Map<String, String> params) {
        Intent intent = new Intent(activity, ShareDialogActivity.class);
        // Each entry becomes a String extra under its own key; a null map makes the loop throw.
        for (Map.Entry<String, String> param : params.entrySet()) {
            intent.putExtra(param.getKey(), param.getValue());
        }
        activity.startActivity(intent);
    }

    /**
     * 提示，save为true时显示长时间
     */
    public static void showToast(Activity activity, String info, boolean save) {
        // save selects LENGTH_LONG, otherwise LENGTH_SHORT.
        Toast.makeText(activity, info, save ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示time毫秒后收起；save为true时不收起，显示长时间
     */
    public static void showTimedToast(Activity activity, String info, boolean save, int time) {
        final Toast toast = Toast.makeText(activity, info, save ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        // Only the short toast is cancelled after time ms, so time can shorten its display but not
        // lengthen it.
        if (!save) {
            new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, time);
        }
    }
}
