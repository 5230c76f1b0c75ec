package com.lormedex.feizao.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.lormedex.feizao.activities.LoginActivity;

public class Utils {

    private static final long DOUBLE_CLICK_TIME = 500;
    private static long lastClickTime;

    /**
     * True when the last accepted tap was less than 500 ms ago; a clock behind that tap (reset)
     * counts as no recent tap.
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DOUBLE_CLICK_TIME);
    }

    /**
     * As isFastDoubleClick(), with the window given in ms.
     */
    public static boolean isFastDoubleClick(long interval) {
        long time = SystemClock.elapsedRealtime();
        long delta = time - lastClickTime;
        if (delta > 0 && delta < interval) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Screen width and height in pixels.
     */
    public static int[] getScreenWH(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static boolean isStrEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /**
     * "true" (any case) or "1" is true, anything else false.
     */
    public static boolean strBool(String str) {
        return "1".equals(str) || "true".equalsIgnoreCase(str);
    }

    /**
     * A server flag: "1" or "true" is set.
     */
    public static boolean getBooleanFlag(String flag) {
        return strBool(flag);
    }

    /**
     * str as an int, or def when it is empty or not a number.
     */
    public static int getInteger(String str, int def) {
        if (TextUtils.isEmpty(str)) {
            return def;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The drawable named prefix + name, 0 when there is none.
     */
    public static int getFiledDrawable(String prefix, String name) {
        Context context = com.lormedex.feizao.FeizaoApp.appContext;
        return context.getResources().getIdentifier(prefix + name, "drawable", context.getPackageName());
    }

    /**
     * URI of the level picture prefix + level among the app's drawables, for the image loader.
     */
    public static String getLevelImageResourceUri(String prefix, String level) {
        Context context = com.lormedex.feizao.FeizaoApp.appContext;
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/drawable/" + prefix + level;
    }

    /**
     * A spinning progress dialog, shown.
     */
    public static AlertDialog showProgress(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(new ProgressBar(activity)).setCancelable(false).create();
        dialog.show();
        return dialog;
    }

    /**
     * Opens the sign-in screen with tip shown on it; the result comes back under requestCode.
     */
    public static void requestLoginOrRegister(Activity activity, String tip, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_TIP, tip);
        activity.startActivityForResult(intent, requestCode);
    }
}
