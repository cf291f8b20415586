/*
 * Drives FileDelCheckActivity with a hide_file_id and isolation_source 32, after the album page
 * has loaded its two hidden files into FileScanHelper's static list. delete() launches the
 * activity and waits until it finishes or shows a dialog, confirming the dialog if one appears. It
 * then clears ShadowDialog so the next call sees only its own dialog. Three ids are tried. A
 * listed id deletes the file with RESULT_OK. An id not in the list gives RESULT_CANCELED with
 * del_error_msg 1. A listed id whose file has already gone from disk gives RESULT_CANCELED with
 * del_error_msg 2.
 */
package com.vivo.xspace.filecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import app.filecleaner.FileScanHelper;

import com.vivo.xspace.filecheck.data.AppInfoEntity;
import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The gallery asks FileDelCheckActivity to delete one hidden file of the list it was given. */
@RunWith(RobolectricTestRunner.class)
public class FileDelCheckActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Either path returns the activity. It may finish without prompting, as in the error cases, or
     * only after the positive button is pressed. If waitFor gives up after its 200 rounds, the
     * result assertions report the failure.
     */
    private Activity delete(int id) throws InterruptedException {
        Activity check = Robolectric.buildActivity(FileDelCheckActivity.class, new Intent()
                .putExtra("hide_file_id", id).putExtra("isolation_source", 32)).setup().get();
        HiddenMedia.waitFor(() -> check.isFinishing() || ShadowDialog.getLatestDialog() != null);
        if (!check.isFinishing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            HiddenMedia.waitFor(check::isFinishing);
        }
        // Without this reset, the next call's waitFor would see this call's dialog and return at
        // once.
        ShadowDialog.reset();
        return check;
    }

    @Test
    public void deletesTheFileOfTheOpenedAlbumOrTellsWhyNot() throws Exception {
        HiddenMedia media = new HiddenMedia(app);
        File photo = media.add("photo.jpg", HiddenMedia.HIDDEN, 1, 500);
        File clip = media.add("clip.mp4", HiddenMedia.HIDDEN, 3, 800);
        // the album page hands its files (list 32) to the gallery
        Robolectric.buildActivity(PictureVideoAppActivity.class, new Intent().putExtra(
                "APP_PICTURE_VIDEO_INDEX", new AppInfoEntity(HiddenMedia.HIDDEN, HiddenMedia.HIDDEN_UID))).setup();
        HiddenMedia.waitFor(() -> FileScanHelper.getVideoList().size() == 2);
        ItemEntity photoItem = null;
        ItemEntity clipItem = null;
        // With exactly two entries, whichever one does not match the photo's path is the clip.
        for (ItemEntity item : FileScanHelper.getVideoList()) {
            if (item.path.equals(photo.getPath())) {
                photoItem = item;
            } else {
                clipItem = item;
            }
        }

        Activity done = delete(photoItem.id);
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertFalse(photo.exists());

        // 12345 matches no entry of the list.
        Activity unknown = delete(12345);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());
        assertEquals(1, shadowOf(unknown).getResultIntent().getIntExtra("del_error_msg", 0));

        // the file went away behind the list's back: nothing deleted
        assertTrue(clip.delete());
        // The clip's entry is still in the list, but its file was deleted on disk above.
        Activity failed = delete(clipItem.id);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        assertEquals(2, shadowOf(failed).getResultIntent().getIntExtra("del_error_msg", 0));
    }
}
