/*
 * Wraps android.util.Log, writing info and error lines under the shared tag or a caller-supplied
 * tag, while debug output depends on printEnabled.
 */
package sdk.util;

import android.util.Log;

public class SdkLog {

    static String tag= "SuperProcessSdk";
    /**
     * Both flags are read once, when the class is first initialised.
     */
    static boolean logEnabled = FeatureSwitch.isEnabled();
    static boolean printEnabled = FeatureSwitch.isEnabled();

    /**
     * The tag parameter hides the static field, so debug always logs under the caller's tag.
     */
    public  static void debug(String tag, String msg, Throwable tr) {
        if(printEnabled) {
            Log.d(tag, msg, tr);
        }
    }


    public static void info(String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg) {
        Log.e(tag, msg);
    }

    public static void errorWithThrowable(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void infoTag(String tag,String msg) {
        Log.i(tag, msg);
    }

    public static void errorTag(String tag,String msg) {
        Log.e(tag, msg);
    }

}
