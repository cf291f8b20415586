/*
 * Backs up and restores the on/off state of the space's entry points through a single JSON file,
 * entrance_setting.json, kept in an easyshare folder under the app's files directory.
 * initTransferData makes sure the folder exists, then replaces the file with a snapshot of the
 * current switches. restoreData reads that file back, applies each value the device supports and
 * reports one item to the TransferProgress. The file is the only state the two paths share, so
 * restore has something to apply only after a backup run has written it.
 */
package com.vivo.xspace.transfer.tools;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.FileUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.transfer.TransferProgress;

import java.io.File;

import app.compat.util.EnvironmentUtils;
import app.compat.util.SecureSettings;
import app.compat.util.XSpaceLog;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

public class TransferTools {

    /**
     * Built when the class loads, so the app context must already be available when any member of
     * this class is first used.
     */
    public static final String rootPath =
            XSpaceApp.getAppContext().getFilesDir() + File.separator + "easyshare";

    // 初始化备份数据
    public static void initTransferData() {
        VLog.i(TAG, "initTransferData");
        if (!initRootDir()) {
            return;
        }
        // 备份入口开关设置
        initEntranceSetting();
    }

    // 恢复数据
    public static void restoreData(TransferProgress transferProgress) {
        XSpaceLog.logInfo(TAG, "restoreData");
        // 恢复入口开关状态
        restoreEntranceSetting(transferProgress);
    }

    /* private */

    private static final String TAG = "TransferTools";

    /**
     * Deletes any existing file first so createNewFile can succeed; if the delete fails the file
     * still exists, createNewFile returns false and the caller gives up. Any exception also yields
     * false.
     */
    private static boolean recreateFile(@NonNull File file) {
        try {
            if (file.exists() && file.delete()) {
                VLog.d(TAG, "deleteRecord done");
            }
            return file.createNewFile();
        } catch (Exception e) {
            VLog.e(TAG, "createNewFile IOException: " + e);
            return false;
        }
    }

    private static boolean initRootDir() {
        try {
            File file = new File(rootPath);
            // An existing path is accepted as is; only a failed mkdirs on a missing path stops the
            // backup.
            if (!file.exists() && !file.mkdirs()) {
                XSpaceLog.logError(TAG, "initRootDir failed: create dir failed");
                return false;
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "initRootDir failed: " + e);
            return false;
        }
        XSpaceLog.logError(TAG, "initRootDir success");
        return true;
    }

    private static void initEntranceSetting() {
        XSpaceLog.logError(TAG, "initEntranceSetting");
        File file = new File(rootPath + File.separator + "entrance_setting.json");
        // Stops here when the file could not be recreated, so no snapshot is written.
        if (!recreateFile(file)) {
            XSpaceLog.logError(TAG, "initEntranceSetting failed: create new file failed");
            return;
        }
        Context context = XSpaceApp.getAppContext();
        try {
            JSONObject jsonObject = new JSONObject();
            // Keys that depend on device features are written only when the feature is present, so
            // the file records just what this device can show; entrance_double_up_slide is always
            // written.
            if (EnvironmentUtils.isLauncherSlideSupportClose(context)) {
                jsonObject.put("entrance_dock_slide",
                        XSpaceSPUtils.isDockSlideEntranceShow(context));
            }
            jsonObject.put("entrance_double_up_slide", SecureSettings.isDoubleUpSlideEnabled(context));
            if (EnvironmentUtils.isFixedEntranceSupport(context)) {
                jsonObject.put("entrance_settings",
                        XSpaceSPUtils.isSettingsRawEntranceShow(context));
            }
            if (EnvironmentUtils.isFixedEntranceSupport(context)
                    && EnvironmentUtils.isNeedShowEntranceHide(context)) {
                jsonObject.put("entrance_others",
                        XSpaceSPUtils.isOtherEntranceShow(context));
            }
            if (EnvironmentUtils.isFtRom141Plus) {
                jsonObject.put("entrance_back_recent_task",
                        XSpaceSPUtils.isAppBackEntranceShow());
                jsonObject.put("entrance_file_move_in",
                        XSpaceSPUtils.isFileMoveEntranceShow());
            }
            // If a JSONException is thrown before this write, the recreated file stays empty, and
            // restoreEntranceSetting later rejects it as an empty setting file.
            FileUtils.writeFile(jsonObject.toString(), file);
            VLog.d(TAG, "initEntranceSetting jsonString: " + jsonObject);
        } catch (JSONException e) {
            VLog.e(TAG, "initEntranceSetting error: " + e);
        }
    }

