/*
 * Keeps a cached list of mounted removable SD-card and USB volumes and tells which one, if any,
 * holds a given file path. listRemovableDisks rebuilds the shared disks list from StorageManager
 * only while needUpdate is true, then clears the flag. Callers use setNeedUpdate(true) to force
 * the next lookup to rescan. Hidden platform methods are reached by reflection, and any reflection
 * failure makes that volume count as neither SD nor USB.
 */
package com.vivo.xspace.isolate;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Pair;

import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import app.compat.util.XSpaceLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemovableDiskManager {
    private static final String TAG = "FileManagerStorageEnvironement-XSpace";

    /**
     * A copy-on-write list lets readers iterate while a rebuild runs. Because the rebuild clears
     * and then refills in two steps, a reader between them can see an empty list.
     */
    public static final List<DiskInfoWrapper> disks = new CopyOnWriteArrayList<>();

    /**
     * Read without a lock by the lookup methods; volatile makes writes from the synchronized
     * setter visible to them.
     */
    private static volatile boolean needUpdate = true;

    public static synchronized void setNeedUpdate(boolean need) {
        XSpaceLog.logInfo(TAG, " setNeedUpdate: " + need);
        needUpdate = need;
    }

    /**
     * Returns the first cached disk whose root is a string prefix of path. SD cards sit at the
     * front of the list, so they are tested before USB disks; a null or empty path gives null.
     */
    public static DiskInfoWrapper getDiskInfoByPath(String path) {

        if (TextUtils.isEmpty(path))
            return null;

        if (needUpdate) {
            listRemovableDisks(XSpaceApp.getAppContext());
        }

        for (DiskInfoWrapper disk : disks) {
            if (disk != null && path.startsWith(disk.getPath())) {
                return disk;
            }
        }

        return null;
    }

    /**
     * 获取已挂载的sd卡与OTG信息
     *
     * @param context 上下文
     */
    public static List<DiskInfoWrapper> listRemovableDisks(Context context) {

        // With no update pending the cached list is returned even when context is null. With
        // context null and an update pending, it returns null and the flag stays set.
        if (!needUpdate)
            return disks;

        String path = null;
        if (context == null)
            return null;

        List<DiskInfoWrapper> tmpDisks = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
        for (StorageVolume sVolume : storageVolumes) {
            DiskInfoWrapper diskInfo = new DiskInfoWrapper();
            String description = sVolume.getDescription(context);
            try {
                // StorageVolume.getPath is called by reflection; on failure path is null and the
                // volume is skipped below.
                Method getPathMethod = sVolume.getClass().getMethod("getPath");
                path = (String) getPathMethod.invoke(sVolume);
            } catch (Exception e) {
                path = null;
                XSpaceLog.logError(TAG, "getPath error:" + e);
            }
            boolean removable = sVolume.isRemovable();
            diskInfo.setRemovable(removable);
            diskInfo.setPath(path);

            String state = sVolume.getState();
            XSpaceLog.logInfo(TAG, "getRemovableDiskInfoWrapper removable: " + removable + "  description: " + description + "  path: " + path + "  state: " + state);

            // Non-removable volumes and those without a path are skipped.
            if (!removable || path == null)
                continue;

            /** 去除未mount的磁盘*/
            if (!Environment.MEDIA_MOUNTED.equals(state))
                continue;

            String uuid = sVolume.getUuid();
            diskInfo.setFsUuid(uuid);

            // SD cards are inserted at index 0 and USB disks appended, so a scan of SD1, USB1, SD2
            // yields SD2, SD1, USB1. Volumes that are neither are dropped.
            if (isSdCard(context, diskInfo.getFsUuid())) {
                diskInfo.setSd(true);
                String diskName = context.getString(R.string.storage_sdcard_name);
                diskInfo.setDiskName(diskName);
                tmpDisks.add(0, diskInfo);
            } else if (isUsbDisk(context, diskInfo.getFsUuid())) {
                diskInfo.setUsb(true);
                String diskName = "OTG";
                diskInfo.setDiskName(diskName);
                tmpDisks.add(diskInfo);
            }

        }

        // The shared list is replaced only after the whole scan succeeds, then the flag is
        // cleared.
        disks.clear();
        disks.addAll(tmpDisks);
        setNeedUpdate(false);
        return disks;
    }

    /**
     * Returns (isUsb, volume root). Gives (false, "") when no disk matches and (false, root) when
     * the match is an SD card.
     */
    public static Pair<Boolean, String> getUsbStatus(String path) {
        if (needUpdate) {
            listRemovableDisks(XSpaceApp.getAppContext());
        }
        boolean isUsb = false;
        String usbPath = "";
        DiskInfoWrapper diskInfo = getDiskInfoByPath(path);
        if (diskInfo != null) {
            isUsb = diskInfo.isUsb();
            usbPath = diskInfo.getPath();
        }
        return new Pair<Boolean, String>(isUsb, usbPath);
    }

    /**
     * Resolves uuid to VolumeInfo, then to DiskInfo, then calls isSd, all by reflection. If a step
     * yields null, the next invoke gets a null receiver and throws, which the catch turns into
     * false.
     */
    public static boolean isSdCard(Context context, String fsUuid) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        boolean isSd = false;
        try {
            Method findVolumeByUuidMethod = storageManager.getClass().getMethod("findVolumeByUuid", String.class);
            Object volumeInfo = findVolumeByUuidMethod.invoke(storageManager, fsUuid);
            Class volumeInfoClass = Class.forName("android.os.storage.VolumeInfo");
            Method getDiskMethod = volumeInfoClass.getMethod("getDisk");
            Object diskInfo = getDiskMethod.invoke(volumeInfo);

            Class diskInfoClass = Class.forName("android.os.storage.DiskInfo");
            Method isSdMethod = diskInfoClass.getMethod("isSd");
            isSd = (Boolean) isSdMethod.invoke(diskInfo);

            XSpaceLog.logDebug(TAG, "  isSd: " + isSd);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isSd error:" + e);
        }
        return isSd;
    }


    /**
     * Returns (isSd, volume root). Gives (false, "") when no disk matches and (false, root) when
     * the match is a USB disk.
     */
    public static Pair<Boolean, String> getSdStatus(String path) {
        if (needUpdate) {
            listRemovableDisks(XSpaceApp.getAppContext());
        }

        boolean isSd = false;
        String sdPath = "";
        DiskInfoWrapper diskInfo = getDiskInfoByPath(path);
        if (diskInfo != null) {
            isSd = diskInfo.isSd();
            sdPath = diskInfo.getPath();
        }

        return new Pair<Boolean, String>(isSd, sdPath);
    }

    /**
     * Same reflection chain as isSdCard, ending in DiskInfo.isUsb.
     */
    public static boolean isUsbDisk(Context context, String fsUuid) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        boolean isUsb = false;
        try {
            Method findVolumeByUuidMethod = storageManager.getClass().getMethod("findVolumeByUuid", String.class);
            Object volumeInfo = findVolumeByUuidMethod.invoke(storageManager, fsUuid);
            Class volumeInfoClass = Class.forName("android.os.storage.VolumeInfo");
            Method getDiskMethod = volumeInfoClass.getMethod("getDisk");
            Object diskInfo = getDiskMethod.invoke(volumeInfo);

            Class diskInfoClass = Class.forName("android.os.storage.DiskInfo");
            Method isUsbMethod = diskInfoClass.getMethod("isUsb");
            isUsb = (Boolean) isUsbMethod.invoke(diskInfo);

            XSpaceLog.logDebug(TAG, "  isUsb: " + isUsb);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isUsb error:" + e);
        }
        return isUsb;
    }

}
