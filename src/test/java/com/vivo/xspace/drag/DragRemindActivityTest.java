/*
 * Drives DragRemindActivity and checks the reminder dialog it shows. The first test reads the
 * dialog after a short wait, checks that it is an application overlay with the expected title,
 * presses the positive button and expects the secure setting set to 1 and the activity finishing.
 * The second sends a change on the night mode setting URI and expects a new dialog instance that
 * is still showing, with the activity open and the flag never written.
 */
package com.vivo.xspace.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.provider.Settings;
import android.view.WindowManager;

import com.vivo.xspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The drag reminder shows as an overlay and records that it was shown. */
@RunWith(RobolectricTestRunner.class)
public class DragRemindActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheOverlayReminderAndStoresTheShownFlag() throws Exception {
        Activity activity = Robolectric.buildActivity(DragRemindActivity.class).setup().get();
        // Advances the main looper clock by 300 ms, so work posted with a delay up to that long
        // runs before the latest dialog is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        assertEquals(app.getString(R.string.drag_remind_dlg_title),
                org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // getInt without a default throws SettingNotFoundException when the setting is absent, so
        // this also proves the click wrote it.
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "xspace_drag_remind_dlg_showed"));
        // A further 500 ms lets a delayed finish run before isFinishing is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue("closes after the dialog", activity.isFinishing());
    }

    @Test
    public void nightModeSwitchRebuildsTheReminderWithoutClosingIt() {
        Activity activity = Robolectric.buildActivity(DragRemindActivity.class).setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // notifyChange reaches any observer registered on this URI; the 800 ms that follow give
        // the rebuild time to show its dialog.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("vivo_nightmode_used"), null);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        AlertDialog rebuilt = (AlertDialog) ShadowDialog.getLatestDialog();
        // A different instance proves the dialog was replaced rather than shown again.
        assertNotSame(first, rebuilt);
        assertTrue(rebuilt.isShowing());
        assertFalse("still open", activity.isFinishing());
        // Here the default of 0 is used because the flag is expected to be absent; the rebuild
        // must not count as the reminder being shown.
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "xspace_drag_remind_dlg_showed", 0));
    }
}
