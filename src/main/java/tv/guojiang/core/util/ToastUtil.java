/*
 * Reaches the application context through FeizaoApp.appContext, and shows toasts from any thread
 * by routing each one through runOnUiThread. Every toast method ends in show(CharSequence, int);
 * all the variants without a duration use LENGTH_SHORT.
 */
package tv.guojiang.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lormedex.feizao.FeizaoApp;

/**
 * The app context and its resources, and toasts shown from any thread. The callers' many toast
 * names all show one toast the same way.
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return FeizaoApp.appContext;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Scales by the display density and rounds to the nearest integer: 3 dp at density 2.75 is
     * 8.25, giving 8 px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * The args fill the format placeholders in the string resource.
     */
    public static String getString(int resId, Object... args) {
        return getResources().getString(resId, args);
    }

    /**
     * On the main looper the runnable runs at once, synchronously. From any other thread it is
     * queued on the main Handler and runs later.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void show(final CharSequence text, final int duration) {
        runOnUiThread(() -> Toast.makeText(getContext(), text, duration).show());
    }

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        // The resource text is resolved on the calling thread, before the switch to the main
        // thread.
        show(getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showRes(int resId, int duration) {
        show(getResources().getText(resId), duration);
    }

    public static void showResTip(int resId) {
        show(resId);
    }

    public static void showShort(String text) {
        show(text);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToastText(String text) {
        show(text);
    }

    public static void showMessage(String text) {
        show(text);
    }
}
