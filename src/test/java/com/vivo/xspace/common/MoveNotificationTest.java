/*
 * Runs one move-in of four media files from source 23. The progress dialog is dismissed with Back,
 * and the move is then expected to continue in a notification titled with
 * move_in_out_notify_title_txt. The provider latch holds every update while the dialog is
 * dismissed and the notification's first action is sent. Once released, the move ends, and the
 * test checks the verify page's result, the removal of the progress notification and the text of
 * the result notification.
 */
package com.vivo.xspace.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.ui.provide.MoveInOutProcessDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * J5 with notifications: a dismissed progress dialog goes on as a notification. In a class of its
 * own, since the notification manager registers its action receiver once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveNotificationTest extends MoveFilesTestBase {

    @Test
    public void dismissedProgressGoesOnAsNotificationWhoseCancelStopsTheMove() throws Exception {
        // Set before the move starts, so the first media update waits here.
        BlockingMediaProvider.release = new CountDownLatch(1);
        XSpaceSPUtils.setMoveInEntryGuide(app, true);
        grantMedia();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        long[] ids = new long[4];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = insertMedia(newFile("DCIM/s" + i + ".jpg"));
        }
        // source 23 (smart shot) moves without verifying again
        VerifyActivity verify = start(moveIntent(1, ids).putExtra("from_source", "23")
                .putExtra("location_select_type", 1).putExtra("move_in_out_notify_title_txt", "Moving shots"));
        // The intent the verify page started is used to build the progress activity by hand,
        // because Robolectric does not launch it by itself.
        ActivityController<MoveInOutProcessDialogActivity> process =
                Robolectric.buildActivity(MoveInOutProcessDialogActivity.class, awaitStarted(verify)).setup();
        idle();
        // Back key down on the dialog; the 400 ms idle that follows lets the dismissal run.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(process.get().isFinishing());
        // Takes the progress activity through its end callbacks, so anything it does on destroy
        // has happened before the notifications are read.
        process.pause().stop().destroy();
        idle();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification progressNote = null;
        // Keeps the last notification whose title matches the text passed in the intent.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if ("Moving shots".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                progressNote = n;
            }
        }
        assertNotNull("progress goes on in a notification: " + texts(notifications), progressNote);
        // Sends the pending intent of the notification's first action, which the test name takes
        // as the cancel.
        progressNote.actions[0].actionIntent.send();
        idle();
        // The held updates are released only after the cancel was sent; the test then waits for
        // the verify page to finish with its result.
        BlockingMediaProvider.release.countDown();
        awaitFinishing(verify);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
        Intent data = shadowOf(verify).getResultIntent();
        assertEquals(2, data.getLongArrayExtra("successList").length);
        assertEquals(2, data.getLongArrayExtra("failList").length);
        assertTrue(data.getStringExtra("message").endsWith("the user cancel move in process"));
        assertFalse(texts(notifications).contains("Moving shots"));
        assertTrue("result notification: " + texts(notifications),
                texts(notifications).contains("2 files moved into the private space, 2 files failed"));
    }
}
