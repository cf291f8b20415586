/*
 * Connects XSpace to a family-care time manager app. It reads the app's metadata and secure
 * settings to decide whether the manager is supported, enabled and password protected. It also
 * launches that app's password activity for a result, and reports enter and exit events to its
 * content provider. The support check feeds the enabled check, which gates both verification and
 * notification. Notifications go to one background thread, so the provider call never runs on the
 * caller's thread.
 */
package app.compat.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimeManagerUtil {

    /**
     * The && chain short-circuits, so the activity starts only after the first-enter flag, enabled
     * and password checks all pass. True means a verification screen was launched, and its result
     * returns with requestCode.
     */
    public static boolean shouldShowFirstEnterVerify(Activity context, int requestCode) {
        boolean result = XSpaceSPUtils.isFirstEnterWithTimeManagerChecked(context)
                && isTimeManagerEnabled(context)
                && isPasswordEnabled(context)
                && startVerify(context, requestCode);

        XSpaceLog.logInfo(TAG, "checkFirstEnter: " + result);
        return result;
    }

    /**
     * Uses the same gating as the first-enter path, but keyed on the role setting instead of the
     * first-enter flag.
     */
    public static boolean startVerifyIfChild(Activity context, int requestCode) {
        return isChild(context) && startVerify(context, requestCode);
    }

    private static boolean isChild(Context context) {
        ContentResolver resolver = context.getContentResolver();

        // Only a role value of 2 counts. Missing settings default to 0, so an unconfigured device
        // returns false.
        boolean isChild = isTimeManagerEnabled(context)
                && isPasswordEnabled(context)
                && Settings.Secure.getInt(resolver, "key_time_manager_role", 0) == 2;

        XSpaceLog.logInfo(TAG, "isChild: " + isChild);
        return isChild;
    }

    /**
     * Support must hold before the switch is read. Any switch value other than 1 counts as
     * disabled.
     */
    private static boolean isTimeManagerEnabled(Context context) {
        boolean isSupport = isSupportTimeManager(context);
        if (!isSupport) {
            XSpaceLog.logInfo(TAG, "isEnable false: time manager not supported");
            return false;
        }

        ContentResolver resolver = context.getContentResolver();
        boolean isEnable =
                Settings.Secure.getInt(resolver, "key_time_manager_function_switch", 0) == 1;
        XSpaceLog.logInfo(TAG, "isEnable: " + isEnable);
        return isEnable;
    }

    private static boolean isPasswordEnabled(Context context) {
        ContentResolver resolver = context.getContentResolver();
        boolean isPasswordEnable = Settings.Secure.getInt(resolver,
                "key_time_manager_password", 0) == 1;

        XSpaceLog.logInfo(TAG, "isPasswordEnable: " + isPasswordEnable);
        return isPasswordEnable;
    }

    /**
     * Support is declared by a boolean metadata entry named after the package plus
     * ".xspace_support". A missing package throws NameNotFoundException, which the catch turns
     * into false.
     */
    private static boolean isSupportTimeManager(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(TIME_MANAGER_PKG, PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null && appInfo.metaData.getBoolean(TIME_MANAGER_PKG + ".xspace_support")) {
                return true;
            } else {
                XSpaceLog.logInfo(TAG, "isSupportTimeManager false");
                return false;
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isSupportTimeManager false: " + e.getMessage());
            return false;
        }
    }

    /**
     * A single worker runs the queued notifications one at a time, in the order they were
     * submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadScheduledExecutor(ThreadPools.namedThreadFactory("TimeManager"));

    /**
     * The timestamp is taken on the caller's thread, so it records when the event happened rather
     * than when the background call runs. Enter maps to event type 1 and exit to 0.
     */
    public static void notifyTimeManager(Context context, boolean enter) {
        if (!isTimeManagerEnabled(context)) {
            XSpaceLog.logInfo(TAG, "notifyTimeManager ignored: time manager not enabled");
            return;
        }

        XSpaceLog.logInfo(TAG, "notifyTimeManager----" + (enter ? "enter" : "exit"));
        String pkgName = context.getPackageName();
        long timeStamp = System.currentTimeMillis();

        executor.execute(new ForegroundEventNotifier(pkgName, enter ? 1 : 0, timeStamp));
    }

    /**
     * The explicit component skips intent resolution. If the activity cannot be started, the
     * exception is caught and false is returned, so callers continue without verification.
     */
    private static boolean startVerify(Activity context, int requestCode) {
        XSpaceLog.logInfo(TAG, "startVerify requestCode=" + requestCode);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(TIME_MANAGER_PKG,
                "com.vivo.familycare.local.view.VertifyPasswordActivity"));
        intent.putExtra("packagename", context.getPackageName());
        try {
            context.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "startVerify failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Holds one event's values, so each queued task sends its own snapshot.
     */
    private static class ForegroundEventNotifier implements Runnable {

        private final String packageName;

        private final int eventType;

        private final long timeStamp;

        public ForegroundEventNotifier(String pkgName, int eventType, long timeStamp) {
            this.packageName = pkgName;
            this.eventType = eventType;
            this.timeStamp = timeStamp;
        }

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("pkgName", packageName);
            bundle.putInt("eventType", eventType);
            bundle.putLong("timeStamp", timeStamp);
            try {
                // Calls the provider method with the bundle as extras. Failures, such as the
                // provider being absent, are only logged.
                XSpaceApp.getAppContext().getContentResolver().call(Uri.parse("content://" + TIME_MANAGER_PKG + ".TimeManagerAppProvider"), "notify_foreground_event", null, bundle);
                XSpaceLog.logInfo(TAG, "notifyTimeManager success");
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "notifyTimeManager failed: " + e.getMessage());
            }
        }
    }

    private static final String TAG = "TimeManagerUtil_XSpace";

    private static final String TIME_MANAGER_PKG = "com.vivo.familycare.local";
}
