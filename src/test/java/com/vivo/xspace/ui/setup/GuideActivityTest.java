/*
 * Robolectric tests for the upgrade guide, which moves through a privacy notice, a guide dialog
 * and lock verification. The first test ends with the file manager's migration and the launch of
 * the space; the second checks the routes without a secret. Dialogs come from a handler thread, so
 * nextDialog polls by advancing the main looper and sleeping in real time until a newer dialog
 * shows, and agree presses its positive button. Lock screens are started for a result, and the
 * tests answer them with receiveResult using the request code the guide chose.
 */
package com.vivo.xspace.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.filemanager.FileManagerXSpaceProvider;
import com.android.filemanager.XSpaceMigrateHost;
import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The upgrade guide: privacy notice, guide dialog, verification, safe-box migration, then the space. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the guide's handler thread and the main looper run until a new dialog shows. */
    private static Dialog nextDialog(Dialog previous) throws InterruptedException {
        // Up to 100 rounds, each advancing the looper 100 ms and sleeping 10 ms of real time, so
        // the background thread gets about one second to post a dialog.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog counts only if it differs from the previous one and is showing, so a stale
            // or dismissed dialog is skipped.
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog showed");
    }

    private static void agree(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click runs whatever the button posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void privacyGuideVerifyAndSafeBoxMigrationEndInTheSpace() throws Exception {
        // Two empty files go into the safe box, so after migration the space folder must list
        // exactly 2 entries.
        File safeBox = new File(app.getCacheDir(), "safebox");
        File space = new File(app.getCacheDir(), "space");
        safeBox.mkdirs();
        assertTrue(new File(safeBox, "a.jpg").createNewFile());
        assertTrue(new File(safeBox, "b.pdf").createNewFile());
        // The provider reads this static folder, so it is set before the provider is created.
        FileManagerXSpaceProvider.safeBox = safeBox;
        Robolectric.setupContentProvider(FileManagerXSpaceProvider.class, "com.android.fileManager.XSpaceProvider");
        // Binding the file manager's migrate intent yields a host that moves files from the safe
        // box into the space folder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.filemanager.intent.action.migrate").setPackage("com.android.filemanager"),
                new ComponentName("com.android.filemanager", "com.android.filemanager.XSpaceMigrateService"),
                new XSpaceMigrateHost(safeBox, space));
        // A stored secret type sends verification to the secret lock screen with request code 3,
        // unlike the no-secret routes of the second test.
        Settings.Secure.putInt(app.getContentResolver(), "secret_password_type", 1);

        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class,
                new Intent(app, GuideActivity.class).putExtra("key_upgrade_guide_entrance", "safebox")
                        .putExtra("from_source", "1")).setup();
        GuideActivity guide = controller.get();

        // Agreeing to the first dialog, the privacy notice, clears the first-enter flag.
        Dialog privacy = nextDialog(null);
        agree(privacy);
        assertTrue(!XSpaceSPUtils.isFirstEnterXspace(app));
        Dialog guideDialog = nextDialog(privacy);
        agree(guideDialog);

        ShadowActivity.IntentForResult verify = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals("com.vivo.settings.secret.ChooseSecretLockGeneric", verify.intent.getComponent().getClassName());
        assertEquals(3, verify.requestCode);

        // The guide is stopped while the lock page is up, gets RESULT_OK, then restarts and
        // resumes, the way it would on coming back from another activity.
        controller.pause().stop();
        shadowOf(guide).receiveResult(verify.intent, Activity.RESULT_OK, null);
        controller.restart().resume();

        assertEquals("the file manager moved the safe box into the space", 2, space.list().length);
        // On success the guide starts the space launcher with the import toast text, sets the
        // launcher status to 1, sends the restrict broadcast and finishes.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.evmerel.launcher2", "com.evmerel.virtualsystem.VirtualSystemSplashActivity"),
                launcher.getComponent());
        assertEquals(app.getString(R.string.import_success_tip2), launcher.getStringExtra("virtual_launcher_toast"));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "xspace_launcher_status", 0));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                sent -> "com.vivo.xspace.action.HANDLE_HIDE_APP_RESTRICT".equals(sent.getAction())));
        assertTrue(guide.isFinishing());
    }

    /** Starts the guide for the settings entrance after the privacy notice was agreed and agrees to the guide dialog. */
    private GuideActivity agreeToTheGuide() throws InterruptedException {
        XSpaceSPUtils.resetFirstEnterXspace(app);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(app, GuideActivity.class).putExtra("key_upgrade_guide_entrance", "settings")).setup().get();
        // Passing the latest dialog as previous skips any dialog left from earlier in the test.
        agree(nextDialog(ShadowDialog.getLatestDialog()));
        return guide;
    }

    @Test
    public void withoutASecretTheDeviceLockOrTheNoLockDialogVerifies() throws Exception {
        // Device lock set but no secret: the guide asks for a new password with request code 2,
        // and a cancel ends it.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        GuideActivity guide = agreeToTheGuide();
        ShadowActivity.IntentForResult setPassword = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals("android.app.action.SET_NEW_PASSWORD", setPassword.intent.getAction());
        assertEquals(2, setPassword.requestCode);
        shadowOf(guide).receiveResult(setPassword.intent, Activity.RESULT_CANCELED, null);
        assertTrue("no password: the guide ends", guide.isFinishing());

        // With no device lock, an extra dialog shows first; agreeing opens the secret lock screen
        // with request code 1.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        guide = agreeToTheGuide();
        agree(nextDialog(ShadowDialog.getLatestDialog()));
        ShadowActivity.IntentForResult chooseLock = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals("com.vivo.settings.secret.ChooseSecretLockGeneric", chooseLock.intent.getComponent().getClassName());
        assertEquals(1, chooseLock.requestCode);
    }
}
