/*
 * Thin wrappers over android.util.Log: d and debug both log at debug level, info and warn at their
 * own levels, and error logs an exception's text with its stack trace. log picks info or debug by
 * importance, defaulting to debug.
 */
package com.lormedex.feizao.library.util;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, Exception e) {
        Log.e(tag, e.toString(), e);
    }

    public static void log(String tag, String msg) {
        log(tag, msg, false);
    }

    /**
     * important messages are logged at info level, the others at debug level.
     */
    public static void log(String tag, String msg, boolean important) {
        if (important) {
            Log.i(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }
}
