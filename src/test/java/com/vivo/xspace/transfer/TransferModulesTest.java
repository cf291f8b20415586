/*
 * Checks that TransferService carries the privacy launcher's module along with its own backup and
 * restore. The shadow package manager resolves a transfer service in the launcher package, and
 * binding to it yields an in-process LauncherTransferService holding a layout as bytes. The test
 * backs up, streams the result into a cache file through getData, replaces the launcher's layout,
 * feeds the file back through setData and waits for the module's unpacked file. It then restores
 * and expects the old layout back. Each asynchronous call is awaited with the looper turning, so
 * that the module's bind can connect.
 */
package com.vivo.xspace.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.ParcelFileDescriptor;

import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.privacylauncher.LauncherTransferService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The privacy launcher's data travels with the space's, through its own transfer service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlockingPipeShadow.class)
public class TransferModulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherModuleIsBackedUpAndRestoredThroughItsService() throws Exception {
        // The data field is read by the backup and overwritten by the restore, so it serves both
        // as the source and as the result.
        LauncherTransferService launcher = new LauncherTransferService("old layout".getBytes(StandardCharsets.UTF_8));
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "com.vivo.privacylauncher";
        resolve.serviceInfo.name = "com.vivo.privacylauncher.TransferService";
        resolve.serviceInfo.applicationInfo = new ApplicationInfo();
        resolve.serviceInfo.applicationInfo.packageName = "com.vivo.privacylauncher";
        // Resolving the action finds the launcher's service; binding with the same action and its
        // package then connects to the launcher object above.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.vivo.easyshare.TRANSFER"), resolve);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.easyshare.TRANSFER").setPackage("com.vivo.privacylauncher"),
                new ComponentName("com.vivo.privacylauncher", resolve.serviceInfo.name), launcher);
        // As on a device, unbinding does not report a disconnect (Robolectric's default does).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // onBind's binder is wrapped with asInterface, so calls reach the service in this process.
        IEasyBackupRestore transfer = IEasyBackupRestore.Stub.asInterface(
                Robolectric.setupService(TransferService.class).onBind(new Intent("com.vivo.easyshare.TRANSFER")));

        TransferServiceTest.Progress backup = new TransferServiceTest.Progress();
        transfer.backupAsync(backup);
        await(backup.done);
        assertEquals(0, backup.finish);
        assertEquals("the launcher's progress counts in the space's", 1L, backup.count);
        // getData writes the whole backup into this file and setData reads it back, so one file
        // carries the stream between the two phases.
        File stream = new File(app.getCacheDir(), "xspace.stream");
        TransferServiceTest.Observer read = new TransferServiceTest.Observer();
        transfer.getData(ParcelFileDescriptor.open(stream, ParcelFileDescriptor.MODE_READ_WRITE
                | ParcelFileDescriptor.MODE_CREATE), read);
        await(read.done);
        assertEquals(0, read.finish);

        // The new phone's launcher has its own layout until the restore.
        launcher.data = "new layout".getBytes(StandardCharsets.UTF_8);
        // The launcher's part lands in this file after setData reports finished, so its length is
        // polled for up to 100 × 50 ms before the restore.
        File moduleFile = new File(app.getFilesDir(), "easyshare/com.vivo.privacylauncher--1.out");
        TransferServiceTest.Observer write = new TransferServiceTest.Observer();
        transfer.setData(ParcelFileDescriptor.open(stream, ParcelFileDescriptor.MODE_READ_ONLY), write);
        await(write.done);
        for (int i = 0; i < 100 && moduleFile.length() == 0; i++) {
            Thread.sleep(50);
        }
        TransferServiceTest.Progress restore = new TransferServiceTest.Progress();
        transfer.restoreAsync(restore);
        await(restore.done);
        assertEquals(0, restore.finish);
        // The restore wrote the backed-up bytes back into the launcher, replacing the new layout.
        assertEquals("old layout", new String(launcher.data, StandardCharsets.UTF_8));
    }

    /** Waits for the call's end, running the main looper meanwhile: the modules' binds connect there. */
    private static void await(CountDownLatch done) throws InterruptedException {
        // Up to 600 waits of 50 ms, about 30 s, each followed by an idle; the assert after the
        // loop fails if the latch never opened.
        for (int i = 0; i < 600 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals("finished in time", 0, done.getCount());
    }
}
