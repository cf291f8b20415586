/*
 * Routes all app logging through one fixed log tag and prefixes each message with the caller's tag
 * and a >> separator.
 */
package app.compat.util;

import vivo.util.VLog;

public class XSpaceLog {
    public static void logDebug(String tag, String log) {
        VLog.d("x-space", formatMessage(tag, log));
    }

    public static void logError(String tag, String log) {
        VLog.e("x-space", formatMessage(tag, log));
    }

    public static void logErrorWithCause(String tag, String log, Throwable e) {
        VLog.e("x-space", formatMessage(tag, log), e);
    }

    public static void logThrowable(String tag, Throwable e) {
        VLog.e("x-space", formatMessage(tag, ""), e);
    }

    public static void logInfo(String tag, String log) {
        VLog.i("x-space", formatMessage(tag, log));
    }

    public static String formatMessage(String tag, String msg) {
        // For example, formatMessage("Foo", "bar") yields "Foo >> bar". logThrowable passes an
        // empty message, so only the prefix appears before the stack trace.
        return tag + " >> " + msg;
    }
}
