/*
 * Drives VerifyActivity's move-in and move-out flows from start to finish, using MoveFilesTestBase
 * helpers. Those helpers create files and media rows, build move intents, start the activity and
 * wait on background work. In order, a move in may ask for media permission, show the one-time
 * entry guide, show the cloud-sync and location dialogs, and run the secret check in
 * com.android.settings. It ends either in the process dialog, which moves each file, or in the
 * file manager's import action. Activities started for result are only recorded, so each test
 * builds them itself and feeds their results back with receiveResult, then idles. Assertions read
 * the result code and extras VerifyActivity sets before finishing (success and fail lists by id or
 * path, break_in, location type), plus each media row's isolated state.
 */
package com.vivo.xspace.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;

import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.R;
import com.vivo.xspace.ui.provide.MoveInCloudSyncDialogActivity;
import com.vivo.xspace.ui.provide.MoveInEntryGuideDialogActivity;
import com.vivo.xspace.ui.provide.MoveInLocationSelectDialogActivity;
import com.vivo.xspace.ui.provide.MoveInOutProcessDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** VERIFY_PAGE moves files into and out of the space (XSpaceMoveInOutService). */
@RunWith(RobolectricTestRunner.class)
public class MoveFilesTest extends MoveFilesTestBase {

    @Test
    public void moveInToIsolateAsksPermissionGuideAndVerifyThenMovesEachFile() throws Exception {
        // insertMedia returns the media row id that the move intent carries; the two files sit in
        // different folders.
        File[] files = {newFile("DCIM/a.jpg"), newFile("Download/b.txt")};
        long[] ids = {insertMedia(files[0]), insertMedia(files[1])};
        // Targets pair with ids by position: a.jpg for the first id and b.txt for the second.
        File space = new File(app.getFilesDir(), "space");
        ArrayList<String> targets = new ArrayList<>();
        targets.add(new File(space, "a.jpg").getPath());
        targets.add(new File(space, "b.txt").getPath());

        // The first moveIntent argument is 1 in move-in tests and 0 in move-out tests; with
        // location type 1 given, no location dialog is opened here.
        VerifyActivity verify = start(moveIntent(1, ids).putExtra("location_select_type", 1)
                .putStringArrayListExtra("targetPath_list", targets));

        ShadowActivity.PermissionsRequest request = shadowOf(verify).getLastRequestedPermission();
        assertNotNull("media permissions are requested", request);
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
        // Granting in the shadow and then calling onRequestPermissionsResult with zeros, which
        // equal PERMISSION_GRANTED, answers the request as the system reply would.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        verify.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();

        // The guide is recorded, not launched, so the test builds it from the recorded intent and
        // returns its result to verify.
        Intent guide = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals(MoveInEntryGuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        Activity guideActivity = Robolectric.buildActivity(MoveInEntryGuideDialogActivity.class, guide).setup().get();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(guideActivity.isFinishing());
        // The guide finishes with RESULT_OK, and once verify receives that result it stores that
        // the guide was seen.
        assertEquals(Activity.RESULT_OK, shadowOf(guideActivity).getResultCode());
        shadowOf(verify).receiveResult(guide, Activity.RESULT_OK, null);
        idle();
        assertTrue("the guide is shown once", XSpaceSPUtils.isMoveInEntryGuide(app));

        // An OK result with an empty intent from the settings page counts as a passed
        // verification.
        Intent secret = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals("com.android.settings", secret.getComponent().getPackageName());
        shadowOf(verify).receiveResult(secret, Activity.RESULT_OK, new Intent());
        idle();

        // The process dialog arrives through awaitStarted rather than the for-result queue, and
        // carries the file count, 2.
        Intent process = awaitStarted(verify);
        assertEquals(MoveInOutProcessDialogActivity.class.getName(), process.getComponent().getClassName());
        assertEquals(2, process.getIntExtra("key_total_count", 0));
        Robolectric.buildActivity(MoveInOutProcessDialogActivity.class, process).setup();
        // awaitFinishing waits until verify has finished, so its result code and intent are set
        // before they are read.
        awaitFinishing(verify);

        ShadowActivity result = shadowOf(verify);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        // The success ids are sorted before the compare, so the check does not depend on the order
        // the files complete in.
        assertArrayEquals(ids, sorted(data.getLongArrayExtra("successList")));
        assertEquals(0, data.getLongArrayExtra("failList").length);
        assertEquals(1, data.getIntExtra("location_select_type", -1));
        assertFalse(data.getStringExtra("successPathList").isEmpty());
        // A completed move in leaves each file at its target, removes the source and sets each
        // media row's isolated state to 1.
        assertTrue(new File(targets.get(0)).exists() && new File(targets.get(1)).exists());
        assertFalse(files[0].exists());
        assertEquals(1, isolatedState(ids[0]));
        assertEquals(1, isolatedState(ids[1]));
        // progress collects the callbacks seen on the caller's handle; a start, an update 2 and a
        // complete are all expected.
        assertTrue("progress reaches the caller's handle: " + progress, progress.contains("start")
                && progress.contains("update 2") && progress.contains("complete"));
    }

    @Test
    public void cloudSyncAndLocationDialogsLeadToTheFileManagersSafeBox() throws Exception {
        // Marking the guide seen skips it, and location 0 makes the location dialog appear.
        XSpaceSPUtils.setMoveInEntryGuide(app, true);
        XSpaceSPUtils.setMoveInLocation(app, 0); // ask where to move each time
        grantMedia();
        // cloud_sync_dialog_enable opens the cloud-sync dialog first, and the given title reaches
        // it as key_dialog_title.
        VerifyActivity verify = start(moveIntent(1, new long[]{7}).putExtra("cloud_sync_dialog_enable", true)
                .putExtra("xspace_cloud_sync_dialog_title", "Cloud copies"));

        Intent sync = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals(MoveInCloudSyncDialogActivity.class.getName(), sync.getComponent().getClassName());
        assertEquals("Cloud copies", sync.getStringExtra("key_dialog_title"));
        Activity syncActivity = Robolectric.buildActivity(MoveInCloudSyncDialogActivity.class, sync).setup().get();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(syncActivity).getResultCode());
        shadowOf(verify).receiveResult(sync, Activity.RESULT_OK, null);
        idle();

        Intent location = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals(MoveInLocationSelectDialogActivity.class.getName(), location.getComponent().getClassName());
        Activity locationActivity = Robolectric.buildActivity(MoveInLocationSelectDialogActivity.class, location).setup().get();
        idle();
        Dialog select = ShadowDialog.getLatestDialog();
        // Picking the safe box and ticking the remember box returns location type 2 and stores it,
        // which getMoveInLocation then reads back instead of its -1 fallback.
        select.findViewById(R.id.clSelectSafeBox).performClick();
        find(select.getWindow().getDecorView(), CheckBox.class).setChecked(true); // remember the choice
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent picked = shadowOf(locationActivity).getResultIntent();
        assertEquals(2, picked.getIntExtra("location_select_type", -1));
        assertEquals("remembered", 2, XSpaceSPUtils.getMoveInLocation(app, -1));
        shadowOf(verify).receiveResult(location, Activity.RESULT_OK, picked);
        idle();

        Intent secret = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals("com.android.settings", secret.getComponent().getPackageName());
        shadowOf(verify).receiveResult(secret, Activity.RESULT_OK, new Intent());
        idle();

        // With the safe box picked, no process dialog runs: verify hands off to the file manager's
        // import action and finishes OK once that returns OK.
        Intent imp = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals("com.android.filemanager.action.import.xspace", imp.getAction());
        shadowOf(verify).receiveResult(imp, Activity.RESULT_OK, new Intent());
        awaitFinishing(verify);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals(2, shadowOf(verify).getResultIntent().getIntExtra("location_select_type", -1));
    }

