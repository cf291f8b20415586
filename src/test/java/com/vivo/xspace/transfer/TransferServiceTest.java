/*
 * Exercises TransferService through its AIDL interface in the order the clone app uses: getInfo
 * for support and totals, backupAsync, getData into a file, setData from that file, then
 * restoreAsync. Before the backup it sets up the old-phone state: entrance off, a 14.1 ROM with
 * spatial isolation, and a hidden app's photo in MediaProvider. Before the restore it sets up the
 * new-phone state: entrance on, photo and rows deleted. Several steps keep working after their
 * callback fires, so the file system and MediaProvider are polled between calls. Progress and
 * Observer capture result codes and are shared with TransferModulesTest.
 */
package com.vivo.xspace.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.android.providers.media.MediaProvider;
import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.easytransfer.IEasyBackupRestoreObserver;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.compat.util.SecureSettings;

/** The phone-clone app backs the app's data up through TransferService and restores it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlockingPipeShadow.class)
public class TransferServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test to switch the spatial isolation record back off, since the record
     * persists between tests.
     */
    @After
    public void spatialIsolationOff() {
        XSpaceUtils.addRecord("xspace_spatial_iso_status", false); // a host file
    }

    @Test
    public void backupThenRestoreCarriesTheEntranceSettingsAndTheSpacesFiles() throws Exception {
        IEasyBackupRestore transfer = IEasyBackupRestore.Stub.asInterface(
                Robolectric.setupService(TransferService.class).onBind(new Intent("com.vivo.easyshare.TRANSFER")));
        // 16384 is 0x4000 and lacks the 0x100 bit, so only support is reported; 109900 is 0x1AD4C,
        // which has that bit, so totals come back.
        JSONObject info = new JSONObject(transfer.getInfo(16384));
        assertEquals(1, info.getInt("support"));
        assertFalse("totals only for the types with bit 0x100", info.has("data_total_count"));
        JSONObject totals = new JSONObject(transfer.getInfo(109900));
        assertEquals(1, totals.getInt("data_total_count"));
        // One item of 1024 bytes is expected for this type.
        assertEquals(1024L, totals.getLong("data_total_size"));

        // Old phone: the double-up entrance is off; a 14.1 ROM with spatial isolation holds a hidden
        // app's photo in the space. Both phones' info is this device's.
        SecureSettings.setDoubleUpSlideSwitch(app, 0);
        ShadowSystemProperties.override("ro.vivo.rom.version", "rom_14.1");
        XSpaceSPUtils.setXspaceEnableStatus(app, 1);
        XSpaceUtils.addRecord("xspace_spatial_iso_status", true);
        // Registering MediaProvider under the media authority lets the insert below and the later
        // xspace_all_file queries reach a provider in this process.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File photo = new File("/storage/emulated/0/DCIM/photo.jpg"); // a host path, as on the device
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[100]);
        ContentValues row = new ContentValues();
        row.put("_data", photo.getPath());
        row.put("_size", 100);
        row.put("mime_type", "image/jpeg");
        // The owner package is checked again after the restore, so this row is what ties the photo
        // to the hidden app.
        row.put("owner_package_name", "com.example.hidden");
        row.put("is_single_file", 1);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        transfer.getInfo(8192);
        Progress backup = new Progress();
        transfer.backupAsync(backup);
        backup.await();
        assertEquals(0, backup.finish);
        // backupAsync wrote the entrance settings here; the double-up switch set to 0 appears as
        // false.
        File settings = new File(app.getFilesDir(), "easyshare/entrance_setting.json");
        assertFalse(new JSONObject(new String(Files.readAllBytes(settings.toPath())))
                .getBoolean("entrance_double_up_slide"));

        // The clone app reads the stream into its own file.
        File stream = new File(app.getCacheDir(), "xspace.stream");
        Observer read = new Observer();
        transfer.getData(ParcelFileDescriptor.open(stream, ParcelFileDescriptor.MODE_READ_WRITE
                | ParcelFileDescriptor.MODE_CREATE), read);
        read.await();
        assertEquals(0, read.finish);
        // The stream is a zip whose first entry is named by the settings file's absolute path,
        // matching setData unpacking it to the same path.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(stream))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals(settings.getAbsolutePath(), entry.getName());
        }
        assertFalse("the backup folder goes once it was read", settings.exists());

        // New phone: the entrance is on until the restore, and the photo is not there.
        Settings.Secure.putInt(app.getContentResolver(), "see_from_desktop", 1);
        assertTrue(photo.delete());
        // A null selection deletes every external row, so any row found in the space later was
        // written during unpacking.
        app.getContentResolver().delete(MediaStore.Files.getContentUri("external"), null, null);
        Observer write = new Observer();
        transfer.setData(ParcelFileDescriptor.open(stream, ParcelFileDescriptor.MODE_READ_ONLY), write);
        write.await();
        assertEquals(0, write.finish);
        // setData reports finished before the unpacked file has content, so its length is polled
        // for up to 5 s.
        for (int i = 0; i < 100 && settings.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue("the stream is unpacked to the same path", settings.exists());
        // the unpacking thread goes on after setData finished: it moves the photo into the space last
        Uri spaceFiles = Uri.parse("content://media/external/xspace_all_file");
        // Waits up to 100 × 50 ms for a row in the space table; the loop ends either way and the
        // later assertions catch a timeout.
        for (int i = 0; i < 100; i++) {
            try (Cursor moved = app.getContentResolver().query(spaceFiles, null, null, null, null)) {
                if (moved.getCount() > 0) {
                    break;
                }
            }
            Thread.sleep(50);
        }

        Progress restore = new Progress();
        transfer.restoreAsync(restore);
        restore.await();
        assertEquals(0, restore.finish);
        // One counted item, matching data_total_count from getInfo.
        assertEquals(1L, restore.count);
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "see_from_desktop", -1));
        // The received files are removed after onFinish, asynchronously, so their absence is
        // polled for.
        for (int i = 0; i < 100 && settings.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse("received files are removed after the restore", settings.exists());
        try (Cursor inSpace = app.getContentResolver().query(spaceFiles,
                new String[] {"_data", "owner_package_name", "_user_id"}, null, null, null)) {
            assertTrue("the photo is back in the space", inSpace.moveToFirst());
            assertEquals("com.example.hidden", inSpace.getString(1));
            assertEquals("the space user's", 666, inSpace.getInt(2));
            File back = new File(inSpace.getString(0));
            assertEquals(100, back.length());
            // The moved photo is a real host file, deleted here so later runs do not find it.
            assertTrue(back.delete());
        }
    }

    /**
     * Collects the progress callbacks of backupAsync and restoreAsync; the latch opens once
     * onFinish has stored the result code.
     */
    static class Progress extends IEasyBackupRestoreProgressCallBack.Stub {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Starts at Integer.MIN_VALUE so a missing callback never reads as success 0; volatile
         * because the callback thread writes what the test thread reads.
         */
        volatile int finish = Integer.MIN_VALUE;
        volatile long count;

        @Override
        public void onStart(int totalCount) {
        }

        @Override
        public void onProgressCount(long totalCount, long currentCount) {
            // Keeps only the latest current count, which the tests compare with the expected item
            // total.
            count = currentCount;
        }

        @Override
        public void onProgressSize(long totalSize, long currentSize) {
        }

        @Override
        public void onFinish(int resultCode) {
            finish = resultCode;
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails after 10 s without onFinish instead of hanging.
            assertTrue("finished in time", done.await(10, TimeUnit.SECONDS));
        }
    }

    /**
     * Same latch and result pattern as Progress, for the observers passed to getData and setData.
     */
    static class Observer extends IEasyBackupRestoreObserver.Stub {
        final CountDownLatch done = new CountDownLatch(1);
        volatile int finish = Integer.MIN_VALUE;

        @Override
        public void onStart(int totalCount) {
        }

        @Override
        public void onProgress(long progress) {
        }

        @Override
        public void onFinish(int resultCode) {
            finish = resultCode;
            done.countDown();
        }

        void await() throws InterruptedException {
            assertTrue("finished in time", done.await(10, TimeUnit.SECONDS));
        }
    }
}
