/*
 * Holds static helpers that tell the rest of the app what the surrounding system and companion
 * packages support, and that drive the space launcher. Most checks read a boolean or int from
 * another package's manifest meta-data through PackageManager and return false when the lookup
 * throws. Several of them use the privacy launcher package when isFtRom141Plus and
 * XSpaceApp.privacyLauncherInstalled both hold, and the older launcher package otherwise. Some
 * checks also keep a per-feature status int in XSpaceSPUtils: they report through FfpmReporter
 * when a feature stored as supported is now missing, and they store 1 the first time support is
 * seen. Other members cache system properties in static fields, build view and share intents, and
 * write launcher state into Settings.Secure.
 */
package app.compat.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FtBuild;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import app.fileutil.ProInitUtils;
import app.fileutil.ProfileUserUtils;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.EntrySourceUtils;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.filecheck.space.StorageManager2;
import com.vivo.xspace.isolate.IsolateUtils;
import com.vivo.xspace.utils.CommonUtils;
import com.vivo.xspace.utils.SizeResult;
import net.weldavik.NetUtils;
import nordezo.NordeZoUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import vivo.util.VLog;

public class EnvironmentUtils {

    private static final String TAG = "EnvironmentUtils";

    /**
     * Consumed by startVirtualLauncher, which passes it as the virtual_launcher_toast extra and
     * then resets it to an empty string, so a message set here reaches only the next launch
     * intent.
     */
    public static String virtualLauncherToast;
    /**
     * Filled lazily by getFirstOsVersion. Once it is non-empty the reflective lookup is not
     * repeated. When the lookup fails or yields nothing, the cache holds "0" instead.
     */
    public static String firstOsVersion;
    public static String stateMessage;
    /**
     * setLauncherStatus clears this when it writes status 0. No code in this class sets it to
     * true.
     */
    public static boolean xspaceLauncherRunning;
    public static boolean stateReady;
    public static boolean stateChecked;
    public static boolean stateUpdated;
    public static boolean stateVisible;
    public static boolean stateLocked;
    /** Set by PictureVideoAppActivity from isGalleryEditEnlargeSupported; the grid adapters show their "more" button only while it is set. */
    public static boolean pendingFlag;
    /**
     * Boxed so that null can mean "not read yet". isUninstallableInLauncher fills it from a system
     * property on first use and returns the cached value afterwards.
     */
    private static Boolean uninstallableInLauncher;
    /**
     * The pending capture to open inside the profile user. handleSmartShotIntent or
     * startVirtualLauncher sets it from an incoming intent, and openPendingSmartShotVideo clears
     * it after one attempt to open it. smartShotFileIsGif chooses between the GIF viewer and the
     * video viewer.
     */
    public static Uri smartShotVideoUri;
    public static boolean smartShotFileIsGif;
    /** Version name of the loaded theme wallpapers; their files lie in "<name>_res" of the wallpaper dir. */
    public static String sThemeWallPaperFolderName;
    /** Set by WallPaperListActivity: the launcher takes fold wallpapers, so every "_small" file is a thumbnail. */
    public static boolean needMigrateFlag;
    /** Set by VerifyActivity from isFileManagerSupportSetSecret(); the file-safe widgets read it. */
    public static boolean mirrorFlag;
    /** Set by VerifyActivity from isAppClassNullSupported(). */
    public static boolean extraFlag;
    /**
     * Evaluated once when the class loads. A version reported later by CommonUtils is not seen.
     * Many methods below use this flag to choose the privacy launcher package over the older
     * launcher.
     */
    public static boolean isFtRom141Plus = CommonUtils.getFtRomVersion() >= 14.1;
    /**
     * The methods below do not use these two URIs. They call the provider's base authority with
     * the method names method_safe_box_file_state and method_migrate_state.
     */
    public static final Uri SAFE_BOX_FILE_STATE_URI = Uri.parse("content://com.android.fileManager.XSpaceProvider/method_safe_box_file_state");
    public static final Uri MIGRATE_STATE_URI = Uri.parse("content://com.android.fileManager.XSpaceProvider/method_migrate_state");
    /**
     * cropFlags and cropFlagValues are parallel arrays and their order must stay aligned.
     * getCropFlagIndex returns an index into cropFlags, and the same index picks the number from
     * cropFlagValues. For example, a path ending in cropflag5 gives index 3 and value 5.
     */
    public static final String[] cropFlags = {"cropflag1", "cropflag2", "cropflag3", "cropflag5"};
    public static final int[] cropFlagValues = {1, 2, 3, 5};
    /**
     * Every installed entry must carry the entrance-hide flag for isNeedShowEntranceHide to return
     * true. The array reference is final but its contents are not: that method overwrites the
     * older launcher entry with the privacy launcher name, and the change lasts for the life of
     * the process.
     */
    private static final String[] entranceHidePackages = {"com.iqoo.secure", "com.evmerel.launcher2", "com.vivo.gallery",
            "com.android.VideoPlayer", "com.android.filemanager"};
    private static final String[] entranceHideNewPackages = {"com.vivo.agent"};
    /**
     * isNeedShowIsoFileEntrance reads these as three pairs: two audio players, two video players
     * and two document apps. One installed member of a pair that carries the flag is enough to
     * mark that role as supported.
     */
    private static final String[] isoSupportPackages = {"com.android.bbkmusic", "com.vivo.base.player", "com.android.VideoPlayer",
            "com.vivo.defaultPlayer", "com.vivo.smartoffice", "com.yozo.vivo.office"};
    /**
     * "unknown" is the sentinel for "not read yet". The property read also defaults to "unknown",
     * so on a device without the property getProductModel reads the property again on every call.
     */
    private static String currentPdName = "unknown";
    private static String[] targetModels = {"PD2133", "PD2134", "PD2135", "PD2145"};
    /**
     * isPfManageSupported requires both packages to declare the privacy-file-manage flag.
     */
    private static final String[] pfManagePackages = {"com.vivo.gallery", "com.android.filemanager"};
    /**
     * Read by isBuildVersionSupported only while this is still null.
     */
    private static String buildVersion = null;

