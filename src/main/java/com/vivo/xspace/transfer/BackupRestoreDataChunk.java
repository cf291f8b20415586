/*
 * Moves this app's data through the transfer framework's backup and restore callbacks. On the
 * sending side, onBackup has SystemAppTransferDelegate back up apps and dump data into backupDir,
 * then queues those files and any isolated files in MultiFileHelper, which onRead streams out as
 * zip data. On the receiving side, onWrite feeds incoming bytes to the unzipper and onRestore
 * writes the data back through the delegate and restores apps. getInfo and setInfo exchange JSON
 * metadata, and device compat info is carried between calls in the "xspace_transfer_content"
 * shared preferences. onInit must run first because it sets the context, mode and
 * IsoFileTransferTools.rootDir that the other methods rely on.
 */
package com.vivo.xspace.transfer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import app.devicecompat.DeviceCompatInfo;
import app.compat.util.PackageManagerCompat;
import app.transfer.MultiFileHelper;

import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.xspace.common.data.utils.FileUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.transfer.entity.CompatResult;
import com.vivo.xspace.transfer.tools.IsoFileTransferTools;
import com.vivo.xspace.transfer.tools.TransferTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

public class BackupRestoreDataChunk extends DataBackupRestore {
    /**
     * Set to true by onInit.
     */
    public static boolean active;
    /**
     * Static, so it is shared by every instance in the process; it makes onInit's first-session
     * setup run once, until onBackup or onRestore set it back to false.
     */
    private static boolean initialized;
    /**
     * Fixed from TransferTools.rootPath when the class loads; backup data is written here, and
     * deleteAllFiles wipes it.
     */
    private static final String backupDir;
    /**
     * Mode passed to onInit, kept so onClose knows which stream to close.
     */
    private int mode;
    private Context context;
    static {
        backupDir = TransferTools.rootPath;
    }

    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    /**
     * Adds the file's path to the transfer list.
     * @param file
     */
    private void deleteFile(File file) {
        MultiFileHelper.getInstance().addFilePath(file.getAbsolutePath());
    }