    @Test
    public void cancelInTheProgressDialogStopsTheFilesNotYetStarted() throws Exception {
        // The latch is counted down only after cancel has been pressed, so work waiting on it
        // cannot finish before the cancel.
        BlockingMediaProvider.release = new CountDownLatch(1);
        XSpaceSPUtils.setMoveInEntryGuide(app, true);
        grantMedia();
        long[] ids = new long[4];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = insertMedia(newFile("DCIM/e" + i + ".jpg"));
        }
        VerifyActivity verify = start(moveIntent(1, ids).putExtra("location_select_type", 1));
        Intent secret = shadowOf(verify).getNextStartedActivityForResult().intent;
        shadowOf(verify).receiveResult(secret, Activity.RESULT_OK, new Intent());
        idle();
        ActivityController<MoveInOutProcessDialogActivity> process =
                Robolectric.buildActivity(MoveInOutProcessDialogActivity.class, awaitStarted(verify)).setup();
        idle();
        // The neutral button cancels here; it finishes the process dialog, which is then taken
        // through pause, stop and destroy.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(process.get().isFinishing());
        process.pause().stop().destroy();
        idle();
        BlockingMediaProvider.release.countDown();
        awaitFinishing(verify);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
        Intent data = shadowOf(verify).getResultIntent();
        // Of four files, the first two were under way and still succeed, while the last two never
        // start and fail, so ids[3] keeps isolated state 0.
        assertArrayEquals("the first file of each parallel lane was under way",
                new long[]{ids[0], ids[1]}, sorted(data.getLongArrayExtra("successList")));
        assertArrayEquals(new long[]{ids[2], ids[3]}, sorted(data.getLongArrayExtra("failList")));
        assertTrue(data.getStringExtra("message"), data.getStringExtra("message").endsWith("the user cancel move in process"));
        assertEquals(0, isolatedState(ids[3]));
    }

    @Test
    public void moveInByPathListsSuccessAndFailureByPath() throws Exception {
        XSpaceSPUtils.setMoveInEntryGuide(app, true);
        grantMedia();
        File file = newFile("Documents/n.txt");
        insertMedia(file);
        String missing = new File(app.getFilesDir(), "Documents/gone.txt").getPath();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        paths.add(missing);
        // Null ids with an encryfile_list of paths run the move by path, so results come back as
        // path lists and is_move_in_by_id is false.
        VerifyActivity verify = start(moveIntent(1, null).putExtra("from_source", "4")
                .putExtra("location_select_type", 1).putStringArrayListExtra("encryfile_list", paths));
        Intent secret = shadowOf(verify).getNextStartedActivityForResult().intent;
        shadowOf(verify).receiveResult(secret, Activity.RESULT_OK, new Intent());
        idle();
        Robolectric.buildActivity(MoveInOutProcessDialogActivity.class, awaitStarted(verify)).setup();
        awaitFinishing(verify);

        // One failed path makes the result RESULT_CANCELED, and the toast counts each outcome.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
        Intent data = shadowOf(verify).getResultIntent();
        assertFalse(data.getBooleanExtra("is_move_in_by_id", true));
        assertEquals(List.of(file.getPath()), data.getStringArrayListExtra("successList"));
        assertEquals(List.of(missing), data.getStringArrayListExtra("failList"));
        assertEquals("1 file moved in, 1 file failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleFileIsolateMovesAtOnceAndReportsEachFile() throws Exception {
        File photo = newFile("DCIM/one.jpg");
        long id = insertMedia(photo);
        ArrayList<String> targets = new ArrayList<>();
        targets.add(new File(app.getFilesDir(), "space/one.jpg").getPath());
        // single_file_isolate moves without dialogs or verification; 404 has no media row, so it
        // fails while the real id succeeds.
        VerifyActivity verify = start(moveIntent(1, new long[]{id, 404}).putExtra("single_file_isolate", true)
                .putExtra("single_file_isolate_state", 1).putStringArrayListExtra("targetPath_list", targets));
        awaitFinishing(verify);

        assertEquals("one file failed", Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
        Intent data = shadowOf(verify).getResultIntent();
        assertArrayEquals(new long[]{id}, data.getLongArrayExtra("successList"));
        assertArrayEquals(new long[]{404}, data.getLongArrayExtra("failList"));
        assertEquals(1, isolatedState(id));
        assertTrue(new File(targets.get(0)).exists());
        // progress holds one update 2 entry per file rather than one for the batch.
        assertEquals("each file is reported", List.of("update 2", "update 2"), progress);
        assertEquals("no dialog and no verify screen", null, shadowOf(verify).getNextStartedActivityForResult());
    }

    @Test
    public void moveOutReturnsEachFileAndReportsResult() throws Exception {
        // The file starts inside space with isolated state 1; moving it out brings it back to
        // DCIM/c.jpg and resets the state to 0.
        File inSpace = newFile("space/c.jpg");
        long id = insertMedia(inSpace, 1);
        File back = new File(app.getFilesDir(), "DCIM/c.jpg");
        ArrayList<String> targets = new ArrayList<>();
        targets.add(back.getPath());
        grantMedia();

        // No verification result is fed in here; the move out goes straight to the process dialog.
        VerifyActivity verify = start(moveIntent(0, new long[]{id}).putStringArrayListExtra("targetPath_list", targets));
        Intent process = awaitStarted(verify);
        Robolectric.buildActivity(MoveInOutProcessDialogActivity.class, process).setup();
        awaitFinishing(verify);

        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertArrayEquals(new long[]{id}, shadowOf(verify).getResultIntent().getLongArrayExtra("successList"));
        assertTrue(back.exists());
        assertEquals(0, isolatedState(id));
    }

    @Test
    public void moveOutOfSafeBoxOnlyVerifies() throws Exception {
        grantMedia();
        // With from_source 20, only the secret check runs, and a positive event time must be
        // written to secure settings.
        VerifyActivity verify = start(moveIntent(0, new long[]{3}).putExtra("from_source", "20"));
        Intent secret = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals("com.android.settings", secret.getComponent().getPackageName());
        shadowOf(verify).receiveResult(secret, Activity.RESULT_OK, new Intent());
        awaitFinishing(verify);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue("the move is marked for other apps",
                Settings.Secure.getLong(app.getContentResolver(), "xspace_move_inout_event_time", 0) > 0);
    }

    @Test
    public void partialFailureListsTheMissingFileAndToasts() throws Exception {
        XSpaceSPUtils.setMoveInEntryGuide(app, true);
        grantMedia();
        long good = insertMedia(newFile("DCIM/d.jpg"));
        // 999 has no media row, so it fails, giving break_in 5 and a toast that counts one of
        // each.
        long missing = 999;
        VerifyActivity verify = start(moveIntent(1, new long[]{good, missing}).putExtra("location_select_type", 1));
        Intent secret = shadowOf(verify).getNextStartedActivityForResult().intent;
        shadowOf(verify).receiveResult(secret, Activity.RESULT_OK, new Intent());
        idle();
        Robolectric.buildActivity(MoveInOutProcessDialogActivity.class, awaitStarted(verify)).setup();
        awaitFinishing(verify);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
        Intent data = shadowOf(verify).getResultIntent();
        assertArrayEquals(new long[]{good}, data.getLongArrayExtra("successList"));
        assertArrayEquals(new long[]{missing}, data.getLongArrayExtra("failList"));
        assertEquals(5, data.getIntExtra("break_in", -1));
        assertEquals("1 file moved in, 1 file failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, isolatedState(good));
    }

    @Test
    public void sameUniqueIdRunsOnceAndCancelledGuideStopsTheMove() {
        grantMedia();
        // The unique id marks the task, so a second VerifyActivity with the same id finishes at
        // once while the first one is still running.
        Intent first = moveIntent(1, new long[]{1}).putExtra("key_x_space_unique_id", "task-1");
        VerifyActivity verify = start(first);
        Intent guide = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals(MoveInEntryGuideDialogActivity.class.getName(), guide.getComponent().getClassName());

        VerifyActivity again = start(new Intent(first));
        assertTrue("a second start of the same task finishes at once", again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivityForResult());

        // Cancelling the guide ends the move with break_in 1 and leaves the guide unmarked, so the
        // next move shows it again.
        shadowOf(verify).receiveResult(guide, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
        assertEquals(1, shadowOf(verify).getResultIntent().getIntExtra("break_in", -1));
        assertFalse(XSpaceSPUtils.isMoveInEntryGuide(app));

        // A new intent without the unique id starts a fresh flow; this time the verification is
        // cancelled, giving break_in 4.
        verify = start(moveIntent(1, new long[]{1}));
        guide = shadowOf(verify).getNextStartedActivityForResult().intent;
        shadowOf(verify).receiveResult(guide, Activity.RESULT_OK, null);
        idle();
        Intent secret = shadowOf(verify).getNextStartedActivityForResult().intent;
        shadowOf(verify).receiveResult(secret, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(verify.isFinishing());
        assertEquals("a failed verification stops the move", 4,
                shadowOf(verify).getResultIntent().getIntExtra("break_in", -1));
    }

}
