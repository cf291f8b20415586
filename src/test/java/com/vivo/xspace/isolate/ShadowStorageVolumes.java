package com.vivo.xspace.isolate;

import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Host side of the storage service's volume table: findVolumeByUuid answers the volumes a test
 * mounts, each on its SD or USB disk (Robolectric's shadow has no volume table).
 */
@Implements(StorageManager.class)
public class ShadowStorageVolumes extends ShadowStorageManager {
    private static final Map<String, VolumeInfo> VOLUMES = new HashMap<>();

    public static void mount(String fsUuid, int diskFlag) {
        VolumeInfo volume = new VolumeInfo("public:" + fsUuid, VolumeInfo.TYPE_PUBLIC,
                new DiskInfo("disk:" + fsUuid, diskFlag), null);
        volume.fsUuid = fsUuid;
        VOLUMES.put(fsUuid, volume);
    }

    @Implementation
    protected VolumeInfo findVolumeByUuid(String fsUuid) {
        return VOLUMES.get(fsUuid);
    }
}
