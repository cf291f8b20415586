/*
 * Drives SpatialIsoActivity through its isolation dialogs. Each test starts the page with extras
 * that choose a dialog, waits 300 ms for it to show and clicks a button. It then checks the result
 * intent, the spatial-isolation prefs and the HANDLE_HIDE_APP_DATA_RESTRICT broadcast. The last
 * test sends two night-mode changes and expects exactly one observer to remain registered.
 */
package com.vivo.xspace.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.torviria.widget.selection.VCheckBox;
import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The isolation dialogs return their choice and store the isolation flags. */
@RunWith(RobolectricTestRunner.class)
public class SpatialIsoActivityTest {

    private static final String PAGE = "com.vivo.xspace.action.SPATIAL_ISOLATION_PAGE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void confirmFromSettingsTurnsIsolationOffAndReturnsTheStatus() {
        // Isolation starts on, so turning it off shows up both in the pref and in the broadcast.
        XSpaceSPUtils.setSpatialIsoStatus(app, true);
        Activity page = start(new Intent(PAGE).putExtra("data_restrict_set", true)
                .putExtra("from_setting_item", true));
        // Opened from the settings item, the negative button turns isolation off and still returns
        // RESULT_OK carrying the new status.
        click(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertFalse(shadowOf(page).getResultIntent().getBooleanExtra("data_restrict_status", true));
        assertFalse(XSpaceSPUtils.isSpatialIsoStatus(app));
        Intent restrict = lastBroadcast();
        assertEquals("com.vivo.xspace.action.HANDLE_HIDE_APP_DATA_RESTRICT", restrict.getAction());
        assertFalse(restrict.getBooleanExtra("HANDLE_HIDE_APP_DATA_RESTRICT_ENABLE", true));
        // The page finishes only after a delay, so the looper is advanced 300 ms before the check.
        idle(300);
        assertTrue(page.isFinishing());
    }

    @Test
    public void confirmKeepReturnsTrueWithoutWritingTheStatus() {
        XSpaceSPUtils.setSpatialIsoStatus(app, true);
        Activity page = start(new Intent(PAGE).putExtra("data_restrict_set", true));
        // Without from_setting_item, the positive button returns true and leaves the stored status
        // untouched.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("data_restrict_status", false));
        assertTrue(XSpaceSPUtils.isSpatialIsoStatus(app));
    }

    @Test
    public void recoveryStoresTheNoRemindChoiceAndTurnsIsolationOnOnlyWhenOpened() {
        XSpaceSPUtils.setSpatialIsoStatus(app, false);
        start(new Intent(PAGE).putExtra("data_restrict_recovery", true));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((VCheckBox) dialog.findViewById(R.id.set_no_remind)).setChecked(true);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(XSpaceSPUtils.isSpatialIsoNeverRemindStatus(app));
        assertFalse("close leaves isolation off", XSpaceSPUtils.isSpatialIsoStatus(app));

        // A second page in the same application sees the prefs from the first. Its positive button
        // clears the never-remind flag, turns isolation on and broadcasts enable true.
        start(new Intent(PAGE).putExtra("data_restrict_recovery", true));
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(XSpaceSPUtils.isSpatialIsoNeverRemindStatus(app));
        assertTrue(XSpaceSPUtils.isSpatialIsoStatus(app));
        assertTrue(lastBroadcast().getBooleanExtra("HANDLE_HIDE_APP_DATA_RESTRICT_ENABLE", false));
    }

    @Test
    public void cancelDialogTurnsIsolationOnAndMarksTheCancelDone() {
        XSpaceSPUtils.setSpatialIsoStatus(app, false);
        // With data_restrict_switch_delete_set also present, the positive button turns isolation
        // on and records the cancel status.
        Activity page = start(new Intent(PAGE).putExtra("data_restrict_switch_delete_set", true)
                .putExtra("data_restrict_set", true));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(XSpaceSPUtils.isSpatialIsoStatus(app));
        assertTrue(XSpaceSPUtils.isSpatialIsoCancelStatus());
        // This page's finish comes later, so the wait is 500 ms rather than 300.
        idle(500);
        assertTrue(page.isFinishing());
    }

    @Test
    public void nightModeRebuildKeepsOneObserver() {
        Uri night = Settings.System.getUriFor("vivo_nightmode_used");
        start(new Intent(PAGE).putExtra("data_restrict_set", true));
        // Each night-mode change rebuilds the dialog; the 300 ms idle lets the rebuild and its
        // delayed show run before the next change.
        app.getContentResolver().notifyChange(night, null);
        idle(300);
        app.getContentResolver().notifyChange(night, null);
        idle(300);
        assertEquals("each rebuild replaces the observer", 1, shadowOf(app.getContentResolver()).getContentObservers(night).size());
    }

    /**
     * 300 ms covers the dialog's delayed show, after which the latest dialog is the one this page
     * opened.
     */
    private Activity start(Intent intent) {
        Activity page = Robolectric.buildActivity(SpatialIsoActivity.class, intent).setup().get();
        idle(300);
        assertTrue("the dialog shows after its delay", ShadowDialog.getLatestDialog().isShowing());
        return page;
    }

    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // idle(0) runs only the tasks already due, so the click's immediate effects are done
        // before the caller asserts.
        idle(0);
    }

    /**
     * Returns the most recent broadcast, since broadcasts sent earlier in the same test stay in
     * the list.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
