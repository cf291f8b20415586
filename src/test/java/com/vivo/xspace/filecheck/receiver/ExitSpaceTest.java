/*
 * Opens two AppHiddenSettingActivity instances, which both appear in SecureSettings.activityStack.
 * It then sends EXIT_XSPACE_PAGE to the app's package with extra_reset_xspace_status set. Both
 * activities finish and the stack empties at once. xspace_launcher_status stays 1 until the main
 * looper's clock moves 2 s on, and then reads 0.
 */
package com.vivo.xspace.filecheck.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.xspace.ui.settings.AppHiddenSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.compat.util.SecureSettings;

/** Leaving the space finishes the app's activity stack. */
@RunWith(RobolectricTestRunner.class)
public class ExitSpaceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void exitBroadcastFinishesTheStackAndResetsTheLauncherStatus() {
        // Starting at 1 makes the later change to 0 visible.
        Settings.Secure.putInt(app.getContentResolver(), "xspace_launcher_status", 1);
        Activity first = open();
        Activity second = open();
        assertEquals(2, SecureSettings.activityStack.size());

        app.sendBroadcast(new Intent("com.vivo.xspace.action.EXIT_XSPACE_PAGE").setPackage("com.vivo.xspace")
                .putExtra("extra_reset_xspace_status", true));
        // Zero time runs the broadcast and any task already due, but no delayed task.
        idle(0);
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertTrue(SecureSettings.activityStack.isEmpty());
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "xspace_launcher_status", -1));
        // Advancing 2000 ms runs the delayed reset, so the status reads 0 only after this.
        idle(2000);
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "xspace_launcher_status", -1));
    }

    private Activity open() {
        return Robolectric.buildActivity(AppHiddenSettingActivity.class).setup().get();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
