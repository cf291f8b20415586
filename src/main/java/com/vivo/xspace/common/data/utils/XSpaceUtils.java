/*
 * Keeps per-user XSpace state as key/value pairs in a JSON file under the virtual_system data
 * directory, and derives feature and verification decisions from it. Every record read or write
 * first goes through checkCacheFileExist, which calls prepareDataPath to settle
 * CommonUtils.sNeedChangeDir and create the root, then points cacheFile at the record and creates
 * or repairs it. A write parses the whole file, adds one key, writes a temp file and renames it
 * over the record. A read parses the file again on each call and falls back to per-key defaults.
 * The static fields are shared by all callers, and currentKey tags failure reports with the key
 * last used.
 */
package com.vivo.xspace.common.data.utils;

import android.content.Context;
import android.content.pm.UserInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.utils.CommonUtils;

import java.io.File;
import java.io.IOException;

import app.compat.util.EnvironmentUtils;
import app.compat.util.FfpmReporter;
import app.compat.util.XSpaceLog;
import app.fileutil.ProfileUserUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

public class XSpaceUtils {
    private static final String KEY_VERSION_COMPAT = "version";


    /**
     * Reassigned to the record file by every checkCacheFileExist call; the read and write methods
     * use it only after that call returns true.
     */
    private static File cacheFile = null;

    /**
     * Fallback context for prepareDataPath when XSpaceApp.getAppContext() returns null.
     */
    public static Context appContext;

    /**
     * File names inside getRecordDir(); the temp name receives each new version of the record
     * before it is renamed over the record.
     */
    private static String XSPACE_RECORD = "xspace_state_record.json";
    private static String TEMP_XSPACE_RECORD = "temp_xspace_state_record.json";

    /**
     * Set as a side effect of refreshFuncEnableStatus.
     */
    public static boolean xspaceFuncEnabled;
    public static boolean hostUserEnabled;

    public static boolean privacyVerified;
    /**
     * Set while a verification asked for by a data transfer is pending; cleared when the screen
     * locks.
     */
    public static boolean sTransferVerifying;
    /**
     * When set, needDockVerify skips verification once if the last dock slide record is within 60
     * seconds, and clears the flag on that path.
     */
    public static boolean firstEnterAfterDock;

    /**
     * Last key passed to a record read or write; it is attached to failure reports raised while
     * that call touches the file system.
     */
    private static String currentKey;

    /**
     * Content URIs under one provider authority; within this class only funcEnableStateUri is
     * notified, after the enable flag is written.
     */
    public static final Uri dockHideUri = Uri.parse("content://com.vivo.xspace.dataprovider/key_dock_hide_xspace");
    public static final Uri dockShowSlideUri = Uri.parse("content://com.vivo.xspace.dataprovider/key_dock_show_xspace_slide");
    public static final Uri appMoveInFailUri = Uri.parse("content://com.vivo.xspace.dataprovider/key_app_move_in_xspace_fail");
    public static final Uri funcEnableStateUri = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_func_enable_state");
    public static final Uri changeWallpaperUri = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_change_wallpaper");
    public static final Uri appLaunchUserVerifyUri = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_app_launch_user_verify");
    public static final Uri hideWhenLockUri =  Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_hide_when_lock");
    public static final Uri entranceGuideMiniUri = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_entrance_guide_mini");
    public static final Uri entranceGuideExitUri =  Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_entrance_guide_exit");
    public static final Uri dockSlideChangeUri =  Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_dock_slide_change");
    public static final Uri dataRestrictStatusUri =  Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_data_restrict_status_change");
    public static final Uri needHideEntranceUri =  Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_need_hide_xspace_entrance");
    public static final Uri seeFromDesktopUri =  Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_see_from_desktop");
    public static final Uri privacyNameStatusUri = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_privacy_name_status_change");

