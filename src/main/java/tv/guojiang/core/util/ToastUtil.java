package tv.guojiang.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lormedex.feizao.FeizaoApp;

public class ToastUtil {

    public static Context getContext() {
        return FeizaoApp.appContext;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String getString(int resId, Object... args) {
        return getResources().getString(resId, args);
    }

    public static void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
