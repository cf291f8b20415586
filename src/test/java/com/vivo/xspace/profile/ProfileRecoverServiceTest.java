/*
 * Runs the profile recovery flow end to end. It seeds a profile-user storage folder with a photo
 * and app data, and registers that user with the shadow UserManager. It then opens
 * FaceDetectActivity with cleaning disabled, so that it starts ProfileRecoverService, confirms the
 * service's dialog and polls for its success dialog. The final checks cover four results: the
 * file-manager intent points at a folder holding the photo but no Android folder, that folder was
 * scanned, the profile user is gone, and the removable flag is 0. Teardown deletes everything
 * written, because these are real host paths.
 */
package com.vivo.xspace.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;
import android.provider.Settings;

import com.vivo.xspace.R;
import com.vivo.xspace.ui.face.FaceDetectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.fileutil.FileUtils;
import app.fileutil.ProfileUserUtils;

/**
 * FaceDetectActivity starts the recovery when the profile user is stuck; the service copies
 * the profile user's storage (/storage/emulated/<profile user>, made here) out and scans it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileRecoverServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A real host path built from the profile user's id; the test writes into it directly, so
     * teardown has to remove it or later runs start with leftovers.
     */
    private final File profileStorage = new File("/storage/emulated/" + ProfileUserUtils.profileUserId);
    /**
     * Set only once the result dialog's intent is read; it stays null if the test fails earlier,
     * which teardown checks.
     */
    private File recovered;

    @After
    public void removeFolders() {
        delete(profileStorage);
        if (recovered != null) {
            delete(recovered);
        }
        // The parents the run made on the host go too while empty.
        for (File parent = new File("/storage/emulated/0"); parent != null; parent = parent.getParentFile()) {
            // A non-empty parent, such as one still holding another folder, is kept; the walk ends
            // after the root, whose parent is null.
            parent.delete();
        }
    }

    @Test
    public void confirmCopiesTheProfileFilesOutScansThemAndShowsTheResult() throws Exception {
        // Media under DCIM is expected in the recovered copy, while the file under Android/data is
        // expected to stay behind.
        File photo = new File(profileStorage, "DCIM/a.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "photo".getBytes(StandardCharsets.UTF_8));
        File appData = new File(profileStorage, "Android/data/com.example/x.bin");
        appData.getParentFile().mkdirs();
        Files.write(appData.toPath(), new byte[]{1});
        // Registering the user makes its removal checkable: getUserInfo for this id returns null
        // only once the service has deleted it.
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE))
                .addUser(ProfileUserUtils.profileUserId, "XSpace User", 0);

        // VerifyActivity found the profile user stuck (FileUtils.canCleanCache false).
        FileUtils.enabled = false;
        // The intent carries the face-detect action and a launcher component; with canCleanCache
        // reporting false the activity starts the recovery service, whose intent is captured next.
        Robolectric.buildActivity(FaceDetectActivity.class, new Intent("com.vivo.xspace.action.APP_LAUNCH_FACE_DETECT_PAGE")
                .putExtra("app_component_name", new ComponentName("com.example.launcher", "com.example.launcher.Home"))).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ProfileRecoverService.class.getName(), start.getComponent().getClassName());

        // The service is driven by hand from the captured intent with no flags and start id 1;
        // idling the main looper lets it show its confirm dialog.
        Robolectric.buildService(ProfileRecoverService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(app.getString(R.string.xspace_camera_recover_magicwindow_dialog_title_process),
                shadowOf(confirm).getTitle().toString());

        // The copy completes asynchronously after confirming, so the result dialog is polled for
        // below.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog result = null;
        // Up to 250 rounds of a 20 ms sleep plus 100 ms of looper time; only a showing dialog
        // other than the confirm one, with a positive button and the success title, is taken.
        for (int i = 0; i < 250 && result == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
            if (latest != confirm && latest.isShowing() && latest.getButton(AlertDialog.BUTTON_POSITIVE) != null
                    && app.getString(R.string.xspace_douyin_recover_success).equals(shadowOf(latest).getTitle().toString())) {
                result = latest;
            }
        }
        assertNotNull("result dialog shown", result);

        // The result dialog's positive button opens the file manager at the recovered folder,
        // whose path is read from the extra and kept for teardown.
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent fileManager = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.filemanager.FILE_OPEN", fileManager.getAction());
        recovered = new File(fileManager.getStringExtra("AfterCreateFileToLocationDestFile"));
        assertEquals("photo", new String(Files.readAllBytes(new File(recovered, "DCIM/a.jpg").toPath()), StandardCharsets.UTF_8));
        assertFalse("app data stays behind", new File(recovered, "Android").exists());
        // ShadowMediaScannerConnection records every scanned path, so this shows the recovered
        // folder itself was handed to the scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(recovered.getPath()));
        assertNull("profile user removed", ((UserManager) app.getSystemService(Context.USER_SERVICE))
                .getUserInfo(ProfileUserUtils.profileUserId));
        // getInt without a default throws when the setting is unset, so this also checks the
        // service wrote it.
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "xspace_user_removable"));
    }

    /**
     * Depth-first delete: children go first because File.delete fails on a non-empty directory;
     * listFiles returns null for plain files and missing paths, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