    /**
     * Read-modify-write of one boolean: the whole record is parsed, updated and written to the
     * temp file, which then replaces the record by rename. Nothing is written when the record
     * can't be prepared, and a JSON error leaves the record untouched.
     */
    public static void addRecord(String key, boolean content) {
        currentKey = key;
        if (checkCacheFileExist()) {
            XSpaceLog.logInfo("XSpaceUtils", "addXSpaceRecord key: " + key + " ,content: " + content);
            boolean isException = false;
            try {
                String oldJsonString = FileUtils.readFileText(cacheFile);
                JSONObject oldJsonObject = new JSONObject(oldJsonString);
                oldJsonObject.put(key, content);
                File newCacheFile = new File(getRecordDir(), TEMP_XSPACE_RECORD);
                FileUtils.writeFile(oldJsonObject.toString(), newCacheFile);

                if (newCacheFile.exists()) {
                    boolean res = newCacheFile.renameTo(cacheFile);
                    XSpaceLog.logDebug("XSpaceUtils", "addXSpaceRecord ret: " + res);
                }

                XSpaceLog.logDebug("XSpaceUtils", "addXSpaceRecord jsonString: " + oldJsonObject);
            } catch (JSONException exception) {
                isException = true;
                XSpaceLog.logError("XSpaceUtils", "addXSpaceRecord error: " + exception.toString());
            }
            XSpaceLog.logDebug("XSpaceUtils", "key:" + key);
            // Observers of funcEnableStateUri hear about changes to the enable flag only, and only
            // when parsing did not fail.
            if (!isException && TextUtils.equals(key, "xspace_state_func_enable")) {
                XSpaceApp.getAppContext().getContentResolver().notifyChange(funcEnableStateUri,
                        null, 32768);
            }
        }
    }

    /**
     * Same temp-file-and-rename update as addRecord, but for a string value and with no change
     * notification.
     */
    public static void addStringRecord(String key, String content) {
        currentKey = key;
        if (checkCacheFileExist()) {
            XSpaceLog.logInfo("XSpaceUtils", "addXSpaceStringRecord key: " + key + " ,content: " + content);
            try {
                String oldJsonString = FileUtils.readFileText(cacheFile);
                JSONObject oldJsonObject = new JSONObject(oldJsonString);
                oldJsonObject.put(key, content);
                File newCacheFile = new File(getRecordDir(), TEMP_XSPACE_RECORD);
                FileUtils.writeFile(oldJsonObject.toString(), newCacheFile);

                if (newCacheFile.exists()) {
                    boolean res = newCacheFile.renameTo(cacheFile);
                    XSpaceLog.logDebug("XSpaceUtils", "addXSpaceStringRecord ret: " + res);
                }

                XSpaceLog.logDebug("XSpaceUtils", "addXSpaceStringRecord jsonString: " + oldJsonObject);
            } catch (JSONException exception) {
                XSpaceLog.logError("XSpaceUtils", "addXSpaceStringRecord error: " + exception.toString());
            }
        }
    }

