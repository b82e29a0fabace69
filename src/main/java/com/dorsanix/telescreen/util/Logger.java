/*
 * Wraps android.util.Log with one method per level; each forwards tag and message unchanged while
 * LOG_ENABLE is set.
 */
package com.dorsanix.telescreen.util;

import android.util.Log;

public class Logger {

    /**
     * Compile-time switch; setting it false silences all five methods at once.
     */
    private static final boolean LOG_ENABLE = true;
    public static void i(String tag, String msg) {

        if (LOG_ENABLE) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {

        if (LOG_ENABLE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {

        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {

        if (LOG_ENABLE) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {

        if (LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }
}
