/*
 * Exercises the permission sheet, shown both through PermissionDialogActivity and through
 * PermissionDialog on a plain activity. A row click flips WLAN or mobile-data access in global
 * settings, or the camera sensor privacy. The WLAN change is also broadcast. A dismissed sheet can
 * show again, and closing system dialogs hides it. A focus regain redraws a switch from its stored
 * state. Every test runs with the SIM reported as ready.
 */
package com.vivo.xspace.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.ui.permission.PermissionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The permission sheet toggles the space's WLAN, mobile-data and sensor access. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void simInserted() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
    }

    @Test
    public void rowsToggleAndPersistAccessAndDismissFinishes() {
        Activity activity = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.permission_wlan_layout).performClick();
        dialog.findViewById(R.id.permission_mobile_layout).performClick();
        dialog.findViewById(R.id.permission_camera_layout).performClick();
        // Unset keys read as -1, so a 0 shows that the click wrote "off" rather than leaving the
        // key unset.
        assertEquals(0, Settings.Global.getInt(resolver, "vhidden_apps_wlan_access", -1));
        assertEquals(0, Settings.Global.getInt(resolver, "vhidden_apps_mobile_access", -1));
        assertFalse(PermissionUtils.isXspaceSensorPrivacy("camera"));
        // The WLAN row's click is the first broadcast in this test, and it carries the new state
        // as false.
        Intent wifi = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.vivo.xspace.action.PERMISSION_CHECK_NETWORK", wifi.getAction());
        assertFalse(wifi.getBooleanExtra("wifi_switch_on", true));

        // A second click turns WLAN access back on, which is stored as 1.
        dialog.findViewById(R.id.permission_wlan_layout).performClick();
        assertEquals(1, Settings.Global.getInt(resolver, "vhidden_apps_wlan_access", -1));

        // Dismissing the dialog finishes its host activity once the main looper has run.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsAgainAfterDismissAndClosesOnSystemDialogsAndLocksRowsWhoseMainSwitchIsOff() {
        // A plain Activity hosts the sheet, so it can be shown, dismissed and shown again with no
        // host activity finishing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialog sheet = new PermissionDialog(activity);
        sheet.show();
        sheet.getDialog().dismiss();
        ShadowLooper.idleMainLooper();

        // With wifi_on set to 0 the WLAN row is locked, so its access key stays unset at -1.
        Settings.Global.putInt(resolver, "wifi_on", 0);
        sheet.show();
        assertTrue("a second show after a dismiss", sheet.getDialog().isShowing());
        sheet.getDialog().findViewById(R.id.permission_wlan_layout).performClick();
        assertEquals("main WLAN off: the row changes nothing",
                -1, Settings.Global.getInt(resolver, "vhidden_apps_wlan_access", -1));

        // Sent with the "homekey" reason; the sheet must hide once the main looper delivers the
        // broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.getDialog().isShowing());
    }

    @Test
    public void aSwitchRefreshedAfterItsAnimationShowsItsStoredState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialog sheet = new PermissionDialog(activity);
        sheet.show();
        Dialog dialog = sheet.getDialog();
        dialog.findViewById(R.id.permission_camera_layout).performClick();
        // Lets the switch animation run for a second before the stored state changes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // turned on again elsewhere; the sheet re-reads it when it gets the focus back
        PermissionUtils.setXspacePrivacy("camera", true);
        // Losing and then regaining focus makes the sheet re-read the stored camera state.
        dialog.onWindowFocusChanged(false);
        dialog.onWindowFocusChanged(true);
        Drawable background = dialog.findViewById(R.id.permission_camera_switch).findViewById(R.id.button_bg).getBackground();
        assertNull("the tint of the state shows, not the animation's last frame", background.getColorFilter());
    }
}
