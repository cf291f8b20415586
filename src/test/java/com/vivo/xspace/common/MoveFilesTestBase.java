/*
 * Shared groundwork for the move tests. Before each test, setUp pins the ROM version flags, stores
 * the secure password type, resets the first-use pref, clears the provider latch and registers
 * BlockingMediaProvider under the "media" authority. Subclasses then create files, insert them as
 * media rows and build a VERIFY_PAGE intent whose binder records its callbacks into progress. They
 * start the verify activity and drive the main looper with the idle and await helpers while the
 * move runs on other threads. The static latch is the state shared with those threads: a test sets
 * it before a move starts and counts it down to let the held updates through.
 */
package com.vivo.xspace.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.HiddenAppsPackageManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.android.providers.media.MediaProvider;
import com.torviria.widget.dialog.k_2;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.utils.CommonUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import aidl.MoveProcessHandle;
import app.compat.util.EnvironmentUtils;
import nordezo.NordeZoUtil;

/** What the move tests share: the device state, the media provider stand-in and the steps of a move. */
public abstract class MoveFilesTestBase {

    /**
     * The Robolectric application, used here for the content resolver, the files directory,
     * permission grants and the package name.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    /** What the caller's MoveProcessHandle received. */
    protected final List<String> progress = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // The device runs ROM 14.1; the app's start read the version before the test could set it.
        ShadowSystemProperties.override("ro.vivo.rom.version", "rom_14.1");
        // Both static flags are reassigned from the property just overridden, and a version of
        // 14.1 makes both comparisons true.
        EnvironmentUtils.isFtRom141Plus = CommonUtils.getFtRomVersion() >= 14.1;
        NordeZoUtil.ftRomAtLeast14 = CommonUtils.getFtRomVersion() >= 14.0;
        // The password type must be stored in secure settings before any verify page reads it.
        Settings.Secure.putInt(app.getContentResolver(), "secret_password_type", 1);
        XSpaceSPUtils.resetFirstEnterXspace(app); // the first-use notice was accepted before
        // Clears any latch an earlier test left behind, so updates never wait unless the current
        // test sets a new latch.
        BlockingMediaProvider.release = null;
        // Registers the blocking subclass under the "media" authority, so MediaStore calls from
        // this class and from the app both reach it.
        Robolectric.setupContentProvider(BlockingMediaProvider.class, "media");
        HiddenAppsPackageManager.install(app);
    }

    /** The media provider stand-in; while a test holds the latch, each move waits until it is let go. */
    public static class BlockingMediaProvider extends MediaProvider {
        /**
         * Volatile so that a latch set on the test thread is seen by whichever thread calls
         * update. Null means updates pass straight through.
         */
        static volatile CountDownLatch release;

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            try {
                // The field is read once into a local, so a reset to null between the check and
                // the await cannot throw.
                CountDownLatch latch = release;
                if (latch != null) {
                    // The 10-second timeout bounds the wait when nothing counts the latch down.
                    // The await result is ignored, so the update goes ahead either way.
                    latch.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still performs the update.
                Thread.currentThread().interrupt();
            }
            return super.update(uri, values, selection, selectionArgs);
        }
    }

    /**
     * Builds the VERIFY_PAGE intent for a move. inOrOut goes under xspace_move_file_in_or_out, the
     * ids under mediaId_list, and the callback binder sits inside a Bundle under "extra".
     * from_source defaults to "99", and a caller's later putExtra replaces it.
     */
    protected Intent moveIntent(int inOrOut, long[] ids) {
        Bundle extra = new Bundle();
        extra.putBinder("move_process_handle", new MoveProcessHandle.Stub() {
            @Override
            public void start() {
                progress.add("start");
            }

            @Override
            public void onUpdate(int total, int current, Bundle bundle) {
                // Only total is recorded; current and the bundle are dropped, so every update of
                // one move adds the same entry.
                progress.add("update " + total);
            }

            @Override
            public void complete() {
                progress.add("complete");
            }
        });
        return new Intent("com.vivo.xspace.action.VERIFY_PAGE").setPackage(app.getPackageName())
                .putExtra("from_source", "99")
                .putExtra("xspace_move_file_in_or_out", inOrOut)
                .putExtra("mediaId_list", ids)
                .putExtra("extra", extra);
    }

    protected VerifyActivity start(Intent intent) {
        // setup() runs the create, start and resume steps and makes the activity visible. idle
        // then drains the tasks those callbacks posted to the main looper.
        ActivityController<VerifyActivity> controller = Robolectric.buildActivity(VerifyActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    protected void grantMedia() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Creates an empty file under the app's files directory, making parent folders such as DCIM
     * first. The assertion fails if the file already exists.
     */
    protected File newFile(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    protected long insertMedia(File file) {
        return insertMedia(file, 0);
    }

    /**
     * Inserts a row into the external files table with the path and the given is_single_file flag.
     * The id is parsed from the returned uri's last segment, so a uri ending in /files/5 gives 5.
     */
    protected long insertMedia(File file, int isolated) {
        ContentValues values = new ContentValues();
        values.put("is_single_file", isolated);
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        Uri uri = app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Reads back is_single_file for one id. The assertion fails when no row matches.
     */
    protected int isolatedState(long id) {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"is_single_file"}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }

    /**
     * Depth-first search that checks the root itself first and returns the first view of the given
     * type, or null when there is none.
     */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Joins every posted notification as "title|text|", so a test can look for a phrase with
     * contains and print everything on failure. A missing title or text appears as "null".
     */
    protected static String texts(NotificationManager manager) {
        StringBuilder all = new StringBuilder();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            all.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('|')
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('|');
        }
        return all.toString();
    }

    /**
     * Sorts a clone so the caller's array keeps its order, which lets id sets be compared
     * regardless of order.
     */
    protected static long[] sorted(long[] values) {
        long[] copy = values.clone();
        java.util.Arrays.sort(copy);
        return copy;
    }

    protected static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((k_2) dialog).c(which).performClick();
        // Advances the main looper by 400 ms so that work the click posts with a delay has run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The move runs on background threads that post back to the main thread. */
    protected static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Polls up to 200 rounds. Each round advances the main looper by 50 ms and sleeps 20 ms of
        // real time so other threads can post back. Permission-request intents are skipped but
        // still use up a round. The first other started intent is returned; if none appears, an
        // AssertionError is thrown.
        for (int i = 0; i < 200; i++) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
                continue; // the system's permission screen, answered through onRequestPermissionsResult
            }
            if (next != null) {
                return next.intent;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    protected static void awaitFinishing(Activity activity) throws InterruptedException {
        // Runs up to 300 rounds, each advancing the looper by 100 ms and sleeping 20 ms of real
        // time, about six seconds of wall time in all. The loop stops as soon as the activity is
        // finishing.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("the verify page finishes", activity.isFinishing());
    }
}