    /**
     * Builds an implicit view intent for a GIF URI. NEW_TASK lets it start from a non-activity
     * context, such as the application context used by openPendingSmartShotVideo. The read grant
     * lets the chosen viewer open a content URI it does not own.
     */
    public static Intent createGifViewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(uri, "image/gif");
        return intent;
    }
    public static String getProductModel() {

        if (TextUtils.equals(currentPdName, "unknown")) {
            currentPdName = SystemPropertiesCompat.getWithDefault("ro.vivo.product.model", "unknown");
        }
        VLog.d(TAG, "current pd-name:" + currentPdName);
        return currentPdName;
    }

    /**
     * Returns the versionName of the theme resources package. If the name is null or empty, or the
     * package is not found (the exception is caught and logged), it returns an empty string.
     */
    public static String getThemeResVersionName() {
        String versionName = "";
        try {
            versionName = XSpaceApp.getAppContext().getPackageManager().getPackageInfo("com.evmerel.theme.resources", 0).versionName;
            if (!TextUtils.isEmpty(versionName) && versionName.length() > 0) {
                return versionName;
            }
            return "";
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "getThemeResVersionName error:" + e.toString());
        }
        return versionName;
    }

    /**
     * Reads the dock-slide-close flag from the launcher variant chosen by isFtRom141Plus and
     * privacyLauncherInstalled. A missing package, missing meta-data or missing key all give
     * false. Only NameNotFoundException is caught here, so other runtime exceptions reach the
     * caller.
     */
    public static boolean isLauncherSlideSupportClose(Context context) {
        //vivo.dock.slide.close.support
        boolean slideClosed = false;
        try {
            ApplicationInfo appInfo;
            if (isFtRom141Plus && XSpaceApp.privacyLauncherInstalled) {
                appInfo = context.getPackageManager().getApplicationInfo("com.vivo.privacylauncher", PackageManager.GET_META_DATA);
            } else {
                appInfo = context.getPackageManager().getApplicationInfo("com.evmerel.launcher2", PackageManager.GET_META_DATA);
            }
            Bundle metaData = appInfo.metaData;
            slideClosed = metaData != null && metaData.getBoolean("vivo.dock.slide.close.support", false);
        } catch (PackageManager.NameNotFoundException e) {
            XSpaceLog.logErrorWithCause(TAG, "getActivityMetadata", e);
        }
        XSpaceLog.logDebug(TAG, "isLauncherSlideSupportClose:" + slideClosed);
        return slideClosed;
    }

    /**
     * Decides from the older launcher's versionCode alone, with no meta-data lookup, and queries
     * that package even on 14.1 and later. Foldable devices need at least 110500024 and other
     * devices at least 110000084. For example, versionCode 110000100 passes on a phone but fails
     * on a foldable. A missing package is caught and gives false.
     */
    public static boolean isLauncherSupportDoubleSlide(Context context) {
        boolean supported = false;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo("com.evmerel.launcher2", 0); // 获取packageInfo

            if (CommonUtils.isFoldableDevice()) {
                if (packInfo.versionCode >= 110500024) {
                    supported = true;
                }
            } else {
                if (packInfo.versionCode >= 110000084) {
                    supported = true;
                }
            }
        } catch (Exception e) {
            XSpaceLog.logErrorWithCause(TAG, "isLauncherSupportDoubleSlide error :", e);
        }
        return supported;
    }

    /**
     * Uses the same launcher choice as isLauncherSlideSupportClose. getBoolean without a default
     * gives false when the key is absent, so only an explicit true enables fold wallpapers.
     */
    public static boolean isWallpaperFoldSupported() {
        boolean supported = false;
        try {
            ApplicationInfo info;
            if (isFtRom141Plus && XSpaceApp.privacyLauncherInstalled) {
                info = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.vivo.privacylauncher", PackageManager.GET_META_DATA);
            }else{
                info = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.evmerel.launcher2", PackageManager.GET_META_DATA);
            }
            if (null != info && info.metaData != null) {
                supported = info.metaData.getBoolean("vivo.xspace.wallpaper.support.fold");
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isLauncherSupportWallPaperFold error:" + e.toString());
        }

        return supported;
    }

    /**
     * Two foldable product models are ruled out before any package lookup. All other devices read
     * the adapter-widget flag from the privacy launcher package whether or not isFtRom141Plus
     * holds. A device without that package gets false.
     */
    public static boolean isNewLayoutSupported() {
        boolean foldDevice = CommonUtils.sFoldDevice;
        if (foldDevice) {
            String productModel = getProductModel();
            if (TextUtils.equals(productModel, "PD2303")||TextUtils.equals(productModel, "PD2337")) {
                return false;
            }
        }

        boolean supported = false;
        try {
            ApplicationInfo appinfo = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.vivo.privacylauncher", PackageManager.GET_META_DATA);
            if (null != appinfo && appinfo.metaData != null) {
                supported = appinfo.metaData.getBoolean("vivo.privacylauncher.support.adapter.widget");
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "changeNewLayout error:" + e.toString());
        }
        XSpaceLog.logError(TAG, "changeNewLayout is: " + supported);

        return supported;
    }

    /*判断是否要展示保密空间隐藏的引导页*/
    public static boolean isNeedShowEntranceHide(final Context context) {
        // Returns true only when every installed package in entranceHidePackages declares the
        // entrance-hide flag. Packages that are not installed are skipped, so if none of them is
        // installed the result is true. The stored status int controls the side effects: a
        // positive value means support was seen before, so a miss is reported; a negative value
        // means support was never seen, so the first success stores 1; zero does neither.
        StringBuilder pkgVersionBuild = new StringBuilder();
        int priSpaceMode = XSpaceSPUtils.getIntByKey(context, "pref_key_entrance_hide_support_status");

        boolean supported = false;
        try {
            boolean pkgSupported = false;
            boolean allSupported = true;
            for (int i = 0; i < entranceHidePackages.length; i++) {
                //14.1 rom版本下，使用的是新桌面
                if (isFtRom141Plus && XSpaceApp.privacyLauncherInstalled) {
                    // Because the array is static, this rename persists. Later calls look up the
                    // privacy launcher under this slot without repeating the condition.
                    if (TextUtils.equals(entranceHidePackages[i], "com.evmerel.launcher2")) {
                        entranceHidePackages[i] = "com.vivo.privacylauncher";
                    }
                }
                // Installation is decided here by NetUtils. isNeedShowIsoFileEntrance uses
                // isAppInstalled instead.
                if (!(NetUtils.isPackageInstalled(entranceHidePackages[i], context))) {
                    VLog.d(TAG, "not install package: " + entranceHidePackages[i]);
                    continue;
                }

                // This call can still throw. Any exception leaves the loop, skips the remaining
                // packages and leaves supported false, which can then trigger a report.
                ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(entranceHidePackages[i], PackageManager.GET_META_DATA);
                // Reset for every package, so a flag read for an earlier package cannot carry
                // over.
                pkgSupported = false;

                if (null != appinfo && appinfo.metaData != null) {
                    pkgSupported = appinfo.metaData.getBoolean("vivo.xspace.support.entrance_hide");
                }

                if (!pkgSupported) {
                    XSpaceLog.logDebug(TAG, "not support pkg:" + entranceHidePackages[i]);
                    if (priSpaceMode > 0) {
                        try {
                            String packageName = entranceHidePackages[i];
                            // Each unsupported package adds an entry of the form
                            // "pkg,versionCode|". A version code of 0 or less is written as NULL,
                            // which gives "pkg,NULL|".
                            int versionCode = FfpmReporter.getPackageVersionCode(context, packageName);
                            String version = "NULL";
                            if (versionCode > 0) {
                                version = String.valueOf(versionCode);
                            }
                            pkgVersionBuild.append(packageName);
                            pkgVersionBuild.append(",");
                            pkgVersionBuild.append(version);
                            pkgVersionBuild.append("|");
                        } catch (Exception e) {
                            XSpaceLog.logError(TAG, "prepare-hide-ffpm data exp:" + e.toString());
                        }
                    }
                    allSupported = false;
                }
            }
            supported = allSupported;

        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isNeedShowEntranceHide error:" + e.toString());
        }
        XSpaceLog.logDebug(TAG, "isNeedShowEntranceHide:" + supported);
        //只在上次设置为1且本次不满足的时候上报
        if (priSpaceMode > 0 && !supported) {
            FfpmReporter.recordEvent(2, 1, "10113_12", pkgVersionBuild.toString());
        }
        // Stores the first observed success so that later failures get reported. A stored 1 is
        // never cleared here.
        if (priSpaceMode < 0 && supported) {
            XSpaceSPUtils.setIntByKey(context, "pref_key_entrance_hide_support_status", 1);
        }
        return supported;
    }

    /**
     * Requires every package in entranceHideNewPackages to carry the entrance_hide_new flag.
     * Unlike isNeedShowEntranceHide, uninstalled packages are not skipped: getApplicationInfo
     * throws for them, which returns false. This method reads no status preference and sends no
     * report.
     */
    public static boolean isNeedShowEntranceHideNew(Context context) {

        boolean supported = false;
        try {
            boolean allSupported = true;
            for (int i = 0; i < entranceHideNewPackages.length; i++) {
                ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(entranceHideNewPackages[i], PackageManager.GET_META_DATA);
                if (null != appinfo && appinfo.metaData != null) {
                    supported = appinfo.metaData.getBoolean("vivo.xspace.support.entrance_hide_new");
                }

                if (!supported) {
                    XSpaceLog.logDebug(TAG, "not support pkg:" + entranceHideNewPackages[i]);
                    allSupported = false;
                }
            }
            return allSupported;

        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isNeedShowEntranceHideNEW error:" + e.toString());
        }
        return false;

    }

    /*判断是否需要显示ISO文件*/
    public static boolean isNeedShowIsoFileEntrance(Context context) {
        // Android 10 (API 29) and earlier never show the entrance.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return false;
        }
        // One flag per role. Each role is ORed over its pair of packages and combined into the
        // result after the loop.
        boolean isAudioSupport = false, isVideoSupport = false, isDocSupport = false;
        StringBuilder pkgVersionBuild = new StringBuilder();
        int priSpaceMode = XSpaceSPUtils.getIntByKey(context, "pref_key_iso_support_status");

        boolean supported = false;
        String supportTag = "";
        String currentPackage = "";
        try {
            for (int i = 0; i < isoSupportPackages.length; i++) {
                //应用未安装，直接跳过
                if (!isAppInstalled(isoSupportPackages[i], context)) {
                    continue;
                }
                // Remembered so that, if an exception is thrown, the report tag can name the
                // package that was being processed.
                currentPackage = isoSupportPackages[i];

                ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(isoSupportPackages[i], PackageManager.GET_META_DATA);
                // Reset for each package. The role flags below keep what earlier packages
                // contributed.
                supported = false;
                if (null != appinfo && appinfo.metaData != null) {
                    supported = appinfo.metaData.getBoolean("vivo.xspace.support.hide_file_open");
                }
                // Example: the music package declares the flag and the base player does not.
                // isAudioSupport becomes true and stays true, because |= never turns it back to
                // false.
                if ("com.yozo.vivo.office".equals(isoSupportPackages[i]) || "com.vivo.smartoffice".equals(isoSupportPackages[i])) {
                    isDocSupport |= supported;
                }
                if ("com.vivo.defaultPlayer".equals(isoSupportPackages[i]) || "com.android.VideoPlayer".equals(isoSupportPackages[i])) {
                    isVideoSupport |= supported;
                }
                if ("com.android.bbkmusic".equals(isoSupportPackages[i]) || "com.vivo.base.player".equals(isoSupportPackages[i])) {
                    isAudioSupport |= supported;
                }
                if (!supported) {
                    XSpaceLog.logDebug(TAG, "iso not support pkg:" + isoSupportPackages[i]);
                    if (priSpaceMode > 0) {
                        try {
                            String packageName = isoSupportPackages[i];
                            int versionCode = FfpmReporter.getPackageVersionCode(context, packageName);
                            String version = "NULL";
                            if (versionCode > 0) {
                                version = String.valueOf(versionCode);
                            }
                            pkgVersionBuild.append(packageName);
                            pkgVersionBuild.append(",");
                            pkgVersionBuild.append(version);
                            pkgVersionBuild.append("|");
                        } catch (Exception e) {
                            XSpaceLog.logError(TAG, "prepare-iso-ffpm data exp:" + e.toString());
                        }
                    }
                }
            }
            XSpaceLog.logDebug(TAG, "isAudioSupport = " + isAudioSupport + " ,isDocSupport = " + isDocSupport + " ,isVideoSupport = " + isVideoSupport);
            // Audio and video are both required. Documents are required only when
            // isUninstallableInLauncher is false. For example, audio true, video true, documents
            // false and the property "yes" give true. The non-short-circuit & and | evaluate
            // isUninstallableInLauncher on every pass through here, and that call also logs.
            supported = isAudioSupport & isVideoSupport & (isDocSupport | isUninstallableInLauncher());
            // The tag is appended after the per-package entries, so the report ends with
            // "audio,doc,video|". When an exception occurred it ends with "package,exception|"
            // instead.
            supportTag = isAudioSupport + "," + isDocSupport + "," + isVideoSupport;
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isNeedShowIsoFileEntrance error:" + e.toString());
            // Any exception part-way through the scan makes the result false, whatever the role
            // flags had reached.
            supported = false;
            supportTag = currentPackage + "," + e.toString();
        }
        pkgVersionBuild.append(supportTag);
        pkgVersionBuild.append("|");
        //只在上次设置为1且本次不满足的时候上报
        if (priSpaceMode > 0 && !supported) {
            FfpmReporter.recordEvent(2, 1, "10113_10", pkgVersionBuild.toString());
        }
        if (priSpaceMode < 0 && supported) {
            XSpaceSPUtils.setIntByKey(context, "pref_key_iso_support_status", 1);
        }
        return supported;
    }

    /**
     * 查询 PackageInstaller 是否支持 support.vivo.app.install_and_uninstall
     *
     * @return 元数据值为1时为true，否则为false
     */
    public static boolean isPackageInstallerSupported() {
        // Starts at -1 so that a missing package or missing meta-data counts as unsupported.
        // getInt returns 0 for an absent key and the default for a value of another type, such as
        // a boolean. Only exactly 1 enables the feature: a value of 2 gives false.
        int supported = -1;
        try {
            ApplicationInfo appinfo = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.android.packageinstaller", PackageManager.GET_META_DATA);
            if (null != appinfo && appinfo.metaData != null) {
                supported = appinfo.metaData.getInt("support.vivo.app.install_and_uninstall");
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isLauncherSupportWallPaperFold error:" + e.toString());
        }

        return (1 == supported);
    }

    /**
     * Uses the same launcher choice as the other launcher checks and reads the icon-name flag.
     * Failures give false.
     */
    public static boolean isPrivacyNameSupported() {
        boolean supported = false;
        try {
            ApplicationInfo appInfo;
            if (isFtRom141Plus && XSpaceApp.privacyLauncherInstalled) {
                appInfo = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.vivo.privacylauncher", PackageManager.GET_META_DATA);
            }else {
                appInfo = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.evmerel.launcher2", PackageManager.GET_META_DATA);
            }
            if (null != appInfo && appInfo.metaData != null) {
                supported = appInfo.metaData.getBoolean("vivo.xspace.support.icon.name");
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isPrivacyNameSupport error:" + e.toString());
        }
        return supported;
    }

    /**
     * Reads the recorder package's entrance-hide flag. If that package has no meta-data bundle,
     * the NullPointerException is caught and the result is false.
     */
    public static boolean isRecorderSupported() {
        boolean supported = false;
        try {
            ApplicationInfo info = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.android.bbksoundrecorder", PackageManager.GET_META_DATA);
            supported = info.metaData.getBoolean("vivo.xspace.support.entrance_hide", false);
        } catch (Exception e) {
            XSpaceLog.logErrorWithCause(TAG, "isRecorderSupported", e);
        }
        XSpaceLog.logDebug(TAG, "isRecorderSupported:" + supported);
        return supported;
    }

    /**
     * Answers from the NordeZoUtil.ftRomAtLeast14 flag alone. No process or settings lookup is
     * made.
     */
    public static boolean isLauncherStarted() {
        return NordeZoUtil.ftRomAtLeast14;
    }

    /**
     * 从FileManager查询保密空间文件数量
     *
     * @return 文件存在为true，否则为false
     */
    public static boolean isSafeBoxExistFiles() {
        // Calls the file manager provider's method_safe_box_file_state. A null bundle, a missing
        // key or any exception (for example, no such provider) leaves the count at 0. The result
        // is true only for a positive safeFileCount.
        Uri uri = Uri.parse("content://com.android.fileManager.XSpaceProvider");
        Bundle extras;
        int safeFileCount = 0;
        try {
            extras = XSpaceApp.getAppContext().getContentResolver().call(uri, "method_safe_box_file_state", null, null);
            if (extras != null) {
                safeFileCount = extras.getInt("safeFileCount", 0);
            }
        } catch (Exception e) {
            // 出现异常，按照没有文件处理
            XSpaceLog.logError(TAG, "testGetSize==safeFileCount:" + safeFileCount);
        }
        XSpaceLog.logDebug(TAG, "isSafeBoxExistFiles==safeFileCount:" + safeFileCount);
        if (safeFileCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The property is read once. The read's null default compares unequal to "yes", so only the
     * exact value "yes" enables this. The debug log is written on every call.
     */
    public static boolean isUninstallableInLauncher() {
        if (uninstallableInLauncher == null) {
            uninstallableInLauncher = TextUtils.equals("yes", SystemPropertiesCompat.getWithDefault("ro.vivo.uninstallable.in.launcher.support", null));
        }
        XSpaceLog.logDebug(TAG, "ro.vivo.uninstallable.in.launcher.support = " + uninstallableInLauncher);
        return uninstallableInLauncher;
    }

    /**
     * Checks three sources in order and returns true at the first hit. First come hidden apps in
     * the dual user, checked only when getSupHideApps reports 2 or more. Then come hidden apps for
     * the current user, then files. Flag value 14 is passed to both hidden-app queries unchanged.
     */
    public static boolean isXSpaceHasData(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        // 1-检查有数据的隐藏应用
        if (PackageManagerCompat.getSupHideApps() >= 2) {
            int dualUserId = PackageManagerCompat.getDualUserId(mContext);
            List<ApplicationInfo> appsWithoutDual = PackageManagerCompat
                    .getAllHiddenApplicationsAsUser(pm, 14, dualUserId);

            if (appsWithoutDual != null && appsWithoutDual.size() > 0) {
                boolean hasHiddenDualApp = appsWithoutDual.size() > 0;
                if (hasHiddenDualApp) {
                    XSpaceLog.logDebug(TAG, "isXSpaceHasData >> hasHiddenDualApp");
                    return true;
                }
            }
        }

        List<ApplicationInfo> appsWithDual = PackageManagerCompat.getAllHiddenApplications(pm,
                14);

        if (appsWithDual != null && appsWithDual.size() > 0) {
            boolean hasHiddenApp = appsWithDual.size() > 0;
            if (hasHiddenApp) {
                XSpaceLog.logDebug(TAG, "isXSpaceHasData >> hasHiddenApp");
                return true;
            }
        }

        // 3-检查有无文件
        boolean hasFile = false;
        // On 14.1 and later, StorageManager2.hasSpecialSpace decides whether files exist. Earlier
        // versions ask the file manager for sizes, and only a used size above 0 counts.
        if (isFtRom141Plus) {
            StorageManager2 sm = StorageManager2.getInstance(mContext);
            hasFile = sm.hasSpecialSpace();
        } else {
            SizeResult sizeResult = XSpaceUtils.getSizeFromFileManager(mContext);
            // A null size result ends the check as "no data", even though the hidden-app checks
            // above were already negative.
            if (sizeResult == null) {
                XSpaceLog.logDebug(TAG, "isXSpaceHasData >> SizeResult is null");
                return false;
            }
            hasFile = sizeResult.usedSize > 0;
        }

        if (hasFile) {
            XSpaceLog.logDebug(TAG, "isXSpaceHasData >> hasFile");
            return true;
        }

        XSpaceLog.logDebug(TAG, "isXSpaceHasData >> no hidden app and no file");
        return false;
    }

    /**
     * Resolves the default HOME activity and requires both the package and the class of the
     * virtual-system launcher for the launcher variant in use. When no default is set,
     * resolveActivity can return the system resolver, which fails the match. A null result throws,
     * the exception is caught, and the answer is false.
     */
    public static boolean isDefaultHomeVirtualLauncher(Context context) {
        boolean isHomeVirtualSystemLauncher = false;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (
                    isFtRom141Plus && XSpaceApp.privacyLauncherInstalled ?("com.vivo.privacylauncher".equals(res.activityInfo.packageName))&&"com.vivo.privacylauncher.VirtualSystemLauncher".equals(res.activityInfo.name):
                    ("com.evmerel.launcher2".equals(res.activityInfo.packageName))&&("com.evmerel.virtualsystem.VirtualSystemLauncher".equals(res.activityInfo.name))
            ) {
                isHomeVirtualSystemLauncher = true;
            }
        } catch (Exception e) {
            VLog.e(TAG, "getDefaultHomeIsVirtualSystemLauncher error:" + e.toString());
        }

        return isHomeVirtualSystemLauncher;
    }

    /** Read once by XSpaceApp at start from the states this class already has. */
    public static boolean sFeatureState;
    public static boolean sConfigState;
    public static boolean sDeviceState;

    /**
     * isFeatureDisabled always returns false, so this is always true.
     */
    public static boolean readFeatureState() {
        return !isFeatureDisabled();
    }

    /**
     * Delegates to isBuildVersionSupported, which caches the build property on first use.
     */
    public static boolean readConfigState() {
        return isBuildVersionSupported();
    }

    /**
     * Returns the cached CommonUtils.sFoldDevice value. No new fold query is made here.
     */
    public static boolean readDeviceState() {
        return CommonUtils.sFoldDevice;
    }

    /** The PRO edition: its profile user keeps only the apps of ProfileAppUtils.allApps. */
    public static boolean isProVersion() {
        // True only when ProfileUserUtils.profileUserId is above zero. An id of 0 or below counts
        // as not PRO.
        return ProfileUserUtils.profileUserId > 0;
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Starts the pending capture as the profile user. GIFs go to createGifViewIntent; other files
     * go to createVideoViewIntent with type "screenrecord", which sends the preview extra
     * "screenrecord_pre". The URI is cleared whether the start succeeded or threw, so each capture
     * gets one attempt. smartShotFileIsGif is left unchanged.
     */
    public static void openPendingSmartShotVideo() {
        Uri videoUri = smartShotVideoUri;
        if (videoUri != null) {
            Intent itt = smartShotFileIsGif ? EnvironmentUtils.createGifViewIntent(videoUri) : EnvironmentUtils.createVideoViewIntent(videoUri, "screenrecord");
            try {
                XSpaceApp.getAppContext().startActivityAsUser(itt, UserHandle.of(ProfileUserUtils.profileUserId));
            } catch (Exception e) {
                VLog.e(TAG, "open video error,userset=" + ProInitUtils.proUserReady + ",USERID=" + ProfileUserUtils.profileUserId + ",error=" + e.toString());
            }
            smartShotVideoUri = null;
        }
    }

    /**
     * An intent whose URI extra is missing or empty keeps the previous pending URI and GIF flag.
     * openPendingSmartShotVideo then opens that earlier URI if it is still set.
     */
    public static void handleSmartShotIntent(Intent intent) {
        VLog.d(TAG, "smart_shot_xspace_noti: " + intent.getBooleanExtra("smart_shot_xspace_noti", false));
        String videoUri = intent.getStringExtra("smart_shot_file_uri");
        if (!TextUtils.isEmpty(videoUri)) {
            smartShotVideoUri = Uri.parse(videoUri);
            smartShotFileIsGif = intent.getBooleanExtra("smart_shot_file_is_gif", false);
        }
        VLog.d(TAG, "openSmartShotVideoInXspace sSmartShotVideoUri: " + smartShotVideoUri + ";  sSmartShotFileIsGIF: " + smartShotFileIsGif);
        openPendingSmartShotVideo();
    }

    /**
     * Uses a custom view action instead of ACTION_VIEW, so only an activity that declares that
     * action can handle it. The preview type gets the suffix _pre, so "screenrecord" becomes
     * "screenrecord_pre". EXCLUDE_FROM_RECENTS keeps the viewer's task out of the recents list.
     */
    public static Intent createVideoViewIntent(Uri uri, String type) {
        Intent intent = new Intent("com.vivo.gallery.ACTION_VIEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // give the
        // receiveing
        // activity the
        // permission

        intent.setDataAndType(uri, "video/*");
        intent.putExtra("smartshot_preview_type", type + "_pre");
        return intent;
    }

    /**
     * Grants read and write access to the URI to every package that resolves the intent with
     * MATCH_DEFAULT_ONLY. shareFile passes a chooser intent, so the resolved activity is the
     * system chooser rather than each share target. The grants stay in effect until they are
     * revoked.
     */
    public static void grantUriPermissionToResolvers(Context context, Uri uri,
                                                     Intent intent) {
        List<ResolveInfo> rList = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo res : rList) {
            context.grantUriPermission(res.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Writes status to the Settings.Secure key xspace_launcher_status, which isLauncherStatusOn
     * reads back, and then applies side effects. Status 0 clears xspaceLauncherRunning. Status 1
     * with ftRomAtLeast14 empties the saved running list and, if a window list is cached, sets the
     * smart-window recovery flag. With isFtRom141Plus, status 1 adds restrictions for each
     * IsolateUtils.IGNORED_PACKAGES entry and any other status removes them. A failed first write
     * is only logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static void setLauncherStatus(Context context, int status) {
        if (status == 0) {
            xspaceLauncherRunning = false;
        }
        try {
            XSpaceLog.logDebug(TAG, "set xspace_launcher_status: " + status);
            Settings.Secure.putInt(context.getContentResolver(), "xspace_launcher_status", status);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "exit xspace-launcher Exception: " + e.getMessage());
        }
        if (status == 1 && NordeZoUtil.ftRomAtLeast14) {
            NordeZoUtil.saveRunningList("");
            String priPipList = XSpaceSPUtils.getPriPipList(context);
            if (!TextUtils.isEmpty(priPipList)) {
                XSpaceLog.logDebug(TAG, "with cached-window-list");
                Settings.Secure.putInt(context.getContentResolver(), "xspace_smartwindow_recovery", status);
            }
        }
        if (isFtRom141Plus) {
            if (status == 1) {
                for (String pack : IsolateUtils.IGNORED_PACKAGES) {
                    PermissionUtils.addRestrict(pack, false);
                }
            } else {
                for (String pack : IsolateUtils.IGNORED_PACKAGES) {
                    PermissionUtils.removeRestrict(pack, false);
                }
            }
        }
    }

    /**
     * Turning verification on (1) is skipped unless the virtual launcher is the default home and a
     * secret password exists. Any other status, including 0, is always written.
     */
    public static void setXspaceVerifyStatus(Context context, int status) {
        if (status == 1 && (!isDefaultHomeVirtualLauncher(context) || !SecureSettings.hasSecretPassword(context))) {
            return;
        }

        try {
            XSpaceLog.logDebug(TAG, "set xspace_launcher_need_verify: " + status);
            Settings.Secure.putInt(context.getContentResolver(), "xspace_launcher_need_verify", status);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "setXspaceVerifyStatus Exception: " + e.getMessage());
        }
    }

    /**
     * Wraps an ACTION_SEND in a chooser. The ClipData copy of the URI lets the read-grant flag
     * apply to the stream. When isTaskService is set, setFlags replaces the chooser intent's flags
     * with NEW_TASK alone, which callers outside an activity need.
     */
    public static void shareFile(Context mContext, Uri uri,  String type, String title, boolean isTaskService) {
        Intent intShare = new Intent(Intent.ACTION_SEND);
        intShare.setType(type).putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setClipData(ClipData.newRawUri("", uri));
        Intent chooseIntent = Intent.createChooser(intShare, title);
        if (isTaskService) {
            chooseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Grants are issued before the start, so the resolved handlers already hold access when
        // the chooser opens.
        grantUriPermissionToResolvers(mContext, uri, chooseIntent);
        mContext.startActivity(chooseIntent);
    }

    // 判断应用是否安装了
    public static boolean isAppInstalled(String packageName, Context mContext) {
        // Null or empty names return false without a lookup. MATCH_UNINSTALLED_PACKAGES also
        // counts a package that was removed but kept its data, so such a package is reported as
        // installed.
        if (packageName == null || "".equals(packageName))
            return false;
        try {

            mContext.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the gallery package's edit-enlarge flag. A missing package, missing meta-data or
     * missing key all give false.
     */
    public static boolean isGalleryEditEnlargeSupported(Context mContext) {
        boolean supported = false;
        try {
            for (int i = 0; i < pfManagePackages.length; i++) {
                ApplicationInfo appinfo = mContext.getPackageManager().getApplicationInfo("com.vivo.gallery", PackageManager.GET_META_DATA);
                if (null != appinfo && appinfo.metaData != null)
                    supported = appinfo.metaData.getBoolean("com.vivo.gallery.suppor_xpace_edit_enlarge");

            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "checkGallerySupportEditEnlarge error:" + e.toString());
        }
        return supported;
    }

    /**
     * Returns true at once when a previous success was stored and the file manager also has its
     * fix flag. Otherwise both pfManagePackages must carry the privacy_file_manage flag, and a
     * missing package throws, which gives false. A success is written back through
     * setFileManageSupport so the next call can skip the scan. A false result never clears it.
     */
    public static boolean isPfManageSupported(Context mContext) {
        if (XSpaceSPUtils.isFileManageSupport(mContext) &&
                isFileManagerFixUninstallableMove()) {
            return true;
        }
        StringBuilder pkgVersionBuild = new StringBuilder();
        int priSpaceMode = XSpaceSPUtils.getIntByKey(mContext, "pref_key_pf_manage_support_status");
        boolean supported = false;
        try {
            boolean pkgSupported = false;
            boolean allSupported = true;
            for (int i = 0; i < pfManagePackages.length; i++) {
                ApplicationInfo appinfo = mContext.getPackageManager().getApplicationInfo(pfManagePackages[i], PackageManager.GET_META_DATA);
                pkgSupported = false;
                if (null != appinfo && appinfo.metaData != null)
                    pkgSupported = appinfo.metaData.getBoolean("vivo.xspace.support.privacy_file_manage");
                if (!pkgSupported) {
                    XSpaceLog.logDebug(TAG, "not support pkg:" + pfManagePackages[i]);

                    if (priSpaceMode > 0) {
                        try {
                            String packageName = pfManagePackages[i];
                            int versionCode = FfpmReporter.getPackageVersionCode(mContext, packageName);
                            String version = "NULL";
                            if (versionCode > 0) {
                                version = String.valueOf(versionCode);
                            }
                            pkgVersionBuild.append(packageName);
                            pkgVersionBuild.append(",");
                            pkgVersionBuild.append(version);
                            pkgVersionBuild.append("|");
                        } catch (Exception e) {
                            XSpaceLog.logError(TAG, "prepare-pf-ffpm data exp:" + e.toString());
                        }
                    }

                    allSupported = false;
                }
            }
            supported = allSupported;

        } catch (Exception e) {
            XSpaceLog.logError(TAG, "checkPFManageSupport error:" + e.toString());
        }
        //只在上次设置为1且本次不满足的时候上报
        if (priSpaceMode > 0 && !supported) {
            FfpmReporter.recordEvent(2, 1, "10113_11", pkgVersionBuild.toString());
        }
        if (priSpaceMode < 0 && supported) {
            XSpaceSPUtils.setIntByKey(mContext, "pref_key_pf_manage_support_status", 1);
        }
        if (supported) {
            XSpaceSPUtils.setFileManageSupport(mContext, supported);
        }
        return supported;
    }

    /**
     * Looks the package up for ProfileUserUtils.profileUserId. Only NameNotFoundException is
     * caught; it is logged and the result is false.
     */
    public static boolean isAppInstalledInXSpace(String packageName, Context mContext) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {

            mContext.getPackageManager().getApplicationInfoAsUser(
                    packageName, 0, ProfileUserUtils.profileUserId);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            XSpaceLog.logError(TAG, "checkXSpaceUserApp abort ,pkg:" + packageName);
            return false;
        }
    }

    /**
     * 查询文件管理是否支持 fix_uninstallable_move_file
     *
     * @return true：新版本；false：老版本
     */
    public static boolean isFileManagerFixUninstallableMove() {
        // Reads the fix_uninstallable_move_file flag from the file manager package.
        // isPfManageSupported requires it before trusting its stored success.
        boolean supported = false;
        try {
            ApplicationInfo info = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.android.filemanager", PackageManager.GET_META_DATA);
            if (null != info && info.metaData != null) {
                boolean fix_uninstallable_move_file = info.metaData.getBoolean("com.android.filemanager.fix_uninstallable_move_file");
                supported = fix_uninstallable_move_file;
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isLauncherSupportWallPaperFold error:" + e.toString());
        }

        return supported;
    }

    /**
     * Null or empty text gives the default, and so does unparsable text such as "abc". For
     * example, "13.0" parses to 13.0.
     */
    private static float parseFloatOrDefault(String src, float defaultValue) {
        if (TextUtils.isEmpty(src)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(src);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Builds the intent that opens the virtual launcher's splash activity but does not start it,
     * so the caller must start it. On the way it runs side effects in order: it saves the entry
     * source, notifies the time manager, marks the function enabled, finishes the tracked
     * activities, preloads apps, and writes launcher status 1. When fromSource is "23" it also
     * copies the capture extras for openPendingSmartShotVideo.
     */
    public static Intent startVirtualLauncher(Context context, Intent fromIntent, String fromSource, Boolean funcSwitchCheck, float fromRadius) {
        EntrySourceUtils.saveEntrySource(fromSource);
        TimeManagerUtil.notifyTimeManager(context, true);

        try {
            // Writes the function-enabled record only when it is absent, so it is not rewritten on
            // every launch. A failure is logged and the launch continues.
            if (!com.vivo.xspace.common.data.utils.XSpaceUtils.getBooleanKeyData("xspace_state_func_enable")) {
                com.vivo.xspace.common.data.utils.XSpaceUtils.addRecord("xspace_state_func_enable", true);
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "KEY_XSPACE_FUNC_ENABLE error:" + e.toString());

        }

        Intent intent = new Intent();

        // NEW_TASK lets a non-activity context start the launcher. RESET_TASK_IF_NEEDED lets an
        // existing launcher task be reset when it is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );

        /*新桌面14.1及其之后桌面快启*/
        intent.setAction(Intent.ACTION_MAIN);
        if (isFtRom141Plus && XSpaceApp.privacyLauncherInstalled) {
            intent.setPackage("com.vivo.privacylauncher");
            intent.setClassName("com.vivo.privacylauncher", "com.vivo.privacylauncher.VirtualSystemSplashActivity");
        } else {
            intent.setPackage("com.evmerel.launcher2");
            intent.setClassName("com.evmerel.launcher2", "com.evmerel.virtualsystem.VirtualSystemSplashActivity");
        }
        intent.putExtra("func_switch_check", funcSwitchCheck);
        intent.putExtra("from_source", fromSource);
        // Copies only a from_rect extra of type Rect from the incoming intent, through
        // SecureSettings.
        SecureSettings.safeCopyParcelableExtra(fromIntent, intent, "from_rect", Rect.class);
        intent.putExtra("from_radius", fromRadius);

        intent.putExtra("virtual_launcher_toast", virtualLauncherToast);
        XSpaceLog.logDebug(TAG, "virtual_launcher_toast = " + virtualLauncherToast);
        virtualLauncherToast = "";
        try {
            // Finishes every activity recorded in SecureSettings.activityStack before the launcher
            // comes up, then empties the list. An exception part-way through skips the clear, so
            // the list keeps its entries.
            for (int i = 0; i < SecureSettings.activityStack.size(); i++) {
                SecureSettings.activityStack.get(i).finish();
            }
            SecureSettings.activityStack.clear();
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "onActivityResult pop error:" + e.toString());
        }
        PreloadUtils.preloadPriApps(context);

        // Status 1 is written before the caller starts the returned intent, so the secure setting
        // already reads "on" even if that start fails later.
        setLauncherStatus(context, 1);
        // The timestamp uses elapsedRealtime milliseconds, so the receiver can measure the start
        // gap on the same monotonic clock.
        intent.putExtra("xspace_start_gap", SystemClock.elapsedRealtime());

        // 智能截屏
        if ("23".equals(fromSource)) {
            VLog.d(TAG, "smart_shot_xspace_noti: " + fromIntent.getBooleanExtra("smart_shot_xspace_noti", false));
            String videoUri = fromIntent.getStringExtra("smart_shot_file_uri");
            if (!TextUtils.isEmpty(videoUri)) {
                smartShotVideoUri = Uri.parse(videoUri);
                smartShotFileIsGif = fromIntent.getBooleanExtra("smart_shot_file_is_gif", false);
            }
            VLog.d(TAG, "sSmartShotVideoUri: " + smartShotVideoUri + ";  sSmartShotFileIsGIF: " + smartShotFileIsGif);
        }

        return intent;
    }

    /**
     * 查询文件管理 迁移ing
     */
    public static int getMigrateState() {

        // Returns the provider's migrateState int. A missing bundle, a missing key or a thrown
        // exception all give 0, so callers cannot tell a failure from state 0.
        Uri uri = Uri.parse("content://com.android.fileManager.XSpaceProvider");
        Bundle extras;
        int safeFileCount = 0;
        try {
            extras = XSpaceApp.getAppContext().getContentResolver().call(uri, "method_migrate_state", null, null);
            if (extras != null) {
                safeFileCount = extras.getInt("migrateState", 0);
            }else{
                safeFileCount=0;
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "getMigrateState error:" + safeFileCount);
        }
        XSpaceLog.logDebug(TAG, "getMigrateState==migrateState:" + safeFileCount);
        return safeFileCount;
    }

    /**
     * 查询文件管理是否支持回收站
     *
     * @return true：新版本；false：老版本
     */
    public static boolean isFileManagerSupportRecycler(Context mContext) {

        boolean supported = false;
        // Checked only from ROM version 13.0 on; earlier versions always get false. The meta-data
        // int must be exactly 1, and a boolean true stored under the key reads as 0 through
        // getInt.
        if (CommonUtils.getFtRomVersion() >= 13.0f) {
            try {
                ApplicationInfo appinfo = mContext.getPackageManager().getApplicationInfo("com.android.filemanager", PackageManager.GET_META_DATA);
                if (null != appinfo && appinfo.metaData != null) {
                    int recycler = appinfo.metaData.getInt("vivo.xspace.support.recycler");
                    if (recycler == 1) {
                        supported = true;
                    } else {
                        supported = false;
                    }
                }
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "isFileManageSupportVersion error:" + e.toString());
            }
        }
        return supported;
    }

    /**
     * 查询文件管理 设置 隐私
     *
     * @return true：新版本；false：老版本
     */
    public static boolean isFileManagerSupportSetSecret() {
        // Reads the file manager's inner-set-secret flag. A missing package or key gives false.
        boolean supported = false;
        try {
            ApplicationInfo info = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.android.filemanager", PackageManager.GET_META_DATA);
            if (null != info && info.metaData != null) {
                supported = info.metaData.getBoolean("filemanager_inner_set_secret");
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isFileManagerSupportSetSecret error:" + e.toString());
        }

        return supported;
    }

    /**
     * Parses the value from getFirstOsVersion; unparsable text falls back to 11.0. The cached "0"
     * parses to 0.0. For example, "13.0" gives true and "12.5", "0" or "abc" give false.
     */
    public static boolean isFirstRom13Project() {
        String versionName = getFirstOsVersion();

        float osVer = parseFloatOrDefault(versionName, 11.0f);

        VLog.d(TAG, "isFirstRom13Project. firstOsVersion: " + osVer);
        if (osVer < 13.0f) {
            VLog.i(TAG, "isFirstRom13Project : FALSE");
            return false;
        }
        VLog.i(TAG, "isFirstRom13Project : TRUE");
        return true;
    }

    /**
     * Uses the same parsing as isFirstRom13Project with a threshold of 14.1. "14.1" parses to
     * exactly 14.1f and passes, while "14.0" fails.
     */
    public static boolean isFirstRom141Project() {
        String versionName = getFirstOsVersion();

        float osVer = parseFloatOrDefault(versionName, 11.0f);

        VLog.d(TAG, "isFirstOS41Project. firstOsVersion: " + osVer);
        if (osVer < 14.1f) {
            VLog.i(TAG, "isFirstRom141Project : FALSE");
            return false;
        }
        VLog.i(TAG, "isFirstRom141Project : TRUE");
        return true;
    }

    /**
     * Reads the fixed-entrance flag from the settings package. The "pkg,version" entry is built
     * whenever the stored status is positive, even if the feature is supported, but it is sent
     * only when the feature is not. This entry has no trailing "|" and uses the same event code as
     * isNeedShowEntranceHide.
     */
    public static boolean isFixedEntranceSupport(final Context context) {
        int priSpaceMode = XSpaceSPUtils.getIntByKey(context, "pref_key_entrance_fixed_support_status");
        StringBuilder pkgVersionBuild = new StringBuilder();
        boolean supported = false;
        try {
            ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo("com.android.settings", PackageManager.GET_META_DATA);
            if (null != appinfo && appinfo.metaData != null) {
                supported = appinfo.metaData.getBoolean("com.vivo.settings.secret.xspace_fixed_entrance");
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isFixedEntranceSupport error:" + e.toString());

        }
        XSpaceLog.logDebug(TAG, "isFixedEntranceSupport:" + supported);

        if (priSpaceMode > 0) {
            try {
                String packageName = "com.android.settings";
                int versionCode = FfpmReporter.getPackageVersionCode(context, packageName);
                String version = "NULL";
                if (versionCode > 0) {
                    version = String.valueOf(versionCode);
                }
                pkgVersionBuild.append(packageName);
                pkgVersionBuild.append(",");
                pkgVersionBuild.append(version);
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "prepare-pf-ffpm data exp:" + e.toString());
            }
        }
        //只在上次设置为1且本次不满足的时候上报
        if (priSpaceMode > 0 && !supported) {
            FfpmReporter.recordEvent(2, 1, "10113_12", pkgVersionBuild.toString());
        }

        if (priSpaceMode < 0 && supported) {
            XSpaceSPUtils.setIntByKey(context, "pref_key_entrance_fixed_support_status", 1);
        }
        return supported;
    }

    /**
     * Only the exact meta-data value 8070000 counts. Any other int, including a larger one, and a
     * missing key (read as 0) give false.
     */
    public static boolean isGallerySupportChooseImg() {
        boolean supported = false;
        try {
            ApplicationInfo info = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.vivo.gallery", PackageManager.GET_META_DATA);
            if (null != info && info.metaData != null) {
                int version = info.metaData.getInt("com.vivo.gallery.support.image.choose");
                XSpaceLog.logDebug(TAG, "gallery support version: " + version);
                if (version == 8070000) {
                    supported = true;
                }
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isGallerySupportChooseImg error:" + e);
        }
        return supported;
    }

    /**
     * The gallery's drag meta-data int must be exactly 1. Any other value, or a missing package or
     * key, gives false.
     */
    public static boolean isGallerySupportDrag() {
        boolean supported = false;
        try {
            ApplicationInfo info = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.vivo.gallery", PackageManager.GET_META_DATA);
            if (null != info && info.metaData != null && info.metaData.getInt("vivo.gallery.support.drag") == 1) {
                supported = true;
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isGallerySupportDrag error:" + e.toString());
        }
        return supported;
    }

    /**
     * Gets first os version by FtBuild.getFirstOsVersion through reflection,
     * "0" if it is not available.
     *
     * @return first os version
     */
    private static String getFirstOsVersion() {

        // Only the three reflection exceptions are caught. After any of them, or after an empty
        // result, the cache holds "0", so the lookup is not repeated for the life of the process.
        if (TextUtils.isEmpty(firstOsVersion)) {
            try {
                Method m = (FtBuild.class).getMethod("getFirstOsVersion");
                firstOsVersion = (String) m.invoke(null);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                VLog.d(TAG, e.getMessage(), e);
            }
            if (TextUtils.isEmpty(firstOsVersion)) {
                firstOsVersion = "0";
            }
        }
        return firstOsVersion;
    }


    public static boolean isInSplitScreen(Activity activity) {
        // isInMultiWindowMode is also true for multi-window modes other than split screen, such as
        // freeform windows.
        boolean isInSplitScreen = activity.isInMultiWindowMode();
        VLog.d(TAG, activity + " isInSplit: " + isInSplitScreen);
        return isInSplitScreen;
    }

    /**
     * Matches suffixes in array order and returns -1 when none match. For example,
     * "/a/b.jpgcropflag3" gives 2. A null dataPath throws NullPointerException.
     */
    public static int getCropFlagIndex(String dataPath) {
        for (int i = 0; i < cropFlags.length; i++) {
            if (dataPath.endsWith(cropFlags[i])) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Uses the same launcher choice as the other launcher checks and reads the null-classname
     * flag. Failures give false.
     */
    public static boolean isAppClassNullSupported() {
        boolean supported = false;
        try {
            ApplicationInfo info;
            if (isFtRom141Plus && XSpaceApp.privacyLauncherInstalled) {
                info = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.vivo.privacylauncher", PackageManager.GET_META_DATA);
            }else{
                info = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.evmerel.launcher2", PackageManager.GET_META_DATA);
            }

            if (null != info && info.metaData != null) {
                supported = info.metaData.getBoolean("vivo.xspace.support.null.classname");
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isAppClassNullSupport error:" + e.toString());
        }

        return supported;
    }

    // ro.system.build.version.release=14
    public static boolean isBuildVersionSupported() {
        // On API 34 (UPSIDE_DOWN_CAKE) and later this returns true without using the property.
        // Below that, the property must parse as an integer of at least 14. "14" gives true, "13"
        // or an empty value gives false, and a non-integer such as "14.1" throws
        // NumberFormatException, which is caught and gives false.
        if (buildVersion == null) {
            buildVersion = SystemPropertiesCompat.get("ro.system.build.version.release");
        }
        VLog.i(TAG, "build-version:" + buildVersion);
        boolean needUpdate = true;
        try {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

                if (TextUtils.isEmpty(buildVersion)) {
                    return false;
                }

                Integer buildNum = Integer.valueOf(buildVersion);
                if (buildNum < 14) {
                    return false;
                }
                return true;
            } else {
                return needUpdate;
            }

        } catch (Exception e) {
            XSpaceLog.logError(TAG, "format build-version abort:" + e.toString());
        }
        return false;
    }

    /**
     * Reads the face unlock package's privacy-protection flag. A missing package or key gives
     * false.
     */
    public static boolean isFaceunlockSupportAddFace() {
        boolean supported = false;
        try {
            ApplicationInfo info = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.vivo.faceunlock", PackageManager.GET_META_DATA);
            if (null != info && info.metaData != null) {
                supported = info.metaData.getBoolean("faceunlock_has_privacy_protection");
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isFaceunlockSupportAddFace error:" + e.toString());
        }
        XSpaceLog.logDebug(TAG, "isFaceunlockSupportAddFace = " + supported);
        return supported;
    }

    /** Tablet devices: the rule of SystemInfoUtil.isTablet (ro.vivo.device.type is "tablet"). */
    public static boolean sIsPad = TextUtils.equals("tablet",
            SystemPropertiesCompat.getWithDefault("ro.vivo.device.type", "phone"));

    /** The space launcher status that setLauncherStatus writes; 1 means on. */
    public static boolean isLauncherStatusOn(Context context) {
        // A missing setting reads as 0. Any value other than 1, including 2, counts as off.
        return Settings.Secure.getInt(context.getContentResolver(), "xspace_launcher_status", 0) == 1;
    }

    /** Face verification cannot be offered on a device without face hardware. */
    public static boolean isFaceVerifyDisabled() {
        // FEATURE_FACE exists from API 29. Wherever the package manager does not report it, this
        // returns true.
        return !XSpaceApp.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE);
    }

    /** From OS 14.1 the more-settings page has new rows (move-in location). */
    public static boolean isNewSettingsVersion() {
        // Returns the flag cached at class load; there is no separate check.
        return isFtRom141Plus;
    }

    /** The more-settings page has a newly supported feature row (wallpaper, privacy name). */
    public static boolean hasNewSettingsFeature() {
        // Because of the short-circuit ||, the privacy-name lookup runs only when the choose-image
        // check returns false.
        return isGallerySupportChooseImg() || isPrivacyNameSupported();
    }

    /** The caller's task was started by Settings (its entry to the space), read from the top running task. */
    public static boolean isAtSettings(Context context) {
        // Since API 21, getRunningTasks may return only the caller's own tasks, so the answer
        // reflects the top task this app can see. The base activity must belong to the settings
        // package.
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).baseActivity != null
                && "com.android.settings".equals(tasks.get(0).baseActivity.getPackageName());
    }

    /** This app has never been updated since it was installed (no upgrade from an older version). */
    public static boolean isFreshInstall() {
        // An update changes lastUpdateTime, so equal times mean no update since install. Any
        // failure returns true, which treats the app as freshly installed.
        try {
            Context context = XSpaceApp.getAppContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isFreshInstall error:" + e.toString());
        }
        return true;
    }

}