    private static void restoreEntranceSetting(TransferProgress transferProgress) {
        XSpaceLog.logInfo(TAG, "restoreEntranceSetting start");
        File file = new File(rootPath + File.separator + "entrance_setting.json");
        // A missing or empty file ends the restore without touching any setting or reporting
        // progress.
        if (!file.exists()) {
            XSpaceLog.logError(TAG, "restoreEntranceSetting failed: file not exist");
            return;
        }
        String jsonString = FileUtils.readFileText(file);
        if (TextUtils.isEmpty(jsonString)) {
            XSpaceLog.logError(TAG, "restoreEntranceSetting failed: empty setting file");
            return;
        }
        Context context = XSpaceApp.getAppContext();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("entrance_dock_slide")
                    && EnvironmentUtils.isLauncherSlideSupportClose(context)) {
                boolean isDockShow = jsonObject.optBoolean("entrance_dock_slide");
                boolean oldIsDockShow = XSpaceSPUtils.isDockSlideEntranceShow(context);
                // The setting is written and a change notification sent only when the stored value
                // differs, so restoring an identical state sends no notification.
                if (isDockShow != oldIsDockShow) {
                    XSpaceSPUtils.setDockSlideEntranceShow(context, isDockShow);
                    XSpaceApp.getAppContext().getContentResolver().notifyChange(
                            XSpaceUtils.dockSlideChangeUri, null,
                            32768);
                }
            }
            // Applied unconditionally: optBoolean returns false when the key is missing or not a
            // boolean, so such a file turns the switch off (value 0).
            SecureSettings.setDoubleUpSlideSwitch(context, jsonObject.optBoolean("entrance_double_up_slide") ? 1 : 0);
            if (jsonObject.has("entrance_settings")
                    && EnvironmentUtils.isFixedEntranceSupport(context)) {
                XSpaceSPUtils.setSettingsRawEntranceShow(context,
                        jsonObject.optBoolean("entrance_settings"));
            }
            if (jsonObject.has("entrance_others")
                    && EnvironmentUtils.isFixedEntranceSupport(context)
                    && EnvironmentUtils.isNeedShowEntranceHide(context)) {
                XSpaceSPUtils.setOtherEntranceShow(true,
                        jsonObject.optBoolean("entrance_others"));
            }
            // A missing back-recent-task or file-move-in key falls back to the current
            // others-entrance state, read after the entrance_others step above has run. For
            // example, a file with neither newer key turns both on whenever isOtherEntranceShow
            // then returns true.
            if (EnvironmentUtils.isFtRom141Plus) {
                if (jsonObject.has("entrance_back_recent_task")) {
                    XSpaceSPUtils.setAppBackEntranceShow(
                            jsonObject.optBoolean("entrance_back_recent_task"));
                } else {
                    XSpaceSPUtils.setAppBackEntranceShow(XSpaceSPUtils.isOtherEntranceShow(context));
                }
                if (jsonObject.has("entrance_file_move_in")) {
                    XSpaceSPUtils.setFileMoveEntranceShow(
                            jsonObject.optBoolean("entrance_file_move_in"));
                } else {
                    XSpaceSPUtils.setFileMoveEntranceShow(XSpaceSPUtils.isOtherEntranceShow(context));
                }
            }
            // Progress is reported only when the JSON parsed, as one item of one, with done and
            // total size both equal to the file length.
            transferProgress.updateCount("xspace_self_data", 1L, 1L);
            transferProgress.updateSize("xspace_self_data",
                    file.length(), file.length());
        } catch (JSONException e) {
            XSpaceLog.logError(TAG, "restoreEntranceSetting failed: invalid json");
        }
        XSpaceLog.logInfo(TAG, "restoreEntranceSetting finish");
    }
}
