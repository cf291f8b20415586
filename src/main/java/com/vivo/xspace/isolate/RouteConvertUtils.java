/*
 * Maps file paths between the owner's storage roots (/storage/emulated/0, /storage/emulated/999,
 * SD cards and OTG drives) and the profile user's storage, in either direction. All profile roots
 * are built once at class load from ProfileUserUtils.profileUserId and two string resources.
 * Status 1 maps a path into the profile user, status 0 maps it back, and an unmatched path is
 * returned unchanged.
 */
package com.vivo.xspace.isolate;

import android.text.TextUtils;

import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;

import app.compat.util.XSpaceLog;
import app.fileutil.ProfileUserUtils;

public class RouteConvertUtils {
    /**
     * Evaluated once during class initialization, so the app context must already return these
     * resources when the class is first used.
     */
    private static final String ISOLATE_DIR_NAME = XSpaceApp.getAppContext().getString(R.string.isolate_dir_name);
    private static final String SD_DIR_NAME = XSpaceApp.getAppContext().getString(R.string.def_path_sdcard);

    private static final String USER_STORAGE_ROOT = "/storage/emulated/" + ProfileUserUtils.profileUserId + "/";
    private static final String USER_SD_ROOT = "/storage/emulated/" + ProfileUserUtils.profileUserId + "/" + SD_DIR_NAME + "/";

    private static final String OWNER_ISOLATE_ROOT = "/storage/emulated/0/" + ISOLATE_DIR_NAME + "/";
    private static final String USER_ISOLATE_ROOT = "/storage/emulated/" + ProfileUserUtils.profileUserId + "/" + ISOLATE_DIR_NAME + "/";
    private static final String USER_OTG_ROOT = "/storage/emulated/" + ProfileUserUtils.profileUserId + "/OTG/";


    /**
     * isoStatus 1: 将主用户、999、sd卡及OTG路径转换到隔离用户下的对应路径
     * isoStatus 0: 将隔离用户下的路径转换回原始路径
     * 转换失败时返回原路径
     */
    public static String convertPath(String rawPath, int isoStatus) {
        XSpaceLog.logInfo("RouteConvertUtils", "convert rawPath:" + rawPath + " ,isoStatus:" + isoStatus);
        String desPath = rawPath;
        try {
            if (isoStatus == 1) {
                // Status 1 example with P as profileUserId: /storage/emulated/999/x becomes
                // /storage/emulated/P/<SD dir>/x. Files on a removable SD card go to the profile's
                // isolate directory instead.
                if (rawPath.startsWith("/storage/emulated/0/")) {
                    desPath = rawPath.replaceFirst("/storage/emulated/0/", USER_STORAGE_ROOT);
                } else if (rawPath.startsWith("/storage/emulated/999/")) {
                    desPath = rawPath.replaceFirst("/storage/emulated/999/", USER_SD_ROOT);
                } else if (RemovableDiskManager.getSdStatus(rawPath).first) {
                    String originSdRoot = RemovableDiskManager.getSdStatus(rawPath).second;
                    XSpaceLog.logInfo("RouteConvertUtils", "sd-Path:" + originSdRoot);
                    if (!TextUtils.isEmpty(originSdRoot)) {
                        // "/" 兼容代码
                        if (!originSdRoot.endsWith("/")) {
                            originSdRoot = originSdRoot + "/";
                        }
                        // replaceFirst treats originSdRoot as a regular expression and replaces
                        // its first match, which here is the leading root.
                        desPath = rawPath.replaceFirst(originSdRoot, USER_ISOLATE_ROOT);
                    }
                } else if (RemovableDiskManager.getUsbStatus(rawPath).first) {
                    String originUsbRoot = RemovableDiskManager.getUsbStatus(rawPath).second;
                    XSpaceLog.logInfo("RouteConvertUtils", "otg-Path:" + originUsbRoot);
                    if (!TextUtils.isEmpty(originUsbRoot)) {
                        // "/" 兼容代码
                        if (!originUsbRoot.endsWith("/")) {
                            originUsbRoot = originUsbRoot + "/";
                        }
                        desPath = rawPath.replaceFirst(originUsbRoot, USER_OTG_ROOT);
                    }
                }
            } else if (isoStatus == 0 && !rawPath.startsWith("/storage/emulated/0/")
                    && !rawPath.startsWith("/storage/emulated/999/") && !rawPath.startsWith("/storage/caf-999/")) {
                if (rawPath.startsWith(USER_SD_ROOT)) {
                    desPath = rawPath.replaceFirst(USER_SD_ROOT, "/storage/emulated/999/");
                } else if (rawPath.startsWith(USER_ISOLATE_ROOT)) {
                    // Paths under the profile isolate directory map to OWNER_ISOLATE_ROOT, so
                    // files that came in from an SD card return there and not to the card.
                    desPath = rawPath.replaceFirst(USER_ISOLATE_ROOT, OWNER_ISOLATE_ROOT);
                } else if (rawPath.startsWith(USER_OTG_ROOT)) {
                    desPath = rawPath.replaceFirst(USER_OTG_ROOT, "/storage/emulated/0/OTG/");
                } else if (rawPath.startsWith(USER_STORAGE_ROOT)) {
                    desPath = rawPath.replaceFirst(USER_STORAGE_ROOT, "/storage/emulated/0/");
                }
            }
        } catch (Exception e) {
            XSpaceLog.logError("RouteConvertUtils", "pathConvert abort: " + e);
            return desPath;
        }
        XSpaceLog.logInfo("RouteConvertUtils", "convert desPath:" + desPath);
        return desPath;
    }
}
