/*
 * Stops another app's package, either through a remote kill server or through system calls reached
 * by reflection. The constructor resolves the hidden IActivityManager binder and up to three
 * reflected methods, then reads the OS version and a fixed package's meta-data once to set
 * supportsKill. killPackage sends a non-forced request to the remote server when supportsKill
 * holds. Otherwise, or when the remote call throws, it drops to killPackageOrForceStop or
 * forceStopPackage, which check their reflected objects for null and log invocation failures
 * instead of throwing. A null server ends the request after logging, with no local attempt.
 */
package app.superprocess.kill;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sp.sdk.SpCallerRecord;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sdk.util.SdkLog;
import platform.reflect.FtOsInfo;
import platform.reflect.ReflectionUtils;
import sdk.spserver.SpServiceConnector;
import sdk.spserver.SuperSdk;

public class ActivityRecoverer {

    /**
     * Binder returned by the static getService call; it stays null when the interface class or the
     * call fails, which sends every local kill to the ActivityManager force-stop path.
     */
    private Object activityManagerService;
    private ActivityManager activityManager;
    /**
     * Must be set before initMethods runs, because the two interface methods are looked up only
     * while this is non-null.
     */
    private Class<?> activityManagerClass;

    /**
     * Each reflected handle stays null when its lookup fails, and every use site tests it before
     * invoking.
     */
    private Method forceStopMethod;
    private Method forceStopKeepNotificationMethod;
    private Method killPackageMethod;

    /**
     * Stays 0 when the OS version is missing or not a float, so checkVersionSupported then passes
     * only if the required OS part is 0 or less.
     */
    private float osVersion = 0;
    /**
     * Fixed at construction: true lets non-forced kills go to the remote server.
     */
    private final boolean supportsKill;

