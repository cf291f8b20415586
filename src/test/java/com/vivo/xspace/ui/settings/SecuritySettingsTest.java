/*
 * Robolectric tests that drive the security settings page, both through its transit activity and
 * by direct launch, and check what each click writes to shared preferences and Settings.Global,
 * which activity it starts, how many hint toasts show and what the timing dialog stores. The first
 * test sets the static tablet flag, and the After method clears it once each test ends. The tap
 * helper clicks a permission row's inner background view, and the press helper sends a raw down/up
 * touch pair, so a lift outside the switch can be told apart from a real tap.
 */
package com.vivo.xspace.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.filecheck.space.XspaceStorageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.compat.util.EnvironmentUtils;

/** The security settings page stores its switches and the space's access rights. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {

    /**
     * Both tests read back, through this resolver, the Settings.Global keys the page writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * The tablet flag is a static field, so a true value set by one test could still be set when
     * the next one starts unless it is cleared here.
     */
    @After
    public void phone() {
        EnvironmentUtils.sIsPad = false;
    }

    @Test
    public void switchesAndPermissionButtonsPersistAndStorageOpensTheBreakdown() {
        // A ready SIM keeps the mobile data button usable; the second test shows that an absent
        // SIM disables it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        // A tablet (ro.vivo.device.type "tablet") shows the storage row as an entry.
        EnvironmentUtils.sIsPad = true;
        // The transit activity only forwards, so its next started intent is the real page.
        Robolectric.buildActivity(TransitSecuritySettingsActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SecuritySettingsActivity.class.getName(), next.getComponent().getClassName());
        // Masking keeps just the two task bits, so any other flags on the intent can't fail the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The page is built from the forwarded intent, so it gets whatever extras the transit
        // activity put on it.
        Activity page = Robolectric.buildActivity(SecuritySettingsActivity.class, next).setup().get();

        // Only a flip from the stored value is asserted, so the test doesn't depend on the
        // preference's default.
        boolean exitAfterLock = XSpaceSPUtils.isExitAfterLockScreen(app);
        page.findViewById(R.id.privacy_switch).performClick();
        assertNotEquals(exitAfterLock, XSpaceSPUtils.isExitAfterLockScreen(app));

        // One tap on each row turns its access off: WLAN and mobile read 0 and location sensor
        // privacy reads false; a second WLAN tap gives 1.
        tap(page, R.id.button_wlan_permission);
        tap(page, R.id.button_mobile_permission);
        tap(page, R.id.button_location_permission);
        // The -1 default makes an unwritten key fail here instead of matching 0.
        assertEquals(0, Settings.Global.getInt(resolver, "vhidden_apps_wlan_access", -1));
        assertEquals(0, Settings.Global.getInt(resolver, "vhidden_apps_mobile_access", -1));
        assertFalse(PermissionUtils.isXspaceSensorPrivacy("location"));
        tap(page, R.id.button_wlan_permission);
        assertEquals(1, Settings.Global.getInt(resolver, "vhidden_apps_wlan_access", -1));

        // With the tablet flag on, the storage row opens the storage breakdown page.
        page.findViewById(R.id.rl_storage).performClick();
        assertEquals(XspaceStorageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening more settings also records the click in preferences.
        page.findViewById(R.id.more_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(XSpaceSPUtils.isMoreSettingsClicked(app));
    }

    @Test
    public void buttonsReadTheStoredAccessStayOffWhileTheMainSpaceIsOffAndTimingIsStored() {
        // Stored WLAN access 0 should show its switch unchecked, while mobile_data 1 alone does
        // not enable the mobile button.
        Settings.Global.putInt(resolver, "vhidden_apps_wlan_access", 0);
        Settings.Global.putInt(resolver, "mobile_data", 1);
        // No SIM: mobile data is off in the main space, so its button is disabled.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Activity page = Robolectric.buildActivity(SecuritySettingsActivity.class).setup().get();
        View wlan = page.findViewById(R.id.button_wlan_permission);
        View mobile = page.findViewById(R.id.button_mobile_permission);
        assertFalse(((android.widget.CompoundButton) wlan.findViewById(R.id.setting_permission_btn)).isChecked());
        assertTrue(wlan.isEnabled());
        assertFalse(mobile.isEnabled());
        // A disabled button writes nothing, so the key stays unset and reads back as the -1
        // default.
        tap(page, R.id.button_mobile_permission);
        assertEquals(-1, Settings.Global.getInt(resolver, "vhidden_apps_mobile_access", -1));
        // Its switch answers a tap with a hint, but not a press that slides off before lifting.
        View mobileSwitch = mobile.findViewById(R.id.setting_permission_btn);
        int hints = ShadowToast.shownToastCount();
        // A lift at the switch's centre is a tap and adds one toast; a lift one full width to the
        // left is off the view and adds none.
        press(mobileSwitch, mobileSwitch.getWidth() / 2f);
        assertEquals(hints + 1, ShadowToast.shownToastCount());
        press(mobileSwitch, -mobileSwitch.getWidth());
        assertEquals(hints + 1, ShadowToast.shownToastCount());

        // The icon-verify timing row stores the chosen value (0, 1, 5 or 10) and shows its text.
        page.findViewById(R.id.secret_type_layout).performClick();
        // Position 2 is the third choice, 5 in the order 0, 1, 5, 10.
        AlertDialog timing = (AlertDialog) ShadowDialog.getLatestDialog();
        timing.getListView().performItemClick(null, 2, 2);
        // Advancing the main looper 140 ms runs work the item click posted with a delay before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(140));
        assertEquals(5, XSpaceSPUtils.getLauncherIconVerifyTime(app));
        // The shown text is the tips array entry at the same index 2.
        assertEquals(page.getResources().getStringArray(R.array.launcher_icon_verify_timing_entities_tips)[2],
                ((TextView) page.findViewById(R.id.secret_type_text)).getText().toString());
        assertFalse(timing.isShowing());
    }

    /**
     * The down event is at the view's centre and the up event 50 ms later at liftX in view
     * coordinates, at the same height.
     */
    private static void press(View view, float liftX) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, liftX, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // the hint toast shows 100 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void tap(Activity page, int buttonId) {
        // Each permission row takes its click on its button_bg child, not on the row itself.
        page.findViewById(buttonId).findViewById(R.id.button_bg).performClick();
    }
}
