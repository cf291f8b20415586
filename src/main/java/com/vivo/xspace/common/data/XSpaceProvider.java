/*
 * Answers named commands from other packages through ContentProvider.call, reading and changing
 * the state of the private space feature; the table entry points query, getType and insert return
 * null, and delete and update return 0. Each call switches on the method string, reads optional
 * values from extras, consults or updates static flags held in XSpaceUtils, SecureSettings,
 * EnvironmentUtils and NordeZoUtil along with preference helpers, and answers with a fresh Bundle
 * or null. The platform calls onCreate before call, and onCreate stores the context that almost
 * every branch uses. The calling package from getCallingPackage restricts a few commands, either
 * to one exact package name or to the two launcher names checked by isLauncherPackage. The static
 * lastRunningType carries state from one minimize call to the next so that a quick repeat with the
 * same running type counts as a fast launch.
 */
package com.vivo.xspace.common.data;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;

import app.compat.util.EnvironmentUtils;
import app.compat.util.FfpmReporter;
import app.compat.util.PackageManagerCompat;
import app.compat.util.SecureSettings;
import app.compat.util.TimeManagerUtil;
import app.compat.util.XSpaceLog;
import app.filecleaner.FileOpenUtils;
import app.filecleaner.FileScanHelper;
import app.fileutil.ProfileUserUtils;
import file.image.FileEntityCache;
import nordezo.NordeZoUtil;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.common.data.utils.UserHandleUtils;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.filecheck.data.FileEntity;
import com.vivo.xspace.filecheck.space.SpaceCategory;
import com.vivo.xspace.filecheck.space.StorageManager2;
import com.vivo.xspace.isolate.IsolateUtils;
import com.vivo.xspace.transfer.tools.IsoFileTransferTools;
import com.vivo.xspace.utils.CommonUtils;
import com.vivo.xspace.utils.SizeResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import vivo.util.VLog;

/**
 * Apart from the context and lastRunningType, it keeps no per-call state, and each command builds
 * its own result Bundle.
 */
public class XSpaceProvider extends ContentProvider {

    private static final String TAG = "XSpaceProvider";

    /**
     * Set in onCreate; call copies it into XSpaceUtils.appContext on every invocation, and nearly
     * all branches pass it to helpers.
     */
    protected Context appContext;

    /**
     * Running-hide type left by the previous minimize call. Being static, it lives for the whole
     * process rather than one provider instance. The teardown path resets it to empty, and a
     * non-empty type that escapes teardown is stored here for the next fast-launch comparison.
     */
    private static String lastRunningType;


