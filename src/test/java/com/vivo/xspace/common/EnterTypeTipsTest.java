/*
 * Drives the entry-type tips dialog and the entry-type settings page under Robolectric. Each test
 * builds an activity and idles the main looper so the dialog can appear. Dialog buttons are
 * pressed through click, which presses a button on the latest dialog and then drains the looper.
 * Switch effects are checked by reading the backing pref or secure setting before and after a
 * click, so the checks pass from either starting value. The last test fakes a device setting and
 * an installed launcher package to reach the prompt shown when every entrance is turned off.
 */
package com.vivo.xspace.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;

import androidx.viewpager2.widget.ViewPager2;

import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.ui.settings.EnterTypeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.compat.util.SecureSettings;

/** The tips dialog leads to the entry-type settings, whose pager and switches work. */
@RunWith(RobolectricTestRunner.class)
public class EnterTypeTipsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tipsOpenTheSettingsWhoseSwitchesPersist() {
        Robolectric.buildActivity(EnterTypeTipsActivity.class).setup();
        // Idling 300 ms on the main looper lets the tips dialog show before its button is pressed.
        idle(300);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity removes the recorded intent, which is then reused to build the
        // settings activity with the same extras.
        assertEquals(EnterTypeSettingActivity.class.getName(), next.getComponent().getClassName());

        Activity settings = Robolectric.buildActivity(EnterTypeSettingActivity.class, next).setup().get();
        ViewPager2 pager = settings.findViewById(R.id.pager);
        assertTrue("intro pages", pager.getAdapter().getItemCount() > 0);

        // Each switch is judged by whether one click flips the value read just before, not by a
        // fixed expected value.
        boolean fileMove = XSpaceSPUtils.isFileMoveEntranceShow();
        settings.findViewById(R.id.app_move_switch).performClick();
        assertNotEquals(fileMove, XSpaceSPUtils.isFileMoveEntranceShow());

        boolean doubleUp = SecureSettings.isDoubleUpSlideEnabled(app);
        settings.findViewById(R.id.verify_switch_view).performClick();
        assertNotEquals(doubleUp, SecureSettings.isDoubleUpSlideEnabled(app));

        boolean settingsEntry = XSpaceSPUtils.isSettingsRawEntranceShow(app);
        settings.findViewById(R.id.entrance_settings_raw_switch).performClick();
        assertNotEquals(settingsEntry, XSpaceSPUtils.isSettingsRawEntranceShow(app));
    }

    @Test
    public void tipsQuitFinishesWithoutOpeningAndHidingTheIconAsksFirst() {
        Activity tips = Robolectric.buildActivity(EnterTypeTipsActivity.class).setup().get();
        idle(300);
        click(DialogInterface.BUTTON_NEGATIVE);
        idle(300);
        // The negative button records that the dialog was answered, starts no activity and
        // finishes the tips page.
        assertTrue(XSpaceSPUtils.isEnterSettingsDlgClicked(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(tips.isFinishing());

        // Without private fingerprint support, turning the hide-icon entrance off asks first;
        // cancel puts the switch back on.
        XSpaceSPUtils.setOtherEntranceShow(true, true);
        // The entrance was set shown just before, so the hide-icon switch must start checked.
        Activity settings = Robolectric.buildActivity(EnterTypeSettingActivity.class).setup().get();
        CompoundButton hideIcon = settings.findViewById(R.id.hide_icon_switch);
        assertTrue(hideIcon.isChecked());
        hideIcon.performClick();
        // Cancelling the prompt puts the switch back and leaves the pref on; the second click's
        // positive answer then turns both off.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(hideIcon.isChecked());
        assertTrue(XSpaceSPUtils.isOtherEntranceShow(app));
        hideIcon.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(hideIcon.isChecked());
        assertFalse(XSpaceSPUtils.isOtherEntranceShow(app));
    }

    @Test
    public void turningEveryEntranceOffPromptsWhereTheDeviceHasNoOtherEntrance() {
        // private fingerprint support, and a launcher whose slide entrance can be closed
        Settings.System.putInt(app.getContentResolver(), "exclusive_fp_support_xspace", 1);
        // The launcher package is installed with metadata carrying the slide-close flag, alongside
        // the system setting written just above.
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.evmerel.launcher2";
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = launcher.packageName;
        launcher.applicationInfo.metaData = new Bundle();
        launcher.applicationInfo.metaData.putBoolean("vivo.dock.slide.close.support", true);
        shadowOf(app.getPackageManager()).installPackage(launcher);

        Activity settings = Robolectric.buildActivity(EnterTypeSettingActivity.class).setup().get();
        // Only checked switches are clicked, so each ends off whatever its start; with every
        // entrance off, a dialog must be showing.
        for (int entrance : new int[]{R.id.entrance_recents_switch, R.id.verify_switch_view}) {
            CompoundButton button = settings.findViewById(entrance);
            if (button.isChecked()) {
                button.performClick();
            }
        }
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Assumes the latest dialog is an AlertDialog and presses the button for the given
     * BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL constant.
     */
    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // A zero idle lets the click's handlers and any dismissal run before the caller's next
        // assertion.
        idle(0);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then; with zero,
        // only tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