    /**
     * Runs before every record access. prepareDataPath must come first so that sNeedChangeDir is
     * settled before getRecordDir picks the path. A missing record is created holding
     * {"version":1}, and an existing one is checked and rebuilt if it can't be parsed. Returns
     * false only when an IOException or JSONException escapes; IO failures are reported with
     * reason "0".
     */
    static boolean checkCacheFileExist() {
        XSpaceUtils.prepareDataPath();
        boolean res = false;
        cacheFile = new File(getRecordDir(), XSPACE_RECORD);
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
                JSONObject defJson = new JSONObject();
                defJson.put(KEY_VERSION_COMPAT, 1);

                FileUtils.writeFile(defJson.toString(), cacheFile);
                res = true;
            } else {
                // 判断缓存文件的合法性
                validateCacheFile();
                res = true;
            }
        } catch (IOException ioException) {
            XSpaceLog.logError("XSpaceUtils", "checkCacheFileExist IOException: " + ioException.toString());
            FfpmReporter.recordEventWithReason(1, 1, "10113_7",
                    "0", currentKey, VLog.getStackTraceString(ioException));
        } catch (JSONException jsonException) {
            XSpaceLog.logError("XSpaceUtils", "checkCacheFileExist JSONException: " + jsonException.toString());
        }
        return res;
    }

    // Recreates the cache file with default content when it holds invalid JSON
    private static void validateCacheFile(){
        String content = FileUtils.readFileText(cacheFile);
        // A null read is taken as valid and left alone, while an empty string is sent down the
        // same path as malformed JSON.
        if (content == null) {
            return;
        }
        try {
            if (!content.equals("")) {
                new JSONObject(content);
            } else {
                throw new JSONException("empty cache file");
            }
        } catch (JSONException jsonException) {
            XSpaceLog.logError("XSpaceUtils", "invalid cache file: next recreate");
            FfpmReporter.recordEventWithReason(1, 1, "10113_7", "1", currentKey,
                    VLog.getStackTraceString(jsonException));
            try {
                // Recreating the record discards every stored key. It starts over with only the
                // version entry, so reads fall back to their defaults.
                cacheFile.delete();
                if (!cacheFile.exists()) {
                    cacheFile.createNewFile();
                    JSONObject defJson = new JSONObject();
                    defJson.put(KEY_VERSION_COMPAT, 1);
                    FileUtils.writeFile(defJson.toString(), cacheFile);
                }
            } catch (Exception exp) {
                XSpaceLog.logError("XSpaceUtils", "write cache file failed: " + exp);
                FfpmReporter.recordEventWithReason(1, 1, "10113_7",
                        "2", currentKey, VLog.getStackTraceString(jsonException));
            }
        }
    }

    /**
     * Only a stored status of 1 short-circuits; a 0 is recomputed on every call, and only a
     * recomputed 1 is stored. For example, stored 0 on a new project for the host user gives a
     * refreshed 1, which is saved and returned.
     */
    public static int getFuncStatus(Context context) {

        int xspaceFuncStatus = XSpaceSPUtils.getXspaceEnableStatus(context);

        XSpaceLog.logDebug("XSpaceUtils", "xspace-func status:" + xspaceFuncStatus);

        if (xspaceFuncStatus == 1) {
            return 1;
        }

        int finalFuncStatus = refreshFuncEnableStatus();
        if (finalFuncStatus == 1) {
            XSpaceSPUtils.setXspaceEnableStatus(context, 1);
        }

        return finalFuncStatus;
    }

    /**
     * Returns the shared root chosen by sNeedChangeDir (null counts as false) and creates it if
     * absent. A false return from mkdirs is not reported; only thrown exceptions are, with reason
     * "4".
     */
    private static String getFileRootPath() {
        boolean needChangeDir = CommonUtils.sNeedChangeDir != null && CommonUtils.sNeedChangeDir;
        String filePath = "/data/media/virtual_system/";
        if (needChangeDir) {
            filePath = "/data/vivo-common/virtual_system/";
        }

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception exp) {
            XSpaceLog.logError("XSpaceUtils", "getFileRootPath error " + exp.toString());
            FfpmReporter.recordEventWithReason(1, 1, "10113_7", "4", currentKey,
                    VLog.getStackTraceString(exp));
        }
        return filePath;
    }

    /**
     * Per-user directory below the record root. For example, user 0 on the default root gives
     * /data/media/virtual_system/files_0/xspace_record; mkdirs also creates the files_<id> parent.
     */
    private static String getRecordDir() {
        String filePath = getRecordRootPath() + "/xspace_record";

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception exp) {
            XSpaceLog.logError("XSpaceUtils", "getFilePath error " + exp.toString());
            FfpmReporter.recordEventWithReason(1, 1, "10113_7", "3", currentKey,
                    VLog.getStackTraceString(exp));
        }

        return filePath;
    }

    /**
     * When isFirstRom13Project() is true, the feature is on exactly for the host user and the
     * record is not read; otherwise the stored xspace_state_func_enable flag decides. For example,
     * a new project with a non-host user gives 0.
     */
    private static int refreshFuncEnableStatus() {
        boolean isNewPro = EnvironmentUtils.isFirstRom13Project();
        boolean isHostUser = UserHandleUtils.isHostUser();

        boolean v1FuncStatus = false;
        if (!isNewPro) {
            v1FuncStatus = getBooleanKeyData("xspace_state_func_enable");
        }

        xspaceFuncEnabled = v1FuncStatus || (isNewPro && isHostUser);
        VLog.i("XSpaceUtils", "KEY_XSPACE_FUNC_ENABLE:" + v1FuncStatus + " ,new pro:" + isNewPro + " ,hostuser:" + isHostUser);

        return xspaceFuncEnabled ? 1 : 0;
    }


    /**
     * Parses the record on each call. Some keys default to true when absent. The final getBoolean
     * throws for an absent or non-boolean value, so the default computed above is returned in that
     * case, and any failure before that yields false.
     */
    public static boolean getBooleanKeyData(String key) {
        currentKey = key;
        boolean ret = false;
        if (checkCacheFileExist()) {
            XSpaceLog.logInfo("XSpaceUtils", "getKeyData key: " + key);
            try {
                String jsonString = FileUtils.readFileText(cacheFile);
                XSpaceLog.logDebug("XSpaceUtils", "getKeyData jsonString: " + jsonString);
                JSONObject jsonObject = new JSONObject(jsonString);
                if (TextUtils.equals(key, "xspace_spatial_iso_status") && !jsonObject.has("xspace_spatial_iso_status")) {
                    ret = true;
                }
                if ((TextUtils.equals(key, "key_first_enter_xspace_os41")) && !jsonObject.has("key_first_enter_xspace_os41")) {
                    ret = true;
                }
                if (EnvironmentUtils.isFirstRom141Project()) {
                    if ((TextUtils.equals(key, "xspace_app_back_entrance_show")) && !jsonObject.has("xspace_app_back_entrance_show")) {
                        ret = true;
                    }
                    if ((TextUtils.equals(key, "xspace_file_move_entrance_show")) && !jsonObject.has("xspace_file_move_entrance_show")) {
                        ret = true;
                    }
                } else {
                    if ((TextUtils.equals(key, "xspace_other_entrance_show")) && !jsonObject.has("xspace_other_entrance_show")) {
                        ret = true;
                    }
                    // When isFirstRom141Project() is false, these two keys fall back to
                    // xspace_other_entrance_show (true when that is also absent). The fallback is
                    // written to both XSpaceSPUtils settings, whichever key was asked for. For
                    // example, the record {"xspace_other_entrance_show":false} with key
                    // xspace_file_move_entrance_show gives false and sets both settings to false.
                    if (TextUtils.equals(key, "xspace_app_back_entrance_show") ||
                            TextUtils.equals(key, "xspace_file_move_entrance_show")) {
                        if (jsonObject.has(key)) {
                            ret = jsonObject.getBoolean(key);
                        } else {
                            if (!jsonObject.has("xspace_other_entrance_show")) {
                                ret = true;
                            } else {
                                ret = jsonObject.getBoolean("xspace_other_entrance_show");
                            }
                            XSpaceSPUtils.setAppBackEntranceShow(ret);
                            XSpaceSPUtils.setFileMoveEntranceShow(ret);
                        }

                    }
                }
                // A missing key throws here, leaving the default computed above
                ret = jsonObject.getBoolean(key);
                XSpaceLog.logInfo("XSpaceUtils", "getKeyData value: " + ret);
            } catch (Exception exception) {
                XSpaceLog.logError("XSpaceUtils", "getKeyData error: " + exception.toString());
            }
        }
        return ret;
    }

    /**
     * Returns the empty string when the record can't be prepared, the key is absent or parsing
     * fails.
     */
    public static String getStringKeyData(String key) {
        currentKey = key;
        String ret = "";
        if (checkCacheFileExist()) {
            XSpaceLog.logInfo("XSpaceUtils", "getStringKeyData key: " + key);
            try {
                String jsonString = FileUtils.readFileText(cacheFile);
                XSpaceLog.logDebug("XSpaceUtils", "getStringKeyData jsonString: " + jsonString);
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = jsonObject.getString(key);
                XSpaceLog.logInfo("XSpaceUtils", "getStringKeyData value: " + ret);
            } catch (Exception exception) {
                XSpaceLog.logError("XSpaceUtils", "getStringKeyData error: " + exception.toString());
            }
        }
        return ret;
    }

    /**
     * The id of the XSpace profile user when that user exists, otherwise -10000.
     */
    public static int getXSpaceUserId(Context context) {
        UserInfo userInfo = ProfileUserUtils.getUserInfo(context, ProfileUserUtils.profileUserId);
        return userInfo != null ? ProfileUserUtils.profileUserId : -10000;
    }

    /**
     * Delegates to UserHandleUtils, so a failed lookup gives 0.
     */
    public static int getCurrentUserIdSafe() {
        return UserHandleUtils.getCurrentUserIdSafe();
    }

    /**
     * Builds the per-user root from sNeedChangeDir (null counts as false) and the current user id,
     * which is 0 if the lookup fails. Unlike getFileRootPath, it creates nothing.
     */
    public static String getRecordRootPath() {
        boolean needChangeDir = CommonUtils.sNeedChangeDir != null && CommonUtils.sNeedChangeDir;
        String filePath;
        if (needChangeDir) {
            filePath = "/data/vivo-common/virtual_system/files_" + XSpaceUtils.getCurrentUserIdSafe();
        } else {
            filePath = "/data/media/virtual_system/files_" + XSpaceUtils.getCurrentUserIdSafe();
        }
        return filePath;
    }

    public static boolean isVerifyEnabled() {
        return true;
    }

    // Intercept if the return from dock occurs within 60 seconds
    public static boolean needDockVerify() {
        VLog.d("XSpaceUtils", "FirstEnterAfterDockVerified:" + firstEnterAfterDock);

        if(firstEnterAfterDock) {
            long lastReturnTime =  XSpaceSPUtils.getDockSlideRecord(XSpaceApp.getAppContext());
            // Math.abs also counts a stored time later than now by its distance. The flag is
            // cleared only on this path, so a miss leaves it set for the next call.
            if(Math.abs(lastReturnTime - SystemClock.elapsedRealtime()) <= 1 * 60 * 1000) {
                firstEnterAfterDock = false;
                return false;
            }
        }
        // First check if already in the xspace, no need to verify again
        if (EnvironmentUtils.isDefaultHomeVirtualLauncher(XSpaceApp.getAppContext())) {
            XSpaceLog.logDebug("XSpaceUtils","NOW in xspace --> no need verify");
            return false;
        }
        // Then verify again only once the configured number of minutes has passed
        if (XSpaceSPUtils.getLauncherIconVerifyTime(XSpaceApp.getAppContext()) != 0) {
            int settingsMins = XSpaceSPUtils.getLauncherIconVerifyTime(XSpaceApp.getAppContext());
            if (-10000 != XSpaceSPUtils.getLauncherDockPauseGap(XSpaceApp.getAppContext())){
                long lastResumeGap = XSpaceSPUtils.getLauncherDockPauseGap(XSpaceApp.getAppContext());
                long timeGap = Math.abs(SystemClock.elapsedRealtime() - lastResumeGap);
                if (timeGap >= settingsMins * 60 * 1000) {
                    XSpaceLog.logDebug("XSpaceUtils", "over gap,need verify");
                    return true;
                } else {
                    XSpaceLog.logDebug("XSpaceUtils", "within gap,no-need verify");
                    return false;
                }
            }
        }

        XSpaceLog.logDebug("XSpaceUtils", "reset verify gap,need verify");
        return true;
    }

    /**
     * Settles sNeedChangeDir and prepares the root directory. On a supported build the choice is
     * made once, and is true when /data/media/virtual_system/ is absent; on other builds it is
     * reset to false on each call. All failures are logged and swallowed.
     */
    public static void prepareDataPath() {
        try {
            if (EnvironmentUtils.isBuildVersionSupported()) {
                if (CommonUtils.sNeedChangeDir == null) {
                    boolean needChangceDir = false;
                    try {
                        File file = new File("/data/media/virtual_system/");
                        if (!file.exists()) {
                            needChangceDir = true;
                        }
                    } catch (Exception exp) {
                        XSpaceLog.logError("XSpaceUtils", "prepareDataPath asume change dir exp:" + exp.toString());
                    }
                    CommonUtils.sNeedChangeDir = needChangceDir;
                }
            } else {
                CommonUtils.sNeedChangeDir = false;
            }

            XSpaceLog.logDebug("XSpaceUtils", "build-version:" + Build.VERSION.SDK_INT + " ,needchange:" + CommonUtils.sNeedChangeDir);
            String filePath = getFileRootPath();
            Context context =  XSpaceApp.getAppContext();
            if (context == null) {
                context = XSpaceUtils.appContext;
            }
            // The chmod runs only until the XSpaceSPUtils flag is recorded. The exec is not waited
            // on, and the flag is set right after the command is launched.
            if (!XSpaceSPUtils.isChmodSetted(context)) {
                Runtime.getRuntime().exec("chmod 770 " + filePath);
                XSpaceSPUtils.setChmodSetted(context,true);
            }
        } catch (Exception exp) {
            XSpaceLog.logError("XSpaceUtils", "prepareDataPath error " + exp.toString());
        }
    }

    /**
     * Stores the entered marker as true; nothing is stored if the record can't be prepared.
     */
    public static void markFuncEntered() {
        XSpaceUtils.addRecord("xspace_state_func_entered", true);
    }
}
