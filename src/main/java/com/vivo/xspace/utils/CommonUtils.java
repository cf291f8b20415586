/*
 * Static helpers used across the app: they compare dotted version strings, load app and APK icons
 * or labels through the application context's PackageManager, classify the device by form
 * (foldable or flip, read by reflection) and by display size, read fold and flip state, hash bytes
 * to hex and debounce clicks. Most device checks go through getDeviceType, so when that reflective
 * lookup fails they all report an ordinary device. The mutable state used here is the last-click
 * time, read and written by isFastClick, and the ROM version that getFtRomVersion loads lazily and
 * caches.
 */
package com.vivo.xspace.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.FtBuild;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.vivo.xspace.XSpaceApp;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Locale;

import app.compat.util.EnvironmentUtils;
import app.compat.util.XSpaceLog;
import app.compat.util.SystemPropertiesCompat;

import vivo.util.VLog;

import reflect.ReflectUtils;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    /**
     * Epoch milliseconds of the previous isFastClick call. It starts at 0, so the first call never
     * counts as fast.
     */
    private static long mLastClickTime;
    /**
     * Cache for getFtRomVersion. The value 0 also means "not loaded", so a failed or zero read is
     * retried on every call.
     */
    private static float sFtVersion;
    public static boolean sFoldDevice = false;
    public static final int FAST_DOUBLE_CLICK_TIME = 500;
    public static double SCROLL_VISIBLE = 0.33;
    public static final String XSPACE_NEW_FUNC_DIR = "/data/vivo-common/virtual_system/";

    public static Boolean sNeedChangeDir = null;

    /**
     * Accepts null. An IOException is logged and swallowed, so this can be called from finally
     * blocks.
     */
    public static void closeResource(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                XSpaceLog.logError(TAG, "close resource failed: " + e);
            }
        }
    }

    /**
     * Returns true only when versionA is strictly newer. Each dot-separated segment is compared
     * first by length and then lexicographically, which gives numeric order for digit strings
     * without leading zeros. Example: for "1.10" vs "1.9" the first segments match, then "10" is
     * longer than "9", so temp = 1 and the result is true. If all shared segments match, the
     * string with more segments wins: "1.2.1" vs "1.2" gives 3 - 2 = 1. Equal strings return
     * false, and null arguments throw from split.
     */
    public static boolean compareVersion(String versionA, String versionB) {
        int temp = 0;
        String[] versionA_s = versionA.split("\\.");
        String[] versionB_s = versionB.split("\\.");
        int minLength = Math.min(versionA_s.length, versionB_s.length);
        for (int i = 0; i < minLength; i++) {
            temp = versionA_s[i].length() - versionB_s[i].length();
            if (temp != 0) {
                break;
            } else {
                temp = versionA_s[i].compareTo(versionB_s[i]);
                if (temp != 0) {
                    break;
                }
            }
        }
        if (temp == 0) {
            temp = versionA_s.length - versionB_s.length;
        }
        return temp > 0;
    }

    /**
     * Multiplies by the display density; for example 8dp at density 3.0 gives 24px.
     */
    public static float dp2px(Context context, float dp) {
        return dp * (context.getResources().getDisplayMetrics().density);
    }

    /**
     * Loads the icon of an installed package. If the name is not found, the error is logged and
     * null is returned.
     */
    @Nullable
    public static Drawable getAppIconDrawable(String packageName) {
        PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            return applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            VLog.e(TAG, "getAppIconDrawable", e);
            return null;
        }
    }

    /**
     * Same as getAppIconDrawable, but MATCH_UNINSTALLED_PACKAGES also finds packages that were
     * removed while their data was kept.
     */
    @Nullable
    public static Drawable getAppIconDrawableIncludeHidden(String packageName) {
        PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
        try {
            ApplicationInfo applicationInfo =
                    pm.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            VLog.e(TAG, "getAppIconDrawable", e);
            return null;
        }
    }


    /**
     * Parses the APK file at the path without installing it and returns its label. Returns null if
     * the file cannot be parsed or any exception occurs.
     */
    public static String getAppNameByApkPath(String fileNameInfo) {
        String appName = null;
        try {
            PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(fileNameInfo, PackageManager.GET_ACTIVITIES);
            if(info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                appName = appInfo.loadLabel(pm).toString();
            }
        }catch (Exception e){
            XSpaceLog.logError("getAppNameByApkPath", e.toString());
        }
        return appName;
    }

    /**
     * An ApplicationInfo parsed from an archive does not point at the file, so sourceDir and
     * publicSourceDir are set to the path before loadIcon. Returns null if the archive cannot be
     * parsed or decoding the icon runs out of memory.
     */
    @Nullable
    public static Drawable getApkIcon(String apkPath) {
        String sourceDir = apkPath;
        PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            ApplicationInfo appInfo = pi.applicationInfo;
            appInfo.sourceDir = sourceDir;
            appInfo.publicSourceDir = sourceDir;
            Drawable icon;
            try {
                icon = appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                XSpaceLog.logError("ApkIconLoader", e.toString());
                icon = null;
            }
            return icon;
        } else {
            return null;
        }
    }

    /**
     * Reads FtBuild once and caches the result. Any Throwable, including an absent class, is
     * logged and leaves 0, which BbkMoveCheckBox treats as a ROM older than 13.
     */
    public static float getFtRomVersion() {
        if (sFtVersion == 0.0f) {
            try {
                sFtVersion = FtBuild.getRomVersion();
            } catch (Throwable th) {
                VLog.e(TAG, "getRomVersion " + th.getMessage());
            }
        }
        return sFtVersion;
    }


    private static float getRomVersion() {
        String s = null;
        String romVersionProp = SystemPropertiesCompat.getWithDefault("ro.vivo.rom.version", null);
        if (!TextUtils.isEmpty(romVersionProp)) {
            s = romVersionProp.substring(4);
        } else {
            return 0f;
        }
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "parseFloat abort:" + e);
        }
        return 0f;
    }


    /**
     * Compares the shorter side of the real display size (system bars included), so orientation
     * does not matter. Foldable devices return false without measuring.
     */
    public static boolean is1260P(Context paramContext) {
        if (isFoldableDevice()) {
            return false;
        }
        WindowManager wm = (WindowManager) paramContext.getSystemService(Context.WINDOW_SERVICE);
        Point realSize = new Point();
        wm.getDefaultDisplay().getRealSize(realSize);
        return Math.min(realSize.x, realSize.y) == 1260;
    }

    /**
     * Applies is1260P only to the models PD2241 and PD2242; every other model returns false.
     */
    public static boolean is1260P_PD224x(Context paramContext) {
        String model = EnvironmentUtils.getProductModel();
        if (TextUtils.equals(model, "PD2241") || TextUtils.equals(model, "PD2242")) {
            return is1260P(paramContext);
        }
        return false;
    }

    /**
     * Every call stores its own time, so the result is true when the previous call from any caller
     * came within 500 ms. Example: calls at 1000 and 1400 ms give a diff of 400, which is true; a
     * third call at 2000 gives 600, which is false.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long diff = time - mLastClickTime;
        mLastClickTime = time;
        if (diff <= FAST_DOUBLE_CLICK_TIME) {
            return true;
        }
        return false;
    }

    /**
     * A null device type compares unequal, so a failed lookup means "not flip".
     */
    public static boolean isFlipDevice() {
        String deviceType = getDeviceType();
        VLog.d(TAG, "deviceType:" + deviceType);
        return TextUtils.equals(deviceType, "flip");
    }

    public static boolean isFold() {
        return (XSpaceApp.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK)
                == Configuration.SCREENLAYOUT_LONG_YES;
    }

    public static boolean isFoldableDevice() {
        String deviceType = getDeviceType();
        return TextUtils.equals("foldable", deviceType);
    }

    public static boolean isNexInnerScreen(Configuration cfg) {
        // Nex second screen
        return cfg.smallestScreenWidthDp > 600;
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Uses the same shorter-side measurement as is1260P with a threshold of at least 1440 pixels;
     * the 720 check below mirrors it with "at most".
     */
    public static boolean isOver1440P(Context paramContext) {
        boolean bool = false;
        if (!isFoldableDevice()) {
            WindowManager wm = (WindowManager) paramContext.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getRealSize(size);
            if (Math.min(size.x, size.y) >= 1440) {
                bool = true;
            }
        }
        return bool;
    }

    /**
     * getFoldableState is false only on a foldable whose configuration lacks the long flag, so
     * only such a device at ROTATION_90 returns true.
     */
    public static boolean isRotation_90_FoldDevice(Context context) {
        if (!getFoldableState()) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_90) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isUnder720P(Context paramContext) {
        boolean bool = false;
        if (!isFoldableDevice()) {
            WindowManager wm = (WindowManager) paramContext.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getRealSize(size);
            if (Math.min(size.x, size.y) <= 720) {
                bool = true;
            }
        }
        return bool;
    }

    /**
     * Non-foldable devices, including those whose type cannot be read, report true; foldables
     * report isFold().
     */
    public static boolean getFoldableState() {
        boolean isfold = false;
        if (isFoldableDevice()) {
            isfold = isFold();
        } else {
            isfold = true;
        }
        return isfold;
    }

    /**
     * Creates android.util.FtDeviceInfo by reflection and calls its getDeviceType. Any failure is
     * logged and yields null, which every caller here treats as neither foldable nor flip.
     */
    public static String getDeviceType() {
        String deviceType = null;
        Class<?> clazz = null;

        try {
            clazz = Class.forName("android.util.FtDeviceInfo");
            Method method = clazz.getDeclaredMethod("getDeviceType");
            method.setAccessible(true);
            deviceType = (String) method.invoke(clazz.newInstance());
        } catch (Exception e) {
            VLog.e(TAG, "", e);
        }

        return deviceType;
    }

    /**
     * Follows DeviceStateManagerGlobal's singleton by reflection down to the current device state
     * and takes its integer identifier. Returns true only when that identifier is 0. A reflection
     * failure sets -1, so errors report "not folded".
     */
    public static boolean getFlipState() {
        int FLIP_STATE_FOLDED = 0;
        int state = -1;
        try {
            Object currentState = ReflectUtils.on(ReflectUtils.on(ReflectUtils.on(ReflectUtils
                    .onClass("android.hardware.devicestate.DeviceStateManagerGlobal")
                    .call("getInstance").get()).field("mDeviceStateManager").get())
                    .call("getDeviceStateInfo").get()).field("currentState").get();
            // Android 15 holds a DeviceState there, earlier releases its int identifier.
            state = currentState instanceof Integer ? (Integer) currentState
                    : (Integer) ReflectUtils.on(currentState).call("getIdentifier").get();
        } catch (Exception e) {
            VLog.e(TAG, "getState error   :" + e.toString());
            state = -1;
        }
        VLog.d(TAG, "state: " + state);
        return state == FLIP_STATE_FOLDED;
    }

    /**
     * Returns null for null or empty input. Each byte is masked with 0xFF to get 0 to 255 instead
     * of a negative int, then padded to two lowercase hex digits: byte -1 gives "ff", and byte 10
     * gives "a", which becomes "0a". The output is twice the input length.
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            String hex = Integer.toHexString(src[i] & 0xFF);
            if (hex.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null for null or empty input, and otherwise a 64-character lowercase hex digest. If
     * MessageDigest throws, the result is an empty string.
     */
    public static String getSHA256(byte[] byteData) {
        MessageDigest messageDigest;

        if (byteData == null || byteData.length == 0) {
            return null;
        }

        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(byteData);
            byte[] md = messageDigest.digest();
            return CommonUtils.bytesToHexString(md);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Calls a canBeBreak method declared on Activity through reflection. If the method is absent
     * or the call fails, the error is logged and false is returned.
     */
    public static boolean canBeBreak(Activity activity) {
        boolean result = false;
        try {
            Class<?> clazz = Class.forName("android.app.Activity");
            Method method = clazz.getDeclaredMethod("canBeBreak");
            method.setAccessible(true);
            result = (Boolean) method.invoke(activity);
        } catch (Exception e) {
            XSpaceLog.logErrorWithCause(TAG, "canBeBreak error", e);
        }
        XSpaceLog.logDebug(TAG, "canBeBreak: " + result);
        return result;
    }

    /**
     * 关闭弹窗
     *
     * @param dialogInterface
     */
    public static void closeDialog(@Nullable DialogInterface dialogInterface) {
        // Null is ignored and any exception from dismiss is swallowed, so callers need not check
        // the dialog's state first.
        try {
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }
        } catch (Exception ignore) {
        }
    }
}
