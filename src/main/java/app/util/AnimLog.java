/*
 * Logging wrapper that prefixes each tag with "AnimHelper_" and writes through VLog. Debug output
 * appears only on eng builds or when the persist.sys.log.ctrl property reads "yes"; that property
 * is read once, when the class loads.
 */
package app.util;

import android.os.Build;

import vivo.util.VLog;

public class AnimLog {
    private static boolean verboseEnabled;

    private static boolean logCtrlEnabled;

    public static final boolean isEngBuild;

    static {
        isEngBuild = Build.TYPE.equals("eng");
        // The flags are cleared before the try block, so an exception leaves logCtrlEnabled false
        // and debug logging limited to eng builds.
        logCtrlEnabled = false;
        verboseEnabled = false;
        try {
            logCtrlEnabled = SystemPropertyReader
                    .getSystemProperty("persist.sys.log.ctrl", "no")
                    .equals("yes");
            verboseEnabled = isEngBuild ? true : logCtrlEnabled;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void debug(String tag, String msg) {
        if (isEngBuild || logCtrlEnabled) {
            VLog.d("AnimHelper_" + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        // Error and info messages are logged unconditionally, unlike debug.
        VLog.e("AnimHelper_" + tag, msg);
    }

    public static void info(String tag, String msg) {
        VLog.i("AnimHelper_" + tag, msg);
    }
}