    public ActivityRecoverer() {
        activityManager = (ActivityManager) SuperSdk.getInstance().getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // IActivityManager is resolved first because fetchActivityManagerService and initMethods
        // both read activityManagerClass; if the class is missing, the service lookup is skipped
        // and the field stays null.
        try {
            activityManagerClass = ReflectionUtils.forName("android.app.IActivityManager");
            activityManagerService = fetchActivityManagerService();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Runs even when the interface class was not found, so forceStopPackageAsUser on
        // ActivityManager can still be resolved.
        initMethods();
        // osVersion must be parsed before checkVersionSupported, which compares against it.
        String ver = FtOsInfo.getInstance().getOsVersion();
        if (ver != null) {
            try {
                osVersion = Float.parseFloat(ver);
            } catch (NumberFormatException e) {
                SdkLog.errorTag("SP-ActivityRecover", "Activity recover parse os version failed.");
            }
        }
        supportsKill = checkVersionSupported();
    }

    /**
     * Stores the service in the field as well as returning it; a null activityManagerClass or any
     * reflective failure, including a ClassNotFoundException from either lookup, yields null.
     */
    private Object fetchActivityManagerService() {
        try {
            ReflectionUtils.forName("android.app.ActivityManagerNative");
            if (activityManagerClass != null) {
                activityManagerService = ReflectionUtils.invokeStatic(ActivityManager.class, activityManagerClass, "getService", null);
                return activityManagerService;

            }
        } catch (NoSuchMethodException | IllegalAccessException |
                InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The JVM initializes this holder, and so builds the single instance, on the first getInstance
     * call.
     */
    private static class ActivityRecovererHolder {
        private static final ActivityRecoverer instance = new ActivityRecoverer();
    }

    public static ActivityRecoverer getInstance() {
        return ActivityRecovererHolder.instance;
    }

    /**
     * Returns null when the package manager is unavailable, the package is not installed, it has
     * no meta-data bundle, or the key has no string value.
     */
    private String readMetaData(String packageName, String key) {
        try {
            PackageManager pm = SuperSdk.getInstance().getAppContext().getPackageManager();
            if (pm == null) {
                return null;
            }
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                return metaData.getString(key);
            }

        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.errorTag("SP-ActivityRecover", "Get meta data failed: " + packageName + ", " + key);
        }
        return null;
    }

    /**
     * 初始化相关的方法对象
     */
    private void initMethods() {
        // Each lookup runs only while its field is null, so repeated calls do not look up again;
        // on failure it logs and leaves the field null. forceStopPackageAsUser comes from the
        // public ActivityManager class, the other two from IActivityManager.
        try {
            if (forceStopMethod == null) {
                forceStopMethod = ActivityManager.class.getMethod("forceStopPackageAsUser", String.class, int.class);
                forceStopMethod.setAccessible(true);
            }
        } catch (NoSuchMethodException | IllegalArgumentException e) {
            SdkLog.errorTag("SP-ActivityRecover", "init forceStop method failed. " + e.getMessage());
        }

        if (activityManagerClass != null) {
            try {
                if (forceStopKeepNotificationMethod == null) {
                    forceStopKeepNotificationMethod = activityManagerClass.getMethod("forceStopPackageWithoutCancelNotification",
                            String.class, int.class);
                    forceStopKeepNotificationMethod.setAccessible(true);
                }
            } catch (NoSuchMethodException | IllegalArgumentException e) {
                SdkLog.errorTag("SP-ActivityRecover", "init forceStop keep notification method failed. " + e.getMessage());
            }

            try {
                if (killPackageMethod == null) {
                    killPackageMethod = activityManagerClass.getMethod("killPackage",
                            String.class, boolean.class, boolean.class, String.class, int.class);
                    killPackageMethod.setAccessible(true);
                }
            } catch (NoSuchMethodException | IllegalArgumentException e) {
                SdkLog.errorTag("SP-ActivityRecover", "init killPackage method failed. " + e.getMessage());
            }
        }
    }

    /**
     * Expects a value shaped build-os; for example "2010040-11.0" gives supportVer 2010040 and
     * supportOs 11.0, which passes when osVersion is 12.0. An empty value, a value with no dash
     * (both numbers stay 0) or a non-numeric part returns false.
     */
    private boolean checkVersionSupported() {
        String metaData = readMetaData("com.vivo.sps", "version_for_activity_recover");
        if (TextUtils.isEmpty(metaData)) {
            return false;
        }

        String[] split = metaData.split("-");
        int supportVer = 0;
        float supportOs = 0;
        try {
            if (split.length > 1) {
                supportVer = Integer.parseInt(split[0]);
                supportOs = Float.parseFloat(split[1]);
            }
        } catch (NumberFormatException e) {
            SdkLog.infoTag("SP-ActivityRecover", "parse version failed: " + e.getMessage());
            return false;
        }
        // Both bounds are inclusive: build 2010040 itself qualifies, and an osVersion equal to
        // supportOs passes.
        return supportVer >= 2010040 && osVersion >= supportOs;
    }

    public void killPackage(SpCallerRecord caller, String packageName, String reason,
                            int userId, boolean keepNotification, boolean removeActivity,
                            boolean keepAlive, boolean forceStop) {

        // Forced stops and devices that fail the version check stay local and never contact the
        // remote server.
        if (!supportsKill || forceStop) {
            killPackageOrForceStop(packageName, keepNotification, removeActivity, forceStop, reason, userId);
            return;
        }

        // A null server means the request is dropped after logging; a local fallback happens only
        // when the remote call itself throws.
        KillDispatcher spServer = SpServiceConnector.getInstance().getServer();
        if (spServer == null) {
            SdkLog.errorTag("SP-ActivityRecover", "Cannot not get Super Process Service.");
            return;
        }

        // normal kill package.
        try {
            spServer.killPackage(caller, packageName, reason, userId, keepNotification,
                    removeActivity, keepAlive, forceStop);
        } catch (Exception e) {
            // Any exception from the remote call, runtime ones included, falls back straight to
            // forceStopPackage and skips the reflected killPackage path.
            SdkLog.errorTag("SP-ActivityRecover", caller.callerName + " doKillPackage failed, use forceStop: " + e.getMessage());
            forceStopPackage(packageName, userId, keepNotification, reason);
        }
    }

    public void killPackageOrForceStop(String packageName, boolean keepNotification,
                                       boolean removeActivity, boolean forceStop,
                                       String reason, int userId) {
        // forceStop, or a missing binder or killPackage handle, goes straight to a force stop; an
        // invocation failure below falls back to the same call.
        if (forceStop || activityManagerService == null || killPackageMethod == null) {
            forceStopPackage(packageName, userId, keepNotification, reason);
            return;
        }

        try {
            // Arguments follow the looked-up signature (String, boolean, boolean, String, int):
            // the first boolean is passed as true and the second is keepNotification.
            killPackageMethod.invoke(activityManagerService,
                    packageName,
                    true,
                    keepNotification,
                    reason,
                    userId);
            String info = "killPackage: " + packageName + "[" + userId + "], " +
                    "removeActivity: " + true + ", notification: " + keepNotification + ", reason: " + reason;
            SdkLog.infoTag("SP-ActivityRecover", info);
        } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
            SdkLog.errorTag("SP-ActivityRecover", "invoke killPackage failed. " + e.getMessage());
            forceStopPackage(packageName, userId, keepNotification, reason);
        }
    }

    /**
     * Both branches stop the package for userId. Invocation errors are logged, not rethrown.
     */
    public void forceStopPackage(String packageName, int userId, boolean keepNotification, String reason) {
        try {
            SdkLog.infoTag("SP-ActivityRecover", "ForceStop: " + packageName + "[" + userId + "], " +
                    "notification: " + keepNotification + ", reason: " + reason);
            // The notification-keeping variant is used only when keepNotification is set and both
            // the binder and its handle exist; otherwise the request falls to
            // forceStopPackageAsUser on ActivityManager.
            if (keepNotification && activityManagerService != null && forceStopKeepNotificationMethod != null) {
                forceStopKeepNotificationMethod.invoke(activityManagerService, packageName, userId);
            } else if (activityManager != null && forceStopMethod != null) {
                forceStopMethod.invoke(activityManager, packageName, userId);
            } else {
                SdkLog.errorTag("SP-ActivityRecover", "ERROR: invoke forceStop failed, forceStop " + packageName + " failed.");
            }
        } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
            SdkLog.errorTag("SP-ActivityRecover", "invoke forceStop failed. " + e.getMessage());
        }
    }
}
