/*
 * Tests VerifyActivity under Robolectric for each entry source, checking which screen, dialog,
 * result or notification follows. Each test first prepares state through secure settings, prefs
 * and the package manager (usedBefore, setSecret). It then starts the activity with a VERIFY_PAGE
 * intent and plays the other side: receiveResult stands in for the screen that was started for a
 * result, click presses dialog buttons, and idle advances main-looper time so delayed dialogs,
 * answers and finishes run. forResult takes each start off both of Robolectric's started-activity
 * lists, so a later getNextStartedActivity sees only what came after it. resetState puts the
 * static ROM flag, the OS41 first-entry record and the app context back after every test.
 */
package com.vivo.xspace.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.HiddenAppsPackageManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.airbnb.lottie.LottieAnimationView;
import com.android.providers.media.MediaProvider;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.common.guide.NewOSGuideActivity;
import com.vivo.xspace.ui.settings.AppHiddenSettingActivity;
import com.vivo.xspace.ui.setup.GuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.compat.util.EnvironmentUtils;
import app.compat.util.PackageManagerCompat;

/** The verify gate, started by the VERIFY_PAGE intent the callers send. */
@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {

    /**
     * Class names the tests expect on started intents: the secret-verify screen opened for a
     * result, and the splash screen that enters the space.
     */
    private static final String CHOOSE_SECRET = "com.vivo.settings.secret.ChooseSecretLockGeneric";
    private static final String LAUNCHER_SPLASH = "com.evmerel.virtualsystem.VirtualSystemSplashActivity";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Read when the test instance is built, before any test changes the static, so resetState can
     * restore it.
     */
    private final boolean rom141 = EnvironmentUtils.isFtRom141Plus;

    @After
    public void resetState() {
        // the JSON record lives on the host file system, the ROM flag in a static: leave both as found
        XSpaceSPUtils.setFirstEnterXspaceOs41(false);
        EnvironmentUtils.isFtRom141Plus = rom141;
        XSpaceApp.appContext = null; // the next test's application starts as a new process would
    }

    /**
     * Entered before with a secret set: source "1" must open the secret screen for a result, and
     * an OK answer must start the splash screen, mark the launcher status 1, pass from_source on
     * and finish.
     */
    @Test
    public void chooseSecretSuccessEntersTheSpaceThroughTheLauncher() {
        usedBefore();
        setSecret(true);
        VerifyActivity verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1"));

        Intent secret = expectForResult(verify, CHOOSE_SECRET);
        assertEquals("com.vivo.xspace", secret.getStringExtra("package_name"));
        assertNotNull(secret.getStringExtra("privacy_verify_customize_title"));
        // receiveResult finds the pending request by its intent, so the same intent returned by
        // expectForResult must be passed back.
        shadowOf(verify).receiveResult(secret, Activity.RESULT_OK, new Intent().putExtra("privacy_verify_result_type", 1));

        // forResult already removed the secret screen's start from this list, so the next start is
        // the one caused by the answer.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evmerel.launcher2", launcher.getComponent().getPackageName());
        assertEquals(LAUNCHER_SPLASH, launcher.getComponent().getClassName());
        assertEquals("1", launcher.getStringExtra("from_source"));
        assertEquals("the launcher is marked running", 1,
                Settings.Secure.getInt(app.getContentResolver(), "xspace_launcher_status", 0));
        assertTrue(verify.isFinishing());
    }

    /**
     * One activity per case. Cancel ends without a launcher; "11" and the gallery check hand the
     * result back to the caller; no from_source finishes at once.
     */
    @Test
    public void chooseSecretCancelAndTheSourceDispatch() {
        usedBefore();
        setSecret(true);
        VerifyActivity verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1"));
        shadowOf(verify).receiveResult(expectForResult(verify, CHOOSE_SECRET), Activity.RESULT_CANCELED, null);
        // On cancel the list is empty because forResult already consumed the only start.
        assertNull("no launcher on cancel", shadowOf(app).getNextStartedActivity());
        assertTrue(verify.isFinishing());

        // hide-app launch ("11"): the result code goes back to the caller as it came
        verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "11"));
        Intent secret = expectForResult(verify, CHOOSE_SECRET);
        assertNotNull(secret.getStringExtra("privacy_verify_customize_title"));
        shadowOf(verify).receiveResult(secret, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing());

        // gallery launch check ("3" with launch_verify): OK is answered to the gallery, no launcher
        verify = start(galleryLaunchCheck());
        shadowOf(verify).receiveResult(expectForResult(verify, CHOOSE_SECRET), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());

        // no from_source: nothing to verify
        assertTrue(start(new Intent("com.vivo.xspace.action.VERIFY_PAGE")).isFinishing());
    }

    /**
     * No secret of its own but a secure keyguard: the test expects the platform's set-new-password
     * screen in the settings package, asked to confirm the password.
     */
    @Test
    public void setPasswordWhenOnlyTheScreenLockIsSet() {
        usedBefore();
        setSecret(false);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        VerifyActivity verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1"));

        // forResult rather than expectForResult: this intent is matched by its action and package,
        // not by a class name.
        Intent password = forResult(verify);
        assertEquals("android.app.action.SET_NEW_PASSWORD", password.getAction());
        assertEquals("com.android.settings", password.getPackage());
        assertTrue(password.getBooleanExtra("confirm_password", false));
        shadowOf(verify).receiveResult(password, Activity.RESULT_OK, null);
        assertEquals(LAUNCHER_SPLASH, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(verify.isFinishing());

        // A second run checks the cancel branch: no start follows and the activity still finishes.
        verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1"));
        shadowOf(verify).receiveResult(forResult(verify), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(verify.isFinishing());
    }

    /**
     * No secret and no keyguard set: a retry dialog comes first. Its positive button leads to the
     * secret screen, its negative one exits, with results that depend on the source.
     */
    @Test
    public void retryDialogLeadsToChooseSecretOrExits() {
        usedBefore();
        setSecret(false);
        VerifyActivity verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1"));
        AlertDialog retry = shownDialog();
        // The title is compared with the string for this resource id, read from the same
        // application.
        assertEquals(app.getString(2131689559), shadowOf(retry).getTitle().toString());
        click(retry, DialogInterface.BUTTON_POSITIVE);
        Intent secret = expectForResult(verify, CHOOSE_SECRET);
        shadowOf(verify).receiveResult(secret, Activity.RESULT_OK, null);
        assertEquals(LAUNCHER_SPLASH, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(verify.isFinishing());

        // set-secret entrance "13": cancel answers 2, a cancelled Settings screen answers 3, OK answers OK
        verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "13")
                .putExtra("entrance_set_secret", true));
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The exit comes after a delay, so the test waits 600 ms of looper time before reading the
        // result code.
        idle(600);
        assertEquals(2, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing());

        verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "13")
                .putExtra("entrance_set_secret", true));
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(verify).receiveResult(expectForResult(verify, CHOOSE_SECRET), Activity.RESULT_CANCELED, null);
        // Custom result codes for this entrance: 2 for the dialog's cancel, 3 for a cancelled
        // secret screen, as asserted here.
        assertEquals(3, shadowOf(verify).getResultCode());

        verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "13")
                .putExtra("entrance_set_secret", true));
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(verify).receiveResult(expectForResult(verify, CHOOSE_SECRET), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing());

        // plain entry, no screen lock: cancel resets the dock's slide state and leaves
        int slideResets = notifiedCount(XSpaceUtils.dockShowSlideUri);
        verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1"));
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        idle(600);
        assertEquals(slideResets + 1, notifiedCount(XSpaceUtils.dockShowSlideUri));
        assertTrue(verify.isFinishing());
    }

    /**
     * Only the package manager is set up and the first-entry flag is left as it is, so the privacy
     * dialog is shown before any verifying.
     */
    @Test
    public void firstUsePrivacyDialogAgreeGoesOnDisagreeHidesTheDock() {
        romPackageManager();
        setSecret(true);
        VerifyActivity verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1"));
        AlertDialog privacy = shownDialog();
        assertEquals(app.getString(2131689906), shadowOf(privacy).getTitle().toString());
        click(privacy, DialogInterface.BUTTON_NEGATIVE);
        // The dock notification is waited for with 400 ms of looper time after the click.
        idle(400);
        assertTrue(notified(XSpaceUtils.dockHideUri));
        // Disagreeing keeps the first-entry flag set, so the dialog comes again on the next start,
        // as the second run shows.
        assertTrue(XSpaceSPUtils.isFirstEnterXspace(app));
        assertTrue(verify.isFinishing());

        verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1"));
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // Agreeing clears the flag, and the flow then goes on to the secret screen.
        assertFalse("agreed once", XSpaceSPUtils.isFirstEnterXspace(app));
        assertNotNull("then verifies", expectForResult(verify, CHOOSE_SECRET));
    }

    /**
     * Source "2" with exit_xspace_type 0 shows an intro dialog with a Lottie animation; confirming
     * notifies the dock's guide uri and finishes.
     */
    @Test
    public void introDialogPlaysItsLottieAndNotifiesTheDock() throws InterruptedException {
        usedBefore();
        setSecret(true);
        VerifyActivity verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "2")
                .putExtra("exit_xspace_type", 0));
        AlertDialog intro = shownDialog();
        LottieAnimationView lottie = intro.findViewById(R.id.lottie_guide_icon);
        // The composition arrives on the main thread from another thread, so each round advances
        // looper time and also sleeps in real time. At most 50 rounds keep the wait near one
        // second.
        for (int i = 0; i < 50 && lottie.getComposition() == null; i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertNotNull("the Lottie file from assets is loaded", lottie.getComposition());
        click(intro, DialogInterface.BUTTON_POSITIVE);
        assertTrue(notified(XSpaceUtils.entranceGuideMiniUri));
        assertTrue(verify.isFinishing());
    }

    /**
     * Two ways into a guide: an upgrade_guide_entrance extra, or a first entry on a 14.1 ROM after
     * a verified secret.
     */
    @Test
    public void guidesOpenAfterVerifyOrForAnUpgrade() {
        usedBefore();
        setSecret(true);
        VerifyActivity verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1")
                .putExtra("upgrade_guide_entrance", "files_move"));
        // With the upgrade extra the first start is GuideActivity, and the extra is forwarded
        // under the key_upgrade_guide_entrance key.
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("files_move", guide.getStringExtra("key_upgrade_guide_entrance"));
        assertTrue(verify.isFinishing());

        // a 14.1 ROM (read once from ro.vivo.rom.version) on its first entry opens the new guide
        EnvironmentUtils.isFtRom141Plus = true;
        XSpaceSPUtils.setFirstEnterXspaceOs41(true);
        Intent start = new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1");
        verify = start(start);
        shadowOf(verify).receiveResult(expectForResult(verify, CHOOSE_SECRET), Activity.RESULT_OK, null);
        guide = shadowOf(app).getNextStartedActivity();
        assertEquals(NewOSGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The verify intent travels whole as a parcelable extra, so the guide can later enter the
        // space with the same from_source.
        assertEquals("1", ((Intent) guide.getParcelableExtra("intent_from_verify")).getStringExtra("from_source"));
        assertTrue(verify.isFinishing());
    }

    /**
     * A hide_uid extra moves that app into the space once verified. The test checks the hidden
     * state, the launcher toast, the network broadcast and the uid the provider reports back.
     */
    @Test
    public void hideUidMovesTheAppInAfterVerify() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        usedBefore();
        setSecret(true);
        int uid = 10123;
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.uid = uid;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        // Lets the uid resolve back to the package name, which is how the activity can reach the
        // label used in the toast.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, chat.packageName);
        VerifyActivity verify = start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "2")
                .putExtra("hide_uid", uid));
        Intent secret = expectForResult(verify, CHOOSE_SECRET);
        // This flow's secret screen carries a title of its own, compared by resource id.
        assertEquals(app.getString(2131689510), secret.getStringExtra("privacy_verify_customize_title"));
        shadowOf(verify).receiveResult(secret, Activity.RESULT_OK, null);

        assertTrue("hidden through the ROM's package manager",
                PackageManagerCompat.isVHidden(app, "com.example.chat", false));
        assertEquals("the launcher toasts the move", app.getString(2131689512, "Chat"),
                EnvironmentUtils.virtualLauncherToast);
        assertFalse(notified(XSpaceUtils.appMoveInFailUri));
        // OR over every recorded broadcast, so a matching one counts wherever it falls in the
        // list.
        boolean firewall = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            firewall |= "com.vivo.xspace.action.PERMISSION_CHECK_NETWORK".equals(sent.getAction())
                    && sent.getIntExtra("net_state_changed_uid", 0) == uid;
        }
        assertTrue("the app's network access is set for the space", firewall);
        assertTrue(verify.isFinishing());
        // The provider answers with the uid as a string, 10123 becoming "10123".
        assertEquals("the provider hands the moved-in uid to the launcher", "10123",
                app.getContentResolver().call(Uri.parse("content://com.vivo.xspace.dataprovider"),
                        "method_xspace_func_move_app_in_state", null, null)
                        .getString("method_xspace_func_move_app_in_pkg_uid"));
    }

    /**
     * A fingerprint-unlock broadcast lets a later gallery launch check pass without the secret
     * screen. It works only when the sender holds the biometric permission.
     */
    @Test
    public void onlyTheSystemsFingerprintUnlockSkipsTheLaunchCheck() {
        usedBefore();
        setSecret(true);
        // a screen of the space is open, so its own receiver hears the unlock too
        Robolectric.buildActivity(AppHiddenSettingActivity.class).setup();
        Intent unlocked = new Intent("com.vivo.fingerprint.action_authorized")
                .putExtra("isFingerprintSuccess", true).putExtra("fingerprintType", 4);
        app.sendBroadcast(unlocked);
        // Runs the receivers queued on the main looper before the next start.
        idle(0);
        // Without the permission the unlock is ignored, and the check still asks for the secret.
        expectForResult(start(galleryLaunchCheck()), CHOOSE_SECRET);

        // the system's fingerprint service holds the permission
        shadowOf(app).grantPermissions("android.permission.USE_BIOMETRIC_INTERNAL");
        app.sendBroadcast(unlocked);
        idle(0);
        VerifyActivity verify = start(galleryLaunchCheck());
        // With the permission the check answers OK at once, without starting any screen.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing());
    }

    /**
     * Shared by the dispatch and fingerprint tests: source "3" flagged as a gallery launch check.
     */
    private static Intent galleryLaunchCheck() {
        return new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "3")
                .putExtra("launch_verify", true).putExtra("launch_verify_gallery", true);
    }

    /**
     * A root property of "1" makes a normal entry show a warning toast; the hide-app launch "11"
     * shows none.
     */
    @Test
    public void rootedDeviceIsWarnedExceptOnTheHideAppLaunch() {
        usedBefore();
        setSecret(true);
        ShadowSystemProperties.override("persist.sys.is_root", "1");
        start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1"));
        assertEquals(app.getString(2131690069), ShadowToast.getTextOfLatestToast());

        // The count is compared instead of the latest text, because the latest toast still holds
        // the warning from the first start.
        int shown = ShadowToast.shownToastCount();
        start(new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "11"));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    /** Not the first entry: the ROM's package manager is asked for the hidden apps from now on. */
    private void usedBefore() {
        XSpaceSPUtils.resetFirstEnterXspace(app);
        romPackageManager();
    }

    /**
     * install throws a checked exception. Wrapping it in AssertionError fails the test with the
     * cause and spares the callers a throws clause.
     */
    private void romPackageManager() {
        try {
            HiddenAppsPackageManager.install(app);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 1 means the space's own secret is set and 0 means it is not; the activity reads this secure
     * setting to choose its flow.
     */
    private void setSecret(boolean set) {
        Settings.Secure.putInt(app.getContentResolver(), "secret_password_type", set ? 1 : 0);
    }

    /**
     * setPackage makes the intent explicit to the app. setup drives the activity through create,
     * start and resume, so anything done there has already run on return.
     */
    private VerifyActivity start(Intent intent) {
        return Robolectric.buildActivity(VerifyActivity.class, intent.setPackage("com.vivo.xspace")).setup().get();
    }

    /**
     * Also asserts the class name, for starts that name a component; an intent with no component
     * would fail on getComponent.
     */
    private static Intent expectForResult(Activity activity, String className) {
        Intent intent = forResult(activity);
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    /** The screen started for a result (another app's); taken off both lists of started activities. */
    private static Intent forResult(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric records plain startActivity calls with a negative request code, so those are
        // skipped to reach the real request.
        while (started.requestCode < 0) { // a plain start
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        // Takes the same start off the application's list too, keeping later
        // getNextStartedActivity calls in step.
        assertEquals("the same start", started.intent, shadowOf(activity.getApplication()).getNextStartedActivity());
        return started.intent;
    }

    /**
     * Waits 700 ms of looper time so a dialog shown after a delay is up, then requires the latest
     * dialog to be showing.
     */
    private static AlertDialog shownDialog() {
        idle(700);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs whatever the click posted, such as a finish or a started activity.
        idle(0);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward and runs every task due by then; 0 runs only tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean notified(Uri uri) {
        return notifiedCount(uri) > 0;
    }

    /**
     * Counts every notifyChange the shadow resolver recorded for exactly this uri since the test
     * began.
     */
    private int notifiedCount(Uri uri) {
        int count = 0;
        for (ShadowContentResolver.NotifiedUri notifiedUri : shadowOf(app.getContentResolver()).getNotifiedUris()) {
            if (uri.equals(notifiedUri.uri)) {
                count++;
            }
        }
        return count;
    }
}
