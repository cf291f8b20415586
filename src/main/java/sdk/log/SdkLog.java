/*
 * Static log helpers that send every message to Android's Log under one fixed tag, with the
 * caller's tag and a comma put in front of the text.
 */
package sdk.log;

import android.util.Log;

public final class SdkLog {

    /**
     * Checked on each call; setting it false drops messages at every level.
     */
    public static boolean enabled = true;

    public static void info(String tag, String info) {
        if (enabled)
            Log.i("vivosdk", tag + "," + info);
    }

    public static void error(String tag, String error) {
        if (enabled)
            Log.e("vivosdk", tag + "," + error);
    }

    public static void errorWithThrowable(String tag, String error, Throwable tr) {
        if (enabled)
            Log.e("vivosdk", tag + "," + error, tr);
    }

    public static void warnWithThrowable(String tag, String warn, Throwable tr) {
        if (enabled)
            Log.w("vivosdk", tag + "," + warn, tr);
    }

    public static void debug(String tag, String error) {
        if (enabled)
            Log.d("vivosdk", tag + "," + error);
    }

    public static void debugWithThrowable(String tag, String error, Throwable tr) {
        if (enabled)
            Log.d("vivosdk", tag + "," + error, tr);
    }
}
