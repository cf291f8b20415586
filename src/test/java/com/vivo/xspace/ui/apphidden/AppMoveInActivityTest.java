/*
 * Drives AppMoveInActivity over HiddenAppsPackageManager, with launcher apps installed through the
 * shadow package manager. The first test taps a row's switch and reads each package's hidden
 * state: 2 after moving in and 1 after moving out, while an untouched app stays at 1. The second
 * test leaves the secret password type unset. It checks that the switch flips back with a dialog,
 * then scrolls and reads the index thumb's description to show that the header row is skipped.
 * Each test waits through start until the adapter holds more than the header.
 */
package com.vivo.xspace.ui.apphidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.HiddenAppsPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.xspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** The app list hides apps in the space and shows them again. */
@RunWith(RobolectricTestRunner.class)
public class AppMoveInActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchingAnAppMovesItIntoTheSpaceAndOut() throws Exception {
        // Makes the application return HiddenAppsPackageManager from getPackageManager, which the
        // casts below rely on.
        HiddenAppsPackageManager.install(app);
        install("com.example.alpha", "Alpha", 10200);
        install("com.example.bravo", "Bravo", 10201);
        // With a secret password type of 1 the switch is allowed to move apps; the second test
        // leaves it unset.
        Settings.Secure.putInt(app.getContentResolver(), "secret_password_type", 1);
        Activity activity = start();
        ListView list = activity.findViewById(R.id.list_view);
        assertTrue("without a device policy the list takes taps", list.isEnabled());

        View bravo = row(list, "Bravo");
        android.widget.ImageView icon = bravo.findViewById(R.id.icon);
        // The icon arrives through Glide asynchronously, so this polls up to 100 times with a 20
        // ms sleep and 20 ms of looper time.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertNotNull("icon loaded through the Glide module", icon.getDrawable());
        CompoundButton toggle = bravo.findViewById(R.id.toggle);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        HiddenAppsPackageManager pm = (HiddenAppsPackageManager) app.getPackageManager();
        // Bravo reads 2 once moved in while Alpha stays at 1, so only the tapped row changed.
        assertEquals(2, pm.getVHiddenApplicaiton("com.example.bravo", 0));
        assertEquals(1, pm.getVHiddenApplicaiton("com.example.alpha", 0));

        toggle.performClick();
        assertEquals(1, pm.getVHiddenApplicaiton("com.example.bravo", 0));
    }

    /** A tall screen, so that the index bar shows every letter. */
    @Test
    @Config(qualifiers = "w411dp-h1500dp")
    public void withoutASecretTheSwitchFlipsBackAndTheIndexBarSkipsTheHeader() throws Exception {
        HiddenAppsPackageManager.install(app);
        for (char c = 'A'; c <= 'Z'; c++) {
            // Uids are 10300 plus the letter's char code, e.g. 'A' gives 10365, so each app gets
            // its own.
            install("com.example." + c, c + "app", 10300 + c);
        }
        Activity activity = start();
        ListView list = activity.findViewById(R.id.list_view);

        CompoundButton toggle = row(list, "Bapp").findViewById(R.id.toggle);
        toggle.performClick();
        assertFalse("no secret lock: nothing moves", toggle.isChecked());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(1, ((HiddenAppsPackageManager) app.getPackageManager())
                .getVHiddenApplicaiton("com.example.B", 0));
        ShadowDialog.getLatestDialog().dismiss();

        // Robolectric's package manager answers for any user, so each app also has its clone
        // (dual) row: header, Aapp, Aapp, Bapp, Bapp, ... List position p shows allApps[p - 1].
        View thumb = activity.findViewById(R.id.vtoast_thumb);
        // Position 2 is the second Aapp row and 3 the first Bapp row, so the thumb's letter
        // follows the top visible app row, past the header.
        list.setSelection(2);
        // Idling lets the list settle at the selection before the thumb is read.
        idle(100);
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("A", thumb.createAccessibilityNodeInfo().getContentDescription().toString());
        list.setSelection(3);
        idle(100);
        assertEquals("B", thumb.createAccessibilityNodeInfo().getContentDescription().toString());
    }

    /**
     * Registers a package with a MAIN/LAUNCHER activity so it resolves as a launcher app;
     * nonLocalizedLabel gives the title shown in its row.
     */
    private void install(String pkg, String label, int uid) {
        ShadowPackageManager shadow = shadowOf(app.getPackageManager());
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.uid = uid;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        shadow.installPackage(packageInfo);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadow.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadow.addIntentFilterForActivity(main, filter);
    }

    private Activity start() {
        // MOVE_FROM is passed as the string "3"; the adapter is then polled until it holds more
        // than one item, up to 100 × (20 ms sleep + 50 ms idle).
        Activity activity = Robolectric.buildActivity(AppMoveInActivity.class,
                new Intent().putExtra("MOVE_FROM", "3")).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        for (int i = 0; i < 100 && list.getAdapter().getCount() <= 1; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(50);
        }
        idle(100);
        return activity;
    }

    /**
     * Searches only attached child views, so the row must be on screen; on a miss the error lists
     * the visible titles ("-" for a row without one) and the adapter count.
     */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.title);
            if (title != null && label.contentEquals(title.getText())) {
                return child;
            }
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            shown.append(title == null ? "-" : title.getText()).append(',');
        }
        throw new AssertionError("no row " + label + " in " + shown + " of " + list.getCount());
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
