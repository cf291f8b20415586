/*
 * Checks that a keyguard-showing broadcast closes the space's pages while the app runs, and stops
 * doing so after XSpaceApp.exitApp. The test adds the profile user, opens
 * AppHiddenSettingActivity, sends the broadcast and runs the main looper. It then inspects the
 * activity, the shared activity stack, the notified content URIs and the dock pause preference.
 * After exitApp, a newly opened page survives the same broadcast, and the widget action has no
 * receiver left.
 */
package com.vivo.xspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.UserManager;

import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.ui.settings.AppHiddenSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;

import app.compat.util.SecureSettings;
import app.fileutil.ProfileUserUtils;

/**
 * The screen lock leaves the space through the KeyguardMonitor that XSpaceApp starts, until
 * XSpaceApp.exitApp stops it. One test in its class: ProfileUserUtils keeps the first UserManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockExitTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenLockLeavesTheSpaceUntilTheAppExits() {
        // Added before any page opens, so the UserManager held by ProfileUserUtils already lists
        // the profile user.
        shadowOf(app.getSystemService(UserManager.class)).addUser(ProfileUserUtils.profileUserId, "XSpace", 0);
        Activity inside = open();

        lockScreen();
        assertTrue("no secret: the space is left on lock", inside.isFinishing());
        assertTrue(SecureSettings.activityStack.isEmpty());
        assertTrue(notified(XSpaceUtils.dockHideUri));
        // The read falls back to -1, so getting -10000 proves the lock path wrote the value.
        assertEquals(-10000L, app.getSharedPreferences("xspace_config_prefs", 0)
                .getLong("key_launcher_dock_pause_gap", -1));

        // Stopping the app must both unregister the lock monitor and remove the widget receiver;
        // the rest of the test checks each.
        XSpaceApp.exitApp();
        Activity later = open();
        lockScreen();
        assertFalse("the monitor stopped with the app", later.isFinishing());
        assertTrue("widget receiver gone", shadowOf(app).getReceiversForIntent(
                new Intent("com.vivo.xspace.action.FILE_STATISTIC_ACTION")).isEmpty());
    }

    private Activity open() {
        return Robolectric.buildActivity(AppHiddenSettingActivity.class).setup().get();
    }

    private void lockScreen() {
        app.sendBroadcast(new Intent("com.vivo.action.KEYGUARD_STATE_CHANGED").putExtra("showing", true));
        // A zero-length idle runs the broadcast and every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
    }

    private boolean notified(Uri uri) {
        // Returns true on the first notified URI equal to the given one and false when none
        // matches, whatever else was notified.
        for (ShadowContentResolver.NotifiedUri notifiedUri : shadowOf(app.getContentResolver()).getNotifiedUris()) {
            if (uri.equals(notifiedUri.uri)) {
                return true;
            }
        }
        return false;
    }
}