    /**
     * Adds every file below the given directory (or the file itself) to the transfer list.
     * @param file
     */
    private void deleteRecursively(File file) {
        // Only regular files are queued and directories are walked, so the transfer list holds
        // file paths only; nothing on disk is removed here.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the directory can't be read; such a directory is skipped
            // silently.
            if (children != null) {
                for (File child : children) {
                    if (child.isFile()) {
                        deleteFile(child);
                    } else {
                        deleteRecursively(child);
                    }
                }
            }
        } else {
            deleteFile(file);
        }
    }

    /**
     * Sums item counts and byte sizes over every module's info (type 32) plus isolated files,
     * starting from a base of 1 item and 1024 bytes. A module whose JSON can't be parsed is
     * skipped. Example: modules {"data_total_count":3,"data_total_size":5000} and {} give count
     * 1+3+1=5 and size 1024+5000+1024=7048.
     */
    private Pair<Integer, Long> getDataTotals() {
        int count = 1;
        long totals = 1024L;
        Map<String, String> info = SystemAppTransferDelegate.obtain(context).
                getInfo(32);
        for (String value : info.values()) {
            try {
                JSONObject json = new JSONObject(value);
                int subCount = json.optInt("data_total_count", 1);
                // A count of 0 is raised to 1 so every module adds at least one item.
                if (subCount == 0) {
                    subCount = 1;
                }
                VLog.d("XSpace-BackupRestoreDataChunk", "module info: " + value + ", count: " + subCount);
                count += subCount;
                // When no size is given, 1024 bytes per item are assumed.
                totals += json.optLong("data_total_size", subCount * 1024L);
            } catch (JSONException e) {}
        }
        // All four checks must pass, the same ones onBackup uses before queuing isolated files, so
        // the reported totals match what is actually sent.
        if (IsoFileTransferTools.isOsVersionSupported()
                && IsoFileTransferTools.isXspaceEnabled()
                && IsoFileTransferTools.isMediaSupportOwnerSet()
                && IsoFileTransferTools.isIsoEnabledOld()) {
            Pair<Integer, Long> size = IsoFileTransferTools.getIsolateFileStats(context);
            VLog.d("XSpace-BackupRestoreDataChunk", "isolate file size: " + size);
            count += size.first;
            totals += size.second;
        }
        return Pair.create(count, totals);
    }

    @Override
    @RequiresApi(api = 29)
    public String getInfo(int type) {
        VLog.i("XSpace-BackupRestoreDataChunk", "get-type:" + type);
        JSONObject json = new JSONObject();
        // Each recognised type adds its own keys; every type then gets the delegate's info, and
        // totals are added only when bit 0x100 is set.
        if (type == 16384) {
            CompatResult compatResult = new CompatResult();
            compatResult.setSupport(1);
            compatResult.dump(json);
        } else if (type == 8192) {
            String newDeviceInfo = new DeviceCompatInfo(context, false).toJson();
            // Stored so that a later getInfo(109900) or onBackup can reload it into
            // IsoFileTransferTools.
            context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).edit().putString("new_DeviceInfo", newDeviceInfo).apply();
            // The hidden-app list is sent and cached only when XSpaceUtils.getFuncStatus reports a
            // positive status.
            if (XSpaceUtils.getFuncStatus(context) > 0) {
                String allHideApps = PackageManagerCompat.getAllHiddenListString(context);
                IsoFileTransferTools.newAppsHide = allHideApps;
                context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).edit().putString("transfer_apps_hide_new", allHideApps).apply();
                putQuietly(json, "transfer_hideapps_info_new", allHideApps);
            }
            putQuietly(json, "device_compat_info", newDeviceInfo);
        } else if (type == 4096) {
            String oldDeviceInfo = new DeviceCompatInfo(context, true).toJson();
            context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).edit().putString("old_DeviceInfo", oldDeviceInfo).apply();
            putQuietly(json, "device_compat_info", oldDeviceInfo);
        } else if (type == 109900) {
            // Reloads both device infos cached in preferences by earlier getInfo or setInfo calls;
            // a missing key yields an empty string.
            String newDeviceInfo = context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).getString("new_DeviceInfo", "");
            IsoFileTransferTools.initNewDeviceInfo(context, newDeviceInfo);
            String oldDeviceInfo = context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).getString("old_DeviceInfo", "");
            IsoFileTransferTools.initOldDeviceInfo(context, oldDeviceInfo);
            if (IsoFileTransferTools.isXspaceEnabled()) {
                putQuietly(json, "transfer_hideapps_info", PackageManagerCompat.getAllHiddenListString(context));
            }
        }
        // Adding SystemAppTransferDelegate info
        Map<String, String> info = SystemAppTransferDelegate.obtain(context).getInfo(type);
        putQuietly(json, "xspace_system_app_info", new JSONObject(info));
        // For example, 256 and 109900 have this bit set and so also carry totals, while 4096, 8192
        // and 16384 do not.
        if ((type & 0x100) != 0) {
            Pair<Integer, Long> totalData = getDataTotals();
            putQuietly(json, "data_total_count", totalData.first);
            putQuietly(json, "data_total_size", totalData.second);
        }
        String result = json.toString();
        VLog.i("XSpace-BackupRestoreDataChunk", "getInfo:" + type + ", info: " + result);
        return result;
    }

    /**
     * Swallows JSONException, so a value that can't be stored (such as a non-finite number) is
     * simply left out of the result.
     */
    private <T> void putQuietly(JSONObject json, String key, T data) {
        try {
            json.put(key, data);
        } catch (JSONException e) {}
    }

    @Override
    @RequiresApi(api = 29)
    public boolean onBackup(ProgressCallBack progressCallBack) throws InterruptedException {
        VLog.d("XSpace-BackupRestoreDataChunk", "onBackup() called with: progressCallBack = ["
                + progressCallBack + "]");
        // Progress steps: app backup, data dump, queuing of backupDir files, then isolated files.
        // The process is then marked as finished.
        TransferProgress transferProgress = new TransferProgress(progressCallBack);
        transferProgress.notifyStart(0);
        File backupFolder = new File(backupDir + File.separator);
        long uiMills = System.currentTimeMillis();
        VLog.d("XSpace-BackupRestoreDataChunk", "start app backup.");
        SystemAppTransferDelegate.obtain(context)
                .backupApps(transferProgress);
        VLog.d("XSpace-BackupRestoreDataChunk", "end app backup: " + (System.currentTimeMillis() - uiMills));

        // Starting reading and producing data.
        long dataMills = System.currentTimeMillis();
        SystemAppTransferDelegate.obtain(context).readBackupData(backupFolder);
        VLog.d("XSpace-BackupRestoreDataChunk", "end get data: " + (System.currentTimeMillis() - dataMills));

        // Only queues the dumped files in MultiFileHelper; they are read out later by onRead, and
        // onReadFinish deletes the directory.
        deleteRecursively(backupFolder);

        // Reloads the cached device infos, since the isolated-file checks below depend on them.
        String newDeviceInfo = context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).getString("new_DeviceInfo", "");
        IsoFileTransferTools.initNewDeviceInfo(context, newDeviceInfo);
        String oldDeviceInfo = context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).getString("old_DeviceInfo", "");
        IsoFileTransferTools.initOldDeviceInfo(context, oldDeviceInfo);

        if (IsoFileTransferTools.isOsVersionSupported()
                && IsoFileTransferTools.isXspaceEnabled()
                && IsoFileTransferTools.isMediaSupportOwnerSet()
                && IsoFileTransferTools.isIsoEnabledOld()) {
            List<String> paths = IsoFileTransferTools.getIsolateFileList(context);
            File mapping = new File(IsoFileTransferTools.rootDir + File.separator + "iso_mapping.json");
            // The mapping file counts as one extra item. Example: mapping present and 3 paths
            // gives total 4, with progress reported as 1, 2, 3, 4.
            int total = mapping.exists() ? paths.size() + 1 : paths.size();
            int current = 0;
            if (mapping.exists()) {
                deleteFile(mapping);
                transferProgress.updateCount("xspace_isolate_files", total, 1);
                current = 1;
            }
            for (String path : paths) {
                deleteFile(new File(path));
                current++;
                transferProgress.updateCount("xspace_isolate_files", total, current);
            }
        }

        transferProgress.notifyFinish(0);
        // Resetting the static flag and the persisted data-transfer flag makes the next onInit
        // treat the following session as new.
        initialized = false;
        XSpaceSPUtils.setDataTransfer(context, false);
        return true;
    }

    @Override
    public void onClose() {
        try {
            // Closes and drops the shared MultiFileHelper, so the next session's getInstance works
            // on a new helper.
            MultiFileHelper.getInstance().close();
            MultiFileHelper.clearInstance();
            // Each stream is closed only in its matching mode. An IOException from one close skips
            // the rest of this block.
            if (mode == 2) {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            }
            if (mode == 3 && outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            VLog.e("XSpace-BackupRestoreDataChunk", "error in onClose. " + e.getMessage());
        }
    }

    @Override
    public boolean onInit(Context context, int mode) {
        VLog.d("XSpace-BackupRestoreDataChunk", "onInit() called with: mode = [" + mode + "]");
        this.context = context;
        active = true;
        // The isolation root lives under the app's private files directory and is set again on
        // every init, before any IsoFileTransferTools use.
        IsoFileTransferTools.rootDir = this.context.getFilesDir() + File.separator + "easyshare_iso";
        IsoFileTransferTools.initRootDir();
        // The persisted data-transfer flag survives process restarts: if it is still true, the
        // cached device infos are kept; otherwise they are cleared before the flag is set.
        if (!initialized) {
            initialized = true;
            if (!XSpaceSPUtils.isDataTransfer(context)) {
                clearCacheFiles(context);
            }
            XSpaceSPUtils.setDataTransfer(context, true);
        }
        this.mode = mode;
        // Modes 0 and 3 need no setup. Any mode outside 0–5 makes init fail.
        switch (mode) {
            case 0:
            case 3:
                break;
            case 4:
                try {
                    // Returning false on a zip setup failure tells the framework that init did not
                    // succeed.
                    MultiFileHelper.getInstance().startZipping();
                } catch (IOException e) {
                    VLog.e("XSpace-BackupRestoreDataChunk", "error in MODE_GET_DATA. " + e.getMessage());
                    return false;
                }
                break;
            case 2:
                // Clears paths left from a previous queue so that onBackup starts from an empty
                // list.
                MultiFileHelper.getInstance().getFilePaths().clear();
                TransferTools.initTransferData();
                break;
            case 5:
                try {
                    MultiFileHelper.getInstance().startUnzipping();
                } catch (IOException e) {
                    VLog.e("XSpace-BackupRestoreDataChunk", "error in MODE_SET_DATA. " + e.getMessage());
                    return false;
                }
                break;
            case 1:
                // Clears backupDir before the data is produced.
                deleteAllFiles();
                break;
            default:
                return false;
        }
        return true;
    }

    private void deleteAllFiles() {
        try {
            // Any failure is only logged, so callers carry on even if files remain.
            FileUtils.deleteRecursively(new File(backupDir + File.separator));
        } catch (Exception e) {
            VLog.e("XSpace-BackupRestoreDataChunk", "deleteAllFiles error:" + e);
        }
    }

    @Override
    @WorkerThread
    public int onRead(byte[] bytes) {
        try {
            // Returns the number of bytes that MultiFileHelper placed into the buffer. Any
            // exception is turned into -1, which the caller receives in place of a byte count.
            return MultiFileHelper.getInstance().readZipData(bytes);
        } catch (Exception e) {
            VLog.e("XSpace-BackupRestoreDataChunk", "error in onRead. " + e.getMessage());
            return -1;
        }
    }

    @Override
    public void onReadFinish(int result) {
        VLog.d("XSpace-BackupRestoreDataChunk", "onReadFinish() called with: code = [" + result + "]");
        // Closes the zip input first, then deletes backupDir, since its files were only needed
        // while being read.
        MultiFileHelper.getInstance().closeZipInput(result);
        deleteAllFiles();
    }

    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) throws InterruptedException, JSONException {
        VLog.d("XSpace-BackupRestoreDataChunk", "onRestore() called. ");
        TransferProgress transferProgress = new TransferProgress(progressCallBack);
        transferProgress.notifyStart(0);
        // Order matters: the transferred data is restored first, then written into backupDir by
        // the delegate, and only then are apps restored.
        TransferTools.restoreData(transferProgress);

        long dataSetMills = System.currentTimeMillis();
        VLog.d("XSpace-BackupRestoreDataChunk", "start app set data.");
        SystemAppTransferDelegate.obtain(context).writeBackupData(new File(backupDir));
        VLog.d("XSpace-BackupRestoreDataChunk", "end app set data: " + (System.currentTimeMillis() - dataSetMills));

        long uiMills = System.currentTimeMillis();
        SystemAppTransferDelegate.obtain(context).restoreApps(transferProgress);
        VLog.d("XSpace-BackupRestoreDataChunk", "end app restore: " + (System.currentTimeMillis() - uiMills));

        transferProgress.notifyFinish(0);
        // Once the apps are restored, the working directory is removed and the session state is
        // reset, as at the end of onBackup.
        deleteAllFiles();
        initialized = false;
        XSpaceSPUtils.setDataTransfer(context, false);
        return true;
    }

    @Override
    @WorkerThread
    public void onWrite(byte[] buffer, int offset, int size) {
        try {
            // Write failures are only logged; the caller is not told, and the result code is
            // passed on later in onWriteFinish.
            MultiFileHelper.getInstance().writeUnzipData(buffer, offset, size);
        } catch (IOException e) {
            VLog.e("XSpace-BackupRestoreDataChunk", "error in onWrite. " + e.getMessage());
        }
    }

    @Override
    public void onWriteFinish(int result) {
        VLog.d("XSpace-BackupRestoreDataChunk", "onWriteFinish() called with: code = [" + result + "]");
        MultiFileHelper.getInstance().finishUnzipWrite(result);
    }

    @Override
    public boolean setInfo(int moduleType, String content) {
        VLog.i("XSpace-BackupRestoreDataChunk", "set-type:" + moduleType + ", value:" + content);
        // Empty content is accepted as a no-op. Every path returns true, including when the
        // content is not valid JSON.
        if (TextUtils.isEmpty(content)) return true;
        try {
            JSONObject json = new JSONObject(content);
            String compatInfo = json.optString("device_compat_info");
            if (!TextUtils.isEmpty(compatInfo)) {
                // The compat info is cached under the key that matches the type, so the keys
                // getInfo writes for 8192 and 4096 are the same ones read back later.
                if (moduleType == 8192) {
                    context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).edit().putString("new_DeviceInfo", compatInfo).apply();
                    SystemAppTransferDelegate.obtain(context)
                            .applyDeviceCompatInfo(compatInfo);
                } else if (moduleType == 4096) {
                    context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).edit().putString("old_DeviceInfo", compatInfo).apply();
                    IsoFileTransferTools.defaultOldDeviceInfo = compatInfo;
                    SystemAppTransferDelegate.obtain(context)
                            .applyDeviceCompatInfo(compatInfo);
                }
            }

            // set SystemAppTransferDelegate info.
            JSONObject jsonObject = json.optJSONObject("xspace_system_app_info");
            if (jsonObject != null) {
                // Nested values are copied as strings. If getString fails, iteration stops there,
                // but the entries collected so far are still passed on.
                Map<String, String> info = new HashMap<>();
                try {
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        info.put(key, jsonObject.getString(key));
                    }
                } catch (JSONException e) {
                    VLog.i("XSpace-BackupRestoreDataChunk", "setInfo json parse failed: " + e.getMessage());
                }
                SystemAppTransferDelegate.obtain(context)
                        .setInfo(moduleType, info);
            }
            // For this type the whole received object, not just its nested parts, is passed to
            // IsoFileTransferTools.
            if (moduleType == 109901) {
                VLog.d("XSpace-BackupRestoreDataChunk", "TYPE_SELECT_INFO-info:" + json);
                IsoFileTransferTools.initTransferApps(context, json);
            }
        } catch (JSONException e) {
        }
        return true;
    }

    /**
     * Blanks both cached device infos and resets the isolation state, so a new session does not
     * reuse data from an earlier one.
     */
    private void clearCacheFiles(Context context) {
        try {
            VLog.d("XSpace-BackupRestoreDataChunk", "<--clearCacheFiles-->");
            context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).edit().putString("new_DeviceInfo", "").apply();
            context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).edit().putString("old_DeviceInfo", "").apply();
            IsoFileTransferTools.reset(context);
        } catch (Exception e) {
            VLog.d("XSpace-BackupRestoreDataChunk", "clearCacheFiles abort:" + e);
        }
    }
}
