/*
 * Turns the space on and sets launcher status and need-verify to 1. Two hidden apps are installed,
 * and ShadowAudioParameters reports the first as playing. ProcessKillCheckActivity is opened with
 * kill state "audio" and must show the record message with the don't-remind box unchecked. Ticking
 * the box and confirming must finish the activity and store false under the audio key. Only the
 * playing app may be force-stopped, the keep list must hold both apps with their uids, and both
 * launcher flags must go back to 0.
 */
package com.vivo.xspace.nordezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.HiddenAppsPackageManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.torviria.widget.selection.VCheckBox;
import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import nordezo.ShadowAudioParameters;

/** The launcher's kill prompt; its positive choice clears the running hidden apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAudioParameters.class)
public class ProcessKillCheckActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void positiveChoiceClearsRunningHiddenAppsAndResetsTheLauncher() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        XSpaceSPUtils.setXspaceEnableStatus(app, 1);
        Settings.Secure.putInt(resolver, "xspace_launcher_status", 1);
        Settings.Secure.putInt(resolver, "xspace_launcher_need_verify", 1);
        HiddenAppsPackageManager.install(app, "com.example.music", "com.example.notes");
        XSpaceSPUtils.resetFirstEnterXspace(app);
        // Answers the GetPlayTrackInfo query with com.example.music at uid 10100, the first hidden
        // uid.
        ShadowAudioParameters.set("GetPlayTrackInfo", "ClientName:com.example.music;ClientUid:10100;");

        Activity activity = Robolectric.buildActivity(ProcessKillCheckActivity.class,
                new Intent().putExtra("key_xspace_process_kill_state", "audio")).setup().get();
        // Runs 300 ms of main-looper time so the dialog is showing before it is read.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.xspace_process_keep_alive_message_record),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        VCheckBox dontRemind = dialog.findViewById(R.id.checkBox);
        assertFalse("never answered: the reminder stays on", dontRemind.isChecked());

        dontRemind.performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Up to 250 rounds of a 20 ms real sleep plus 100 ms of looper time let the kill work
        // progress until the activity finishes.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.isFinishing());
        assertFalse("ticked: no more reminders for audio", XSpaceSPUtils.getBooleanByKey(app, "audio"));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue("the playing hidden app is stopped", shadowOf(am).isPackageForceStopped("com.example.music"));
        assertFalse(shadowOf(am).isPackageForceStopped("com.example.notes"));
        // One "package,uid;" entry per hidden app in install order: 10100 for music and 10101 for
        // notes. Notes was not stopped but is still listed.
        assertEquals("com.example.music,10100;com.example.notes,10101;",
                Settings.Secure.getString(resolver, "xspace_process_keep_list"));
        assertEquals(0, Settings.Secure.getInt(resolver, "xspace_launcher_status"));
        assertEquals(0, Settings.Secure.getInt(resolver, "xspace_launcher_need_verify"));
    }
}
