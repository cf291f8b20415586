/*
 * Tests RouteConvertUtils.convertPath, which maps paths between user 0 and the 666 and 999 roots,
 * and UniquePathResolver. The first test registers removable volumes with both the shadow storage
 * manager and ShadowStorageVolumes, then sends media broadcasts. A disk takes part in conversion
 * only after a broadcast refreshes the disk list: an SD disk maps under XSpaceIsolate and a USB
 * disk under OTG. The second test covers the fixed user mappings and the "(n)" names added before
 * the first dot.
 */
package com.vivo.xspace.isolate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/** The app's SdcardChangeReceiver keeps the removable disks that path conversion uses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStorageVolumes.class)
public class SdcardChangeReceiverTest {

    /**
     * TemporaryFolder gives each test a fresh empty directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);

    @Test
    public void mediaBroadcastsRefreshTheDisksThatPathsConvertFrom() {
        // FLAG_SD makes this disk map under XSpaceIsolate.
        mount("1234-ABCD", DiskInfo.FLAG_SD);
        send(Intent.ACTION_MEDIA_MOUNTED, "1234-ABCD");
        assertEquals("/storage/emulated/666/XSpaceIsolate/DCIM/a.jpg",
                RouteConvertUtils.convertPath("/storage/1234-ABCD/DCIM/a.jpg", 1));

        // Only the USB volume stays listed from here on, while the receiver's own disk list still
        // holds the SD card.
        shadowOf(storage).resetStorageVolumeList();
        mount("5678-EF01", DiskInfo.FLAG_USB);
        assertEquals("no broadcast yet: the old disk list stays", "/storage/5678-EF01/b.txt",
                RouteConvertUtils.convertPath("/storage/5678-EF01/b.txt", 1));
        // Any media broadcast rebuilds the list, which now finds only 5678-EF01, so the USB path
        // converts and the SD path no longer does.
        send(Intent.ACTION_MEDIA_UNMOUNTED, "1234-ABCD");
        assertEquals("/storage/emulated/666/OTG/b.txt", RouteConvertUtils.convertPath("/storage/5678-EF01/b.txt", 1));
        assertEquals("/storage/1234-ABCD/DCIM/a.jpg", RouteConvertUtils.convertPath("/storage/1234-ABCD/DCIM/a.jpg", 1));
    }

    @Test
    public void pathsConvertBetweenTheOwnerAndTheProfileUser() throws Exception {
        // With target 1: /0 becomes /666 and /999 becomes /666/SDCard. With target 0: /666/SDCard
        // goes back to /999, /666/XSpaceIsolate and /666/OTG go to /0 keeping those folders, other
        // /666 paths go to /0, and /0 paths stay.
        assertEquals("/storage/emulated/666/DCIM/a.jpg", RouteConvertUtils.convertPath("/storage/emulated/0/DCIM/a.jpg", 1));
        assertEquals("/storage/emulated/666/SDCard/a.jpg", RouteConvertUtils.convertPath("/storage/emulated/999/a.jpg", 1));
        assertEquals("/storage/emulated/999/a.jpg", RouteConvertUtils.convertPath("/storage/emulated/666/SDCard/a.jpg", 0));
        assertEquals("/storage/emulated/0/XSpaceIsolate/a.jpg", RouteConvertUtils.convertPath("/storage/emulated/666/XSpaceIsolate/a.jpg", 0));
        assertEquals("/storage/emulated/0/OTG/a.jpg", RouteConvertUtils.convertPath("/storage/emulated/666/OTG/a.jpg", 0));
        assertEquals("/storage/emulated/0/DCIM/a.jpg", RouteConvertUtils.convertPath("/storage/emulated/666/DCIM/a.jpg", 0));
        assertEquals("owner paths stay", "/storage/emulated/0/a.jpg", RouteConvertUtils.convertPath("/storage/emulated/0/a.jpg", 0));
        assertNull(RouteConvertUtils.convertPath(null, 1));

        File dir = temp.getRoot();
        assertEquals("free name kept", new File(dir, "a.txt").getPath(), UniquePathResolver.INSTANCE.resolveUniquePath(new File(dir, "a.txt").getPath()));
        new File(dir, "a.txt").createNewFile();
        new File(dir, "a(1).txt").createNewFile();
        // a.txt and a(1).txt are taken, so counting goes on to a(2).txt.
        assertEquals(new File(dir, "a(2).txt").getPath(), UniquePathResolver.INSTANCE.resolveUniquePath(new File(dir, "a.txt").getPath()));
        new File(dir, "backup.tar.gz").createNewFile();
        // The number goes before the first dot, so .tar.gz stays whole.
        assertEquals(new File(dir, "backup(1).tar.gz").getPath(), UniquePathResolver.INSTANCE.resolveUniquePath(new File(dir, "backup.tar.gz").getPath()));
        new File(dir, "notes").createNewFile();
        assertEquals(new File(dir, "notes(1)").getPath(), UniquePathResolver.INSTANCE.resolveUniquePath(new File(dir, "notes").getPath()));
    }

    /**
     * Registers the volume in two places. The shadow manager's volume list holds its path and
     * uuid, and ShadowStorageVolumes holds the disk flag that findVolumeByUuid returns.
     */
    private void mount(String fsUuid, int diskFlag) {
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("public:" + fsUuid, new File("/storage/" + fsUuid),
                fsUuid, UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid(fsUuid).build());
        ShadowStorageVolumes.mount(fsUuid, diskFlag);
    }

    /**
     * The data URI is the mount point, and idling lets the receiver run before the next assertion.
     */
    private void send(String action, String fsUuid) {
        app.sendBroadcast(new Intent(action, Uri.parse("file:///storage/" + fsUuid)));
        ShadowLooper.idleMainLooper();
    }
}
