// Stand-in for the vendor widget library's logging helper com.torviria.core.utils.VLogUtils (not on Maven Central).
package com.torviria.core.utils;

import android.util.Log;

public class VLogUtils {
    /** Debug logging of the widgets, on when the VLogUtils tag is loggable at DEBUG. */
    public static boolean sIsDebugOn = Log.isLoggable("VLogUtils", Log.DEBUG);

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    private static final String DEFAULT_TAG = "VLogUtils";

    public static void d(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }
}
