// Stand-in for the vendor tips SDK's logging class com.vivo.tipshelper.util.common.SLog (not on Maven Central).
package com.vivo.tipshelper.util.common;

import android.util.Log;

/** Logs through android.util.Log under the SDK's tag prefix. */
public final class SLog {
    private static final String PREFIX = "TipsSdk-";

    private SLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(tr), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}