    /**
     * A null or empty method returns null before any state is touched, and unknown names reach
     * default and also return null. A known command can also return null, for example when the
     * caller is rejected or reading extras fails, so callers must treat null as "no answer" and
     * not as false.
     */
    @Override
    @SuppressLint("SecDev_Quality_03_1")
    @RequiresApi(api = Build.VERSION_CODES.R)
    public Bundle call(String method, String arg, Bundle extras) {
        XSpaceLog.logDebug(TAG, "method:" + method);
        if (TextUtils.isEmpty(method)) {
            XSpaceLog.logDebug(TAG, "method is illegal");
            return null;
        }
        // Refreshed before the switch so that XSpaceUtils holds this provider's context for every
        // branch below.
        XSpaceUtils.appContext = appContext;
        Bundle bundle;
        // Can be null; the branches that restrict callers compare it by exact string equality, so
        // a null caller never passes those checks.
        String packageName = getCallingPackage();
        XSpaceLog.logDebug(TAG, "packageName: " + packageName);
        switch (method) {
            // Works out whether the feature is enabled, caches the answer in the static
            // xspaceFuncEnabled, and returns it as the int 1 or 0.
            case "method_xspace_func_enable": {
                boolean featureProj = EnvironmentUtils.isFirstRom13Project();
                boolean hostUser = UserHandleUtils.isHostUser();
                boolean funcEnable = false;
                // On first-ROM-13 projects the stored key is never read, so enablement there
                // depends only on being the host user; for example featureProj true with hostUser
                // false gives false even if the key is set.
                if (!featureProj) {
                    funcEnable = XSpaceUtils.getBooleanKeyData("xspace_state_func_enable");
                }
                XSpaceUtils.xspaceFuncEnabled = funcEnable || (featureProj && hostUser);
                VLog.i(TAG, "KEY_XSPACE_FUNC_ENABLE:" + funcEnable
                        + " ,new pro:" + featureProj + " ,hostuser:" + hostUser);
                bundle = new Bundle();
                int state = XSpaceUtils.xspaceFuncEnabled ? 1 : 0;
                // Becomes 1 only when all three secure keys read exactly 0; a missing key reads as
                // the default -1 and leaves it at 0, and a lookup error is logged and also leaves
                // it at 0.
                int securityOpen = 0;
                try {
                    if (Settings.Secure.getInt(appContext.getContentResolver(),
                            "restore_hidden_screen_lock", -1) == 0
                            && Settings.Secure.getInt(appContext.getContentResolver(),
                            "restore_hidden_home", -1) == 0
                            && Settings.Secure.getInt(appContext.getContentResolver(),
                            "restore_hidden_auto", -1) == 0) {
                        securityOpen = 1;
                    }
                } catch (Exception e) {
                    XSpaceLog.logError(TAG, "getValue error:" + e);
                }
                // When enabled and either the keys were not all 0 or a hide record exists, the
                // record is reset and all three keys are forced to 0. A later call then sees
                // securityOpen equal to 1 unless a hide record is set again.
                if (state > 0 && (securityOpen == 0 || XSpaceSPUtils.isSetAppHideRecord(XSpaceApp.getAppContext()))) {
                    XSpaceSPUtils.resetSetAppHideRecord(XSpaceApp.getAppContext());
                    try {
                        Settings.Secure.putInt(appContext.getContentResolver(),
                                "restore_hidden_screen_lock", 0);
                        Settings.Secure.putInt(appContext.getContentResolver(),
                                "restore_hidden_home", 0);
                        Settings.Secure.putInt(appContext.getContentResolver(),
                                "restore_hidden_auto", 0);
                    } catch (Exception e) {
                        XSpaceLog.logErrorWithCause(TAG, "", e);
                    }
                }
                // An enabled state is remembered as 1. When disabled with a remembered status of
                // at least 1, an event is recorded; this branch never lowers the stored status, so
                // every later disabled call records it again.
                if (state >= 1) {
                    XSpaceSPUtils.setXspaceEnableStatus(appContext, 1);
                } else {
                    if (XSpaceSPUtils.getXspaceEnableStatus(appContext) >= 1) {
                        FfpmReporter.recordEvent(2, 1, "10113_18", "");
                    }
                }
                bundle.putInt("xspace_state_func_enable", state);
                return bundle;
            }
            case "method_xspace_func_support": {
                // Refreshes the static hostUserEnabled as a side effect, and support is reported
                // only when that flag is true and the current user is the host user.
                XSpaceUtils.hostUserEnabled = XSpaceUtils.isVerifyEnabled();
                bundle = new Bundle();
                boolean result = XSpaceUtils.hostUserEnabled && UserHandleUtils.isHostUser();
                bundle.putBoolean("xspace_state_func_support", result);
                return bundle;
            }
            // The boolean extra xspace_hide_when_lock picks the mode. Without it, or with null
            // extras, the answer is the static privacyVerified flag under
            // xspace_state_func_show_in_dock. With it, the answer is the exit-after-lock
            // preference under xspace_hide_when_lock.
            case "method_xspace_func_show_in_dock": {
                bundle = new Bundle();
                boolean isHideWhenLock = false;
                try {
                    if (extras != null) {
                        isHideWhenLock = extras.getBoolean("xspace_hide_when_lock");
                    }
                } catch (Exception e) {
                    // If reading fails, the plain dock mode is used.
                    isHideWhenLock = false;
                    XSpaceLog.logError(TAG, "METHOD_DOCK_SHOW_XSPACE error:"+e.toString());
                }
                if (!isHideWhenLock) {
                    bundle.putBoolean("xspace_state_func_show_in_dock", XSpaceUtils.privacyVerified);
                } else {
                    boolean isExit = XSpaceSPUtils.isExitAfterLockScreen(XSpaceApp.getAppContext());
                    bundle.putBoolean("xspace_hide_when_lock", isExit);
                    // The on/off report and window-list caching run only for a launcher caller
                    // while the default home is the virtual launcher.
                    if (isLauncherPackage(packageName)
                            && EnvironmentUtils.isDefaultHomeVirtualLauncher(XSpaceApp.getAppContext())) {
                        VCodeEventUtils.reportOnOffState(
                                PermissionUtils.getPrivacyState(XSpaceApp.getAppContext()));
                        NordeZoUtil.cacheWindowList(true);
                    }
                    // Launcher status is cleared only when a launcher caller asks and exiting
                    // after lock is turned on; other callers just get the flag back.
                    if (isLauncherPackage(packageName) && isExit) {
                        XSpaceLog.logDebug(TAG, "setXspaceLauncherStatus: 0");
                        EnvironmentUtils.setLauncherStatus(appContext, 0);
                    }
                }
                return bundle;
            }
            case "xspace_app_minium": {
                // Both static flags are cleared before anything else, whichever path follows.
                XSpaceUtils.privacyVerified = false;
                SecureSettings.secretLockSet = false;
                boolean isMiniumClick = false;
                try {
                    if (extras != null) {
                        isMiniumClick = extras.getBoolean("click_mini");
                    }
                    XSpaceLog.logDebug(TAG, "click mini:" + isMiniumClick);
                } catch (Exception e) {
                    XSpaceLog.logError(TAG, "KEY_XSPACE_APP_MINIUM error:"+e.toString());
                }
                // Click code 1 is reported for a minimize-button click and 7 for any other
                // minimize, including null extras or a failed read.
                if (isMiniumClick) {
                    VCodeEventUtils.reportClick(String.valueOf(1));
                } else {
                    VCodeEventUtils.reportClick(String.valueOf(7));
                }
                bundle = new Bundle();
                XSpaceLog.logDebug(TAG, "ROM14_BASED_VERSION:" + NordeZoUtil.ftRomAtLeast14);
                // On ROM 14 or later the hidden-app lists are refreshed and the running type
                // decides between full teardown and handing the type back. Older ROMs take the
                // fixed path in the else branch.
                if (NordeZoUtil.ftRomAtLeast14) {
                    XSpaceLog.logDebug(TAG, "cache-hide-apps");
                    PackageManagerCompat.updateHideAppList(appContext, true);
                    // The pair's first element goes to extraHideAppList and its second to
                    // runningHideAppList, both static in NordeZoUtil, and both are set before the
                    // running type is computed.
                    Pair<String, String> hideAppList =
                            PackageManagerCompat.getAllRunningHiddenList(appContext);
                    NordeZoUtil.extraHideAppList = hideAppList.first;
                    NordeZoUtil.runningHideAppList = hideAppList.second;
                    String runningType = NordeZoUtil.getRunningHideAppType(appContext);
                    XSpaceLog.logDebug(TAG, "running-type:" + runningType
                            + " ,sRunningListContent:" + NordeZoUtil.runningHideAppList);
                    boolean isFastLaunch = false;
                    // A fast launch needs both a fast click and the same running type as the
                    // previous call. For example, "audio" twice in quick succession counts, but
                    // "audio" followed by "microphone" does not.
                    if (CommonUtils.isFastClick() && TextUtils.equals(lastRunningType, runningType)) {
                        isFastLaunch = true;
                    }
                    // Updated on every ROM-14 minimize, before the branch, so it records the time
                    // of this call whichever path follows.
                    NordeZoUtil.lastKeepTime = System.currentTimeMillis();
                    // Teardown runs for type "normal", for "microphone" or "audio" when the
                    // preference of that name is false, or for any fast launch. For example,
                    // "audio" with the audio preference true and no fast click skips teardown and
                    // returns the type to the caller.
                    if ((TextUtils.equals(runningType, "microphone")
                            && !XSpaceSPUtils.getBooleanByKey(appContext, "microphone"))
                            || (TextUtils.equals(runningType, "audio")
                            && !XSpaceSPUtils.getBooleanByKey(appContext, "audio"))
                            || TextUtils.equals(runningType, "normal")
                            || isFastLaunch) {
                        NordeZoUtil.clearRunningHideApps(true);
                        EnvironmentUtils.setXspaceVerifyStatus(appContext, 0);
                        EnvironmentUtils.setLauncherStatus(appContext, 0);
                        TimeManagerUtil.notifyTimeManager(appContext, false);
                        XSpaceSPUtils.setLauncherDockPauseGap(appContext, SystemClock.elapsedRealtime());
                        String priPipList = XSpaceSPUtils.getPriPipList(appContext);
                        boolean existVisiablePip = false;
                        // The key is written false first so the caller always gets an explicit
                        // value, and it is overwritten with true only when a window in the stored
                        // pip list is visible.
                        bundle.putBoolean("key_xspace_exist_visiable_pri_pip", false);
                        if (NordeZoUtil.isAnyVisible(priPipList)) {
                            XSpaceLog.logDebug(TAG, "existVisiablePip");
                            existVisiablePip = true;
                            bundle.putBoolean("key_xspace_exist_visiable_pri_pip", existVisiablePip);
                        }
                        // Cleared after teardown, so the next call cannot count as a fast launch
                        // because of this call's type.
                        lastRunningType = "";
                    } else {
                        // A non-empty type that escaped teardown goes back under
                        // key_xspace_process_kill_state and is remembered for the fast-launch
                        // check. An empty type does the same status resets as teardown, but does
                        // not clear running hidden apps or check for visible windows.
                        if (!TextUtils.isEmpty(runningType)) {
                            bundle.putString("key_xspace_process_kill_state", runningType);
                            lastRunningType = runningType;
                        } else {
                            EnvironmentUtils.setXspaceVerifyStatus(appContext, 0);
                            EnvironmentUtils.setLauncherStatus(appContext, 0);
                            TimeManagerUtil.notifyTimeManager(appContext, false);
                            XSpaceSPUtils.setLauncherDockPauseGap(appContext, SystemClock.elapsedRealtime());
                        }
                    }
                } else {
                    // Pre-14 path: every starting-hidden app is made hidden, and launcher status,
                    // time manager and pause gap are reset without checking running types.
                    PackageManagerCompat.makeAllStartingHiddenToHidden(appContext);
                    EnvironmentUtils.setLauncherStatus(appContext, 0);
                    TimeManagerUtil.notifyTimeManager(appContext, false);
                    XSpaceSPUtils.setLauncherDockPauseGap(appContext, SystemClock.elapsedRealtime());
                }
                // Both ROM paths report no dock guide on minimize.
                bundle.putBoolean("need_show_dock_guide", false);
                return bundle;
            }
            // Unlike minimize, exit always makes starting-hidden apps hidden and resets launcher
            // status without looking at running types. It also stores -10000 as the pause gap
            // where minimize stores the current elapsed time.
            case "xspace_app_exit": {
                XSpaceUtils.privacyVerified = false;
                EnvironmentUtils.setLauncherStatus(appContext, 0);
                SecureSettings.secretLockSet = false;
                VCodeEventUtils.reportClick(String.valueOf(2));
                VCodeEventUtils.reportOnOffState(PermissionUtils.getPrivacyState(appContext));
                PackageManagerCompat.makeAllStartingHiddenToHidden(appContext);
                TimeManagerUtil.notifyTimeManager(appContext, false);
                XSpaceSPUtils.setLauncherDockPauseGap(appContext, -10000L);
                bundle = new Bundle();
                boolean isFirstEnter = false;
                // The first-enter check runs only when defaultText is non-empty and not "2". When
                // the user is entering for the first time, the first-exit flag is set to false.
                if (!TextUtils.isEmpty(XSpaceSPUtils.defaultText) &&
                        !TextUtils.equals("2", XSpaceSPUtils.defaultText)) {
                    isFirstEnter = XSpaceSPUtils.isFirstEnterXspace(XSpaceApp.getAppContext());
                    if (isFirstEnter) {
                        XSpaceSPUtils.setXspaceFirstExit(appContext, false);
                    }
                }
                // The ternary binds looser than ||, so the guide is false whenever a dock slide
                // exists or isFtRom141Plus is set, and otherwise equals isFirstEnter. For example,
                // no slide, flag false and first enter true gives true.
                bundle.putBoolean("need_show_dock_guide",
                        XSpaceSPUtils.isHasSlideDocker(appContext)
                                || EnvironmentUtils.isFtRom141Plus ?
                                false : isFirstEnter);
                return bundle;
            }
            case "method_dock_slide_to_remove_xspace": {
                // Only the two launcher packages can reset the pause gap; every caller gets null.
                if (isLauncherPackage(packageName)) {
                    XSpaceSPUtils.setLauncherDockPauseGap(appContext, -10000L);
                }
                return null;
            }
            case "method_check_need_recovery_data_restrict": {
                bundle = new Bundle();
                // needShow is true only when the spatial iso status and its never-remind flag are
                // both off, and Android Q (API 29) or lower forces it to false.
                boolean needShow = !XSpaceSPUtils.isSpatialIsoStatus(XSpaceApp.getAppContext())
                        && !XSpaceSPUtils.isSpatialIsoNeverRemindStatus(XSpaceApp.getAppContext());
                needShow = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? false : needShow;
                // result is false only when the status changed to "yes", the iso file entrance
                // must show, and cancel status is off. In that case the answer is false whatever
                // needShow says; otherwise the answer is needShow.
                boolean result = !TextUtils.equals(XSpaceSPUtils.getSpatialStatusChanged(XSpaceApp.getAppContext()), "yes")
                        || !EnvironmentUtils.isNeedShowIsoFileEntrance(appContext)
                        || XSpaceSPUtils.isSpatialIsoCancelStatus();
                bundle.putBoolean("check_need_recovery_data_restrict", result ? needShow : false);
                return bundle;
            }
            case "method_xspace_cancle_dlg_need_launch": {
                // Exactly the negation of result in the previous command, so these two commands
                // never both allow their dialog.
                boolean needLaunch = TextUtils.equals(XSpaceSPUtils.getSpatialStatusChanged(XSpaceApp.getAppContext()), "yes")
                        && EnvironmentUtils.isNeedShowIsoFileEntrance(appContext)
                        && !XSpaceSPUtils.isSpatialIsoCancelStatus();
                bundle = new Bundle();
                bundle.putBoolean("xspace_iso_cancle_dlg_launch", needLaunch);
                return bundle;
            }
            case "method_wallpaper_action": {
                // With save_action true, the wallpaper_white extra (default false) is stored and
                // an empty bundle comes back. Otherwise the stored style is returned. Null extras
                // or a read error also give an empty bundle.
                bundle = new Bundle();
                try {
                    if (extras != null) {
                        boolean isSave = extras.getBoolean("save_action", false);
                        if (isSave) {
                            boolean isWhite = extras.getBoolean("wallpaper_white", false);
                            XSpaceSPUtils.setWallpaperWhiteStyle(appContext, isWhite);
                        } else {
                            boolean isWhite = XSpaceSPUtils.isWallpaperWhiteStyle(appContext);
                            bundle.putBoolean("wallpaper_white", isWhite);
                        }
                    }
                } catch (Exception e) {
                    XSpaceLog.logError(TAG, "wallper action error:" + e);
                }
                return bundle;
            }
            case "method_xspace_iso_files_entrance_show": {
                bundle = new Bundle();
                // Q and lower always report false without asking EnvironmentUtils.
                boolean needShow = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                        ? EnvironmentUtils.isNeedShowIsoFileEntrance(appContext) : false;
                bundle.putBoolean("xspace_iso_file_entrance_show", needShow);
                return bundle;
            }
            case "method_xspace_has_privicy_data": {
                bundle = new Bundle();
                boolean hasPriData = EnvironmentUtils.isXSpaceHasData(appContext);
                bundle.putBoolean("xspace_has_privicy_data", hasPriData);
                return bundle;
            }
            case "method_check_need_set_secret": {
                boolean hasPriData = EnvironmentUtils.isXSpaceHasData(appContext);
                boolean hasSecretKey = SecureSettings.hasSecretPassword(appContext);
                XSpaceLog.logDebug(TAG, "check need set-pwd for filemanager >> " +
                        "xSpaceHasData:" + hasPriData + ", hasSecretPassword:" + hasSecretKey);
                // A secret is needed only when there is neither private data nor a secret
                // password; either one existing makes this false.
                boolean needSet = !hasPriData && !hasSecretKey;
                bundle = new Bundle();
                bundle.putBoolean("check_need_set_secret", needSet);
                return bundle;
            }
            case "method_xspace_check_need_verify_for_recent_card": {
                bundle = new Bundle();
                boolean verify = XSpaceUtils.needDockVerify();
                boolean xSpaceHasData = EnvironmentUtils.isXSpaceHasData(appContext);
                boolean hasSecretPassword = SecureSettings.hasSecretPassword(appContext);
                XSpaceLog.logDebug(TAG, "check need verify for recent >> needVerify:" + verify
                        + ", xSpaceHasData:" + xSpaceHasData
                        + ", hasSecretPassword:" + hasSecretPassword);
                // True when the dock requires verification, or when data exists without a
                // password. For example, verify false, data true and password false gives true.
                boolean needShow = xSpaceHasData && !hasSecretPassword;
                bundle.putBoolean("need_verify_for_recent_card", needShow || verify);
                return bundle;
            }
            case "method_data_size_xspace": {
                SizeResult sizeResult = app.compat.util.XSpaceUtils.getSizeFromFileManager(XSpaceApp.getAppContext());
                // A null size makes the whole call return null rather than an empty bundle.
                if (sizeResult == null) {
                    XSpaceLog.logDebug(TAG, "fetchFileStatisticsInfo >> sizeResult is null");
                    return null;
                } else {
                    bundle = new Bundle();
                    // Size and unit are joined with no separator.
                    bundle.putString("xspace_data_size", sizeResult.showSize + sizeResult.showUnit);
                    return bundle;
                }
            }
            case "method_xspace_data_restrict_support": {
                bundle = new Bundle();
                boolean isShowSpace = XSpaceSPUtils.isSpatialIsoStatus(XSpaceApp.getAppContext());
                // Q and lower always report true, the opposite default of the entrance and
                // recovery checks above.
                isShowSpace = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? true : isShowSpace;
                bundle.putBoolean("xspace_data_restrict_status", isShowSpace);
                return bundle;
            }
            case "method_xspace_check_need_show_upgrade_guide": {
                bundle = new Bundle();
                // A comma is appended so that the substring test and the append below keep entries
                // comma-separated; for example a stored "dock" becomes "dock," before the test.
                String guideCacheEntranceBackup = XSpaceUtils.getStringKeyData("key_upgrade_guide_entrance") + ",";
                String entrance = "";
                // With null extras the entrance stays empty, and the empty string is contained in
                // any list, so such a call goes through the time check.
                if (extras != null) {
                    try {
                        entrance = extras.getString("key_upgrade_guide_entrance");
                    } catch (Exception e) {
                        XSpaceLog.logError(TAG, "METHOD_CHECK_NEED_SHOW_UPGRADE_GUIDE error:" + e.toString());
                        return null;
                    }
                }
                boolean needShowUpgradeGuide = true;
                // Settings entrance: && binds tighter than ||, so the guide is hidden when verify
                // is on with a first-ROM-13 project, or when the stored enable key is on.
                if (TextUtils.equals(entrance, "settings")) {
                    boolean simplePrivacyOpen = XSpaceUtils.isVerifyEnabled() && EnvironmentUtils.isFirstRom13Project()
                            || XSpaceUtils.getBooleanKeyData("xspace_state_func_enable");
                    if (simplePrivacyOpen) {
                        needShowUpgradeGuide = false;
                    }
                } else if (!XSpaceUtils.isVerifyEnabled() || XSpaceUtils.getBooleanKeyData("xspace_state_func_enable")
                        || (XSpaceUtils.isVerifyEnabled() && EnvironmentUtils.isFirstRom13Project())
                        || !UserHandleUtils.isHostUser()) {
                    // Other entrances: the guide is hidden when verify is off, the enable key is
                    // on, verify is on with a first-ROM-13 project, or the caller runs outside the
                    // host user.
                    needShowUpgradeGuide = false;
                } // the first call from an entrance records it; later calls wait 3 days
                else if (!guideCacheEntranceBackup.contains(entrance)) {
                    // For example, a stored "dock," and entrance "recent" store "dock,recent" and
                    // the guide is shown this time.
                    XSpaceUtils.addStringRecord("key_upgrade_guide_entrance",
                            guideCacheEntranceBackup + entrance);
                } else {
                    // For a repeat entrance the guide stays hidden while a pause time is stored
                    // (not -1) and lies within 3 days, which is 259,200,000 ms, on either side of
                    // now because of Math.abs.
                    long lastPauseTime = XSpaceSPUtils.getUpgradeGuidePauseGap(XSpaceApp.getAppContext());
                    if (lastPauseTime != -1L && Math.abs(lastPauseTime - System.currentTimeMillis())
                            <= 24 * 3600 * 1000L * 3) {
                        needShowUpgradeGuide = false;
                    }
                }
                bundle.putBoolean("need_show_upgrade_guide", needShowUpgradeGuide);
                return bundle;
            }
            case "method_xspace_app_open_with_user_verify": {
                // Always asks for user verification; no input changes this answer.
                bundle = new Bundle();
                boolean needViewVerify = true;
                bundle.putBoolean("xspace_app_launch_user_verify", needViewVerify);
                return bundle;
            }
            case "method_xspace_func_move_app_in_state": {
                bundle = new Bundle();
                // Returns defaultValue as text, unless it equals -10000, in which case the stored
                // hide-app uid string is returned instead.
                String value = String.valueOf(XSpaceSPUtils.defaultValue);
                if (XSpaceSPUtils.defaultValue == -10000) {
                    value = XSpaceSPUtils.getHideAppUid(appContext);
                }
                bundle.putString("method_xspace_func_move_app_in_pkg_uid", value);
                // Both sources are reset after reading, so a value is handed out only once and the
                // next call gets the stored uid, now empty.
                XSpaceSPUtils.setHideAppUid(appContext, "");
                XSpaceSPUtils.defaultValue = -10000;
                return bundle;
            }
            case "method_xspace_app_move_out": {
                // Null extras leave -10000 as the uid passed on to handleMoveAppOut. A failed read
                // returns null before anything is moved.
                int pkgUid = -10000;
                try {
                    if (extras != null) {
                        pkgUid = extras.getInt("xspace_app_move_out_uid");
                    }
                } catch (Exception e) {
                    XSpaceLog.logError(TAG, "METHOD_APP_MOVE_OUT error:" + e.toString());
                    return null;
                }
                bundle = new Bundle();
                bundle.putInt("xspace_app_move_out_uid", pkgUid);
                bundle.putBoolean("xspace_app_move_out_state", PermissionUtils.handleMoveAppOut(appContext, pkgUid));
                // Sent after the move attempt whatever its result, and only to this app's own
                // package, via setPackage.
                Intent intent = new Intent("com.vivo.xspace.action.FILE_STATISTIC_ACTION");
                intent.setPackage("com.vivo.xspace");
                appContext.sendBroadcast(intent);
                XSpaceLog.logDebug(TAG, "send broast FILE_STATISTIC_ACTION");
                return bundle;
            }
            case "method_xspace_app_move_in": {
                // Only one exact caller package may move apps in; every other caller, including a
                // null one, gets null.
                if (!TextUtils.equals("com.vivo.easyshare", packageName)) {
                    return null;
                }
                int pkgUId = -10000;
                String packagePrivateSave = "";
                try {
                    if (extras != null) {
                        pkgUId = extras.getInt("xspace_app_move_in_userid");
                        packagePrivateSave = extras.getString("xspace_app_move_in_pkg");
                        // An empty package name stops the move and returns null.
                        if (TextUtils.isEmpty(packagePrivateSave)) {
                            XSpaceLog.logError(TAG, "METHOD_APP_MOVE_IN pkg empty!");
                            return null;
                        }
                        // Previous device info comes from the transfer preferences, and
                        // IsoFileTransferTools.defaultOldDeviceInfo is used when that is empty.
                        // The package and user id must match an app recorded there, or the call
                        // returns null.
                        SharedPreferences sp = appContext.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE);
                        String oldDeviceInfo = sp.getString("old_DeviceInfo", "");
                        if (TextUtils.isEmpty(oldDeviceInfo)) {
                            oldDeviceInfo = IsoFileTransferTools.defaultOldDeviceInfo;
                        }
                        if (!IsoFileTransferTools.matchOldApp(oldDeviceInfo, packagePrivateSave, pkgUId)) {
                            XSpaceLog.logError(TAG, "content not match!");
                            return null;
                        }
                    }
                } catch (Exception e) {
                    XSpaceLog.logError(TAG, "METHOD_APP_MOVE_IN error:" + e.toString());
                    return null;
                }
                bundle = new Bundle();
                bundle.putInt("xspace_app_move_in_userid", pkgUId);
                bundle.putString("xspace_app_move_in_pkg", packagePrivateSave);
                // A user id of exactly 999 looks the uid up with the true flag; any other id uses
                // false.
                int pkgUid = pkgUId != 999
                        ? PackageManagerCompat.getPkgUid(appContext, packagePrivateSave, false)
                        : PackageManagerCompat.getPkgUid(appContext,
                        packagePrivateSave, true);
                bundle.putBoolean("xspace_app_move_in_state",
                        PermissionUtils.handleMoveAppIn(appContext, pkgUid));
                XSpaceLog.logDebug(TAG, "METHOD_APP_MOVE_IN, pkg:"
                        + packagePrivateSave + " ,userid:" + pkgUId);
                return bundle;
            }
            case "method_xspace_recent_card_delete": {
                // Starting-hidden apps are made hidden and the pause gap is reset first. Then
                // dockHideUri observers are notified, and an exit request carrying
                // extra_exit_xspace is broadcast to this app's own package. Null is always
                // returned.
                PackageManagerCompat.makeAllStartingHiddenToHidden(appContext);
                XSpaceSPUtils.setLauncherDockPauseGap(appContext, -10000L);
                appContext.getContentResolver().notifyChange(XSpaceUtils.dockHideUri, null);
                Intent intent = new Intent();
                intent.setAction("com.vivo.xspace.action.EXIT_XSPACE_PAGE");
                intent.setPackage(appContext.getPackageName());
                intent.putExtra("extra_exit_xspace", true);
                appContext.sendBroadcast(intent);
                return null;
            }
            case "method_xspace_settings_raw_show_status": {
                bundle = new Bundle();
                bundle.putBoolean("xspace_show_status",
                        XSpaceSPUtils.isSettingsRawEntranceShow(appContext));
                return bundle;
            }
            case "method_xspace_privacy_file_manage_support": {
                bundle = new Bundle();
                boolean support = EnvironmentUtils.isPfManageSupported(appContext);
                bundle.putBoolean("xspace_privacy_file_manage_support", support);
                return bundle;
            }
            case "method_xspace_check_privacy_name_status": {
                bundle = new Bundle();
                bundle.putBoolean("xspace_need_show_icon_name", XSpaceSPUtils.isPrivacyNameStatus());
                return bundle;
            }
            case "method_xspace_need_hide_xspace_entrance": {
                bundle = new Bundle();
                bundle.putBoolean("xspace_need_hide_entrance", !XSpaceSPUtils.isOtherEntranceShow(appContext));
                // On 14.1 and later, the recent-task and move-file keys come from their own
                // preferences. Older ROMs reuse the other-entrance flag for recent tasks and leave
                // out the move-file key.
                if (EnvironmentUtils.isFtRom141Plus) {
                    bundle.putBoolean("xspace_need_hide_entrance_for_recent_task",
                            !XSpaceSPUtils.isAppBackEntranceShow());
                    bundle.putBoolean("xspace_need_hide_entrance_for_move_file",
                            !XSpaceSPUtils.isFileMoveEntranceShow());
                } else {
                    bundle.putBoolean("xspace_need_hide_entrance_for_recent_task",
                            !XSpaceSPUtils.isOtherEntranceShow(appContext));
                }
                return bundle;
            }
            case "method_xspace_if_safebox_has_files": {
                bundle = new Bundle();
                // A migrate state of 4 makes the answer false, and the safebox is not checked.
                boolean hasFiles = EnvironmentUtils.getMigrateState() != 4
                        && EnvironmentUtils.isSafeBoxExistFiles();
                bundle.putBoolean("safebox_has_files", hasFiles);
                return bundle;
            }
            case "method_space_isolation_size": {
                // Returns null below 14.1.
                if (!EnvironmentUtils.isFtRom141Plus) {
                    XSpaceLog.logError(TAG, "method_space_isolation_size not support below 141");
                    return null;
                }
                bundle = new Bundle();
                // One category at index 0 is handed to StorageManager2, and its usedSize and
                // cacheSize are read as soon as setProgressCallbacks returns. The values returned
                // are whatever the category holds at that moment.
                SpaceCategory category = new SpaceCategory("");
                SparseArray<SpaceCategory> categories = new SparseArray<>();
                categories.put(0, category);
                StorageManager2.getInstance(appContext).setProgressCallbacks(categories);
                bundle.putLong("space_single_size", category.usedSize);
                bundle.putLong("space_app_size", category.cacheSize);
                return bundle;
            }
            case "method_xspace_dock_slide_support": {
                bundle = new Bundle();
                bundle.putBoolean("xspace_dock_slide_status",
                        XSpaceSPUtils.isDockSlideEntranceShow(XSpaceApp.getAppContext()));
                return bundle;
            }
            case "method_xspace_file_iso": {
                bundle = new Bundle();
                try {
                    // Null extras or a missing id array throw inside this try; the error is logged
                    // and the bundle comes back without xspace_file_iso_res.
                    long[] fileIds = extras.getLongArray("xspace_file_iso_ids");
                    int isoState = extras.getInt("xspace_file_iso_state");
                    ArrayList<String> results = new ArrayList<>();
                    // Each file is moved first and its _data path is looked up afterwards, so the
                    // reported path is read after the move.
                    for (long fileId : fileIds) {
                        IsolateUtils.moveFileByMediaId(appContext, fileId, isoState, null);
                        String filePath = "";
                        Cursor cursor = null;
                        try {
                            cursor = appContext.getContentResolver().query(
                                    MediaStore.Files.getContentUri("external"),
                                    new String[]{"_data"}, "_id = ?", new String[]{"" + fileId}, null);
                            filePath = "";
                            // The loop keeps the last row's path. With no row or a query error the
                            // path stays empty; for example, id 42 with no row yields "42,".
                            while (cursor != null && cursor.moveToNext()) {
                                filePath = cursor.getString(0);
                            }
                        } catch (Exception e) {
                            XSpaceLog.logError(TAG, "acrossUserFileMove prepare error :" + e.getMessage());
                        } finally {
                            // The cursor is closed in finally so it is released on every path,
                            // including query errors.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        results.add(fileId + "," + filePath);
                    }
                    bundle.putStringArrayList("xspace_file_iso_res", results);
                } catch (Exception e) {
                    XSpaceLog.logError(TAG, "METHOD_XSPACE_FILE_ISO error:" + e.toString());
                }
                return bundle;
            }
            case "method_iso_list_modify": {
                // Same single-caller check as the move-in command; other callers get null.
                if (!TextUtils.equals("com.vivo.easyshare", packageName)) {
                    return null;
                }
                bundle = new Bundle();
                if (extras != null) {
                    try {
                        // An iso_list_modify of 1 adds a restriction for the caller's package. Any
                        // other value, including a missing key that reads 0, removes it. Null
                        // extras return an empty bundle.
                        if (extras.getInt("iso_list_modify", 0) == 1) {
                            bundle.putBoolean("iso_list_status",
                                    PermissionUtils.addRestrict(packageName, false));
                        } else {
                            bundle.putBoolean("iso_list_status",
                                    PermissionUtils.removeRestrict(packageName, false));
                        }
                    } catch (Exception e) {
                        XSpaceLog.logError(TAG, "wallper action error:" + e);
                    }
                }
                return bundle;
            }
            case "method_xspace_iso_status_changed": {
                bundle = new Bundle();
                bundle.putBoolean("xspace_iso_status_changed",
                        TextUtils.equals(XSpaceSPUtils.getSpatialStatusChanged(XSpaceApp.getAppContext()), "yes"));
                return bundle;
            }
            case "method_xspace_open_smartshot_video": {
                try {
                    VLog.d(TAG, "video uri: " + EnvironmentUtils.smartShotVideoUri);
                    // Runs only on 14.1 and later with a pending video uri, and is posted to the
                    // main handler with a 100 ms delay. The command returns null without waiting
                    // for it.
                    if (EnvironmentUtils.isFtRom141Plus && EnvironmentUtils.smartShotVideoUri != null) {
                        XSpaceApp.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EnvironmentUtils.openPendingSmartShotVideo();
                            }
                        }, 100L);
                    }
                } catch (Exception e) {
                    XSpaceLog.logError(TAG, "method_xspace_open_smartshot_video error:" + e);
                }
                return null;
            }
            case "method_xspace_face_detect_enable_status": {
                bundle = new Bundle();
                boolean switchOn = XSpaceSPUtils.isFaceDetectEnable(XSpaceApp.getAppContext());
                boolean mainCameraOn = PermissionUtils.isMainSpaceSensorPrivacy("camera");
                boolean xspaceCameraOn = PermissionUtils.isXspaceSensorPrivacy("camera");
                VLog.d(TAG, "mainCameraOn:" + mainCameraOn + " ,xspaceCameraOn:" + xspaceCameraOn
                        + " ,switch_status:" + switchOn);
                // True only when the face-detect switch and camera privacy in both the main space
                // and the private space are all on.
                bundle.putBoolean("xspace_face_detect_status", switchOn && mainCameraOn && xspaceCameraOn);
                return bundle;
            }
            case "method_xspace_change_wallpaper": {
                bundle = new Bundle();
                String wallpaperPath = XSpaceSPUtils.getWallpaperPath(getContext());
                String customWallpaperPath = XSpaceSPUtils.getCustWallpaperPath();
                try {
                    // A non-empty custom path wins and returns at once, with no fold variant.
                    if (!TextUtils.isEmpty(customWallpaperPath)) {
                        bundle.putParcelable("wallpaper", ParcelFileDescriptor.open(new File(customWallpaperPath),
                                ParcelFileDescriptor.MODE_READ_ONLY));
                        return bundle;
                    }
                    // Otherwise the default wallpaper is opened, plus a fold variant when a file
                    // named with the "_fold" suffix exists. The receiver gets these read-only
                    // descriptors through the bundle.
                    bundle.putParcelable("wallpaper", ParcelFileDescriptor.open(new File(wallpaperPath),
                            ParcelFileDescriptor.MODE_READ_ONLY));
                    File foldFile = new File(wallpaperPath + "_fold");
                    if (foldFile.exists()) {
                        bundle.putParcelable("wallpaper_fold", ParcelFileDescriptor.open(foldFile,
                                ParcelFileDescriptor.MODE_READ_ONLY));
                    }
                } catch (FileNotFoundException e) {
                    XSpaceLog.logError(TAG, "METHOD_XSPACE_CHANGE_WALLPAPER error:" + e.toString());
                    FfpmReporter.recordEvent(2, 0, "10113_2", wallpaperPath);
                }
                return bundle;
            }
            case "method_xspace_app_permission_check": {
                bundle = new Bundle();
                String checkType = "";
                boolean checkState = false;
                try {
                    if (extras != null) {
                        checkType = extras.getString("permission_check_type");
                        checkState = extras.getBoolean("permission_check_state");
                    }
                    XSpaceLog.logDebug(TAG, "permission-check type:" + checkType + " ,state:" + checkState);
                } catch (Exception e) {
                    // A failed read of extras returns null; null extras leave an empty type, so
                    // only the type key is written.
                    XSpaceLog.logError(TAG, "METHOD_PERMISSION_CHECK error:" + e.toString());
                    return null;
                }
                // "wlan" and "data" change the access, broadcast the switch change with uid
                // -10000, and return the result of the setter. "location", "camera" and "audio" go
                // through setXspacePrivacy. Any other type leaves only permission_check_type in
                // the bundle.
                if (TextUtils.equals(checkType, "wlan")) {
                    boolean result = PermissionUtils.setWlanAccess(appContext, checkState);
                    PermissionUtils.sendWifiSwitchChanged(appContext, -10000, checkState);
                    XSpaceLog.logDebug(TAG, "set wlan state:" + checkState + ", result:" + result);
                    bundle.putBoolean("permission_check_state", result);
                } else if (TextUtils.equals(checkType, "data")) {
                    boolean result = PermissionUtils.setMobileAccess(appContext, checkState);
                    PermissionUtils.sendDataSwitchChanged(appContext, -10000, checkState);
                    XSpaceLog.logDebug(TAG, "set mobile state:" + checkState + ", result:" + result);
                    bundle.putBoolean("permission_check_state", result);
                } else if (TextUtils.equals(checkType, "location")) {
                    bundle.putBoolean("permission_check_state",
                            PermissionUtils.setXspacePrivacy("location", checkState));
                } else if (TextUtils.equals(checkType, "camera")) {
                    bundle.putBoolean("permission_check_state",
                            PermissionUtils.setXspacePrivacy("camera", checkState));
                } else if (TextUtils.equals(checkType, "audio")) {
                    bundle.putBoolean("permission_check_state",
                            PermissionUtils.setXspacePrivacy("audio", checkState));
                }
                bundle.putString("permission_check_type", checkType);
                return bundle;
            }
            case "method_xspace_iso_file_fd_get": {
                if (TextUtils.isEmpty(packageName)) {
                    return null;
                }
                // The caller's package is mapped to a cache index. Index -1, an empty package or a
                // missing cache entry return null before any file is opened.
                int fileIndex = FileOpenUtils.getPlayerPriority(packageName);
                if (fileIndex == -1) {
                    return null;
                }
                bundle = new Bundle();
                FileEntity.ItemEntity entity =
                        FileEntityCache.getInstance().getEntityMap().get(fileIndex);
                if (entity == null) {
                    return null;
                }
                String path = entity.path;
                XSpaceLog.logDebug(TAG, "OPEN FILE ITEM = " + path);
                File file = new File(path);
                try {
                    bundle.putParcelable("xspace_hide_file_fd",
                            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                    bundle.putString("xspace_hide_file_name", file.getName());
                } catch (FileNotFoundException e) {
                    XSpaceLog.logError(TAG, "getIsolationFile error" + e.getMessage());
                    FfpmReporter.recordFileFdFailure(1, 1, "10113_9", VLog.getStackTraceString(e),
                            packageName, path, String.valueOf(fileIndex));
                }
                return bundle;
            }
            case "method_xspace_support_smartshot": {
                bundle = new Bundle();
                boolean supportSmartShot = false;
                try {
                    // True only on 14.1 and later when the privacy launcher's meta-data holds the
                    // int 1. A missing package throws and is caught, and a missing key reads 0;
                    // both give false.
                    if (EnvironmentUtils.isFtRom141Plus) {
                        ApplicationInfo info = XSpaceApp.getAppContext().getPackageManager()
                                .getApplicationInfo("com.vivo.privacylauncher", PackageManager.GET_META_DATA);
                        if (info != null) {
                            Bundle metaData = info.metaData;
                            if (metaData != null) {
                                supportSmartShot = metaData.getInt("vivo.xspace.support.smartshot.video") == 1;
                            }
                        }
                    }
                } catch (Exception e) {
                    XSpaceLog.logError(TAG, "method_xspace_support_smartshot error:" + e.toString());
                }
                VLog.d(TAG, "xspace_support_smartshot: " + supportSmartShot);
                bundle.putBoolean("xspace_support_smartshot", supportSmartShot);
                return bundle;
            }
            case "method_xspace_iso_files_count": {
                // Stays -1 when extras are null or the read fails, and -1 is passed on to the
                // count as is.
                int fileType = -1;
                if (extras != null) {
                    try {
                        fileType = extras.getInt("xspace_iso_file_type");
                    } catch (Exception e) {
                        XSpaceLog.logError(TAG, "METHOD_DOCK_SHOW_XSPACE error:" + e.toString());
                        fileType = -1;
                    }
                }
                // Scan caches are cleared before every count.
                FileScanHelper.clearCaches();
                bundle = new Bundle();
                bundle.putInt("xspace_iso_file_num_get", FileScanHelper.getTotalFileCount(appContext, fileType));
                return bundle;
            }
            case "method_xspace_drag_pri_staus": {
                bundle = new Bundle();
                // Below 14.1 the answer is always false.
                if (!EnvironmentUtils.isFtRom141Plus) {
                    VLog.d(TAG, "func starts with OS4.1");
                    bundle.putBoolean("xspace_drag_pri_staus", false);
                    return bundle;
                }
                boolean isPrivacyDrag = false;
                if (extras != null) {
                    try {
                        String dragPkg = extras.getString("xspace_drag_pkg");
                        int dragUid = extras.getInt("xspace_drag_uid");
                        VLog.d(TAG, "dragPkg:" + dragPkg + " ,dragUid:" + dragUid);
                        boolean privacyApp = true;
                        // This is a text prefix test. With profileUserId 11, for example, uid
                        // 1110234 starts with "11" and counts as private without the hidden check.
                        // Otherwise isVHidden decides, with the flag true when the uid text starts
                        // with "999". Null extras or an error give false.
                        if (!String.valueOf(dragUid).startsWith(String.valueOf(ProfileUserUtils.profileUserId))) {
                            if (PackageManagerCompat.isVHidden(appContext, dragPkg,
                                    String.valueOf(dragUid).startsWith("999"))) {
                                VLog.d(TAG, "dragapp privacy.");
                            } else {
                                privacyApp = false;
                            }
                        }
                        isPrivacyDrag = privacyApp;
                    } catch (Exception e) {
                        XSpaceLog.logError(TAG, "METHOD_PRI_SITUATION_DRAG error:" + e);
                    }
                }
                bundle.putBoolean("xspace_drag_pri_staus", isPrivacyDrag);
                return bundle;
            }
            case "method_xspace_smartwindow_recovery": {
                // The stored pip list is sent with state false, then the list is cleared and the
                // secure flag is set to 0. There is no try here, so an exception reaches the
                // caller. Null is always returned.
                NordeZoUtil.sendSmartWindowState(appContext, XSpaceSPUtils.getPriPipList(appContext), false);
                XSpaceSPUtils.setPriPipList(appContext, "");
                Settings.Secure.putInt(appContext.getContentResolver(), "xspace_smartwindow_recovery", 0);
                return null;
            }
            case "method_xspace_share_smartshot_video": {
                if (extras != null) {
                    try {
                        String shareUri = extras.getString("smart_shot_file_uri_share");
                        String mimeType = extras.getString("smart_shot_file_mime_type_share");
                        String shareTitle = extras.getString("smart_shot_share_title");
                        VLog.d(TAG, "share uri: " + shareUri + "; smartShotMimeType: " + mimeType
                                + "; smartShotTitle: " + shareTitle);
                        // The file is shared only when a uri string is present; the mime type and
                        // title may be null. Null is always returned.
                        if (!TextUtils.isEmpty(shareUri)) {
                            EnvironmentUtils.shareFile(XSpaceApp.getAppContext(), Uri.parse(shareUri),
                                    mimeType, shareTitle, true);
                        }
                    } catch (Exception e) {
                        XSpaceLog.logError(TAG, "smart_shot_file_share error:" + e);
                    }
                }
                return null;
            }
            case "method_xspace_usage_status": {
                bundle = new Bundle();
                // Reports usage as the inverse of the first-enter flag.
                bundle.putBoolean("xspace_usage_status", !XSpaceSPUtils.isFirstEnterXspace(appContext));
                return bundle;
            }
            case "method_xspace_check_exit_privacy_apps": {
                bundle = new Bundle();
                // True when at least one hidden app uid exists.
                bundle.putBoolean("xspace_exit_privacy_apps",
                        PermissionUtils.getHideAppUids(XSpaceApp.getAppContext()).length > 0);
                return bundle;
            }
            case "method_xspace_need_show_enterset_dlg": {
                bundle = new Bundle();
                // Always false; this dialog is never requested.
                bundle.putBoolean("xspace_need_show_enterset_dlg", false);
                return bundle;
            }
            case "method_xspace_if_has_secret": {
                bundle = new Bundle();
                boolean xSpaceHasData = EnvironmentUtils.isXSpaceHasData(appContext);
                boolean hasSecretPassword = SecureSettings.hasSecretPassword(appContext);
                XSpaceLog.logDebug(TAG, "check need verify for recent >> xSpaceHasData:" + xSpaceHasData
                        + ", hasSecretPassword:" + hasSecretPassword);
                // False only when data exists without a password. For example, data true and
                // password false gives false, and no data gives true.
                bundle.putBoolean("check_has_secret", !(xSpaceHasData && !hasSecretPassword));
                return bundle;
            }
            case "method_xspace_double_up_support": {
                bundle = new Bundle();
                bundle.putBoolean("xspace_see_from_desktop", SecureSettings.isDoubleUpSlideEnabled(appContext));
                return bundle;
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Saves the context that call depends on; returning true tells the platform the provider
        // loaded.
        appContext = getContext();
        return true;
    }

    /**
     * Table queries are not served here; every command goes through call.
     */
    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Exact comparison against two launcher package names; a null package never matches, so gated
     * launcher-only steps are skipped.
     */
    private boolean isLauncherPackage(String packageName) {
        //the list is supposed to be "com.evmerel.launcher2" or "com.vivo.privacylauncher"
        return TextUtils.equals("com.evmerel.launcher2", packageName)
                || TextUtils.equals("com.vivo.privacylauncher", packageName);
    }
}
