/*
 * Robolectric tests for the more-settings screens: one drives the androidx preference screen of
 * SettingsActivity, the other the framework preference list of AppHiddenSettingActivity. Each test
 * clicks rows and dialog items, then checks the values stored in shared preferences or
 * Settings.Secure and the broadcasts and activities that follow. Clicks that post work are
 * followed by idling the main looper through the idle helper.
 */
package com.vivo.xspace.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.ui.apphidden.AppMoveInActivity;
import com.vivo.xspace.ui.wallpaper.WallPaperListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The more-settings screens read and write their values and open the next pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void preferencesWriteTheirValuesAndOpenTheirPages() {
        // Isolation starts off, so the first click on the switch turns it on.
        XSpaceSPUtils.setSpatialIsoStatus(app, false);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("setting_come_from", 1)).setup().get();

        // setting_come_from 1 opens the move-in location chooser: the second row is 2.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        ListView rows = chooser.findViewById(2131362302);
        // The adapter's view for position 1 is built and clicked directly, which stores 2; the 1
        // passed as default would show if nothing were written.
        rows.getAdapter().getView(1, null, rows).performClick();
        assertEquals(2, XSpaceSPUtils.getMoveInLocation(app, 1));
        // Idling 150 ms lets the chooser's delayed dismissal run.
        idle(150);
        assertFalse(chooser.isShowing());

        // The first fragment of the activity is taken to be its preference screen.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().getFragments().get(0);
        TwoStatePreference isolation = fragment.findPreference("key_spatial_isolation");
        assertFalse(isolation.isChecked());
        // Switching on stores the status at once and sends the restrict broadcast, checked as the
        // last one sent.
        isolation.performClick();
        assertTrue(XSpaceSPUtils.isSpatialIsoStatus(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.vivo.xspace.action.HANDLE_HIDE_APP_DATA_RESTRICT", sent.get(sent.size() - 1).getAction());
        // Switching off only opens the isolation page with data_restrict_set true; the stored
        // status stays true.
        isolation.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.vivo.xspace.action.SPATIAL_ISOLATION_PAGE", page.getAction());
        assertTrue(page.getBooleanExtra("data_restrict_set", false));
        assertTrue("switching off only asks", XSpaceSPUtils.isSpatialIsoStatus(app));

        click(fragment, "app_move_in");
        Intent moveIn = shadowOf(app).getNextStartedActivity();
        assertEquals(AppMoveInActivity.class.getName(), moveIn.getComponent().getClassName());
        // MOVE_FROM is sent as the string "3", so an int extra would fail this check.
        assertEquals("3", moveIn.getStringExtra("MOVE_FROM"));
        click(fragment, "wallpaper_settings");
        assertEquals(WallPaperListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hiddenAppRestoreOptionsWriteSecureSettings() {
        // With restore_hidden 2 stored first, the screen-lock box starts unchecked.
        Settings.Secure.putInt(resolver, "restore_hidden", 2);
        AppHiddenSettingActivity activity =
                Robolectric.buildActivity(AppHiddenSettingActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(com.vivo.xspace.R.id.app_hidden_setting_fragment);
        // Framework preference clicks are made through the fragment's ListView rows.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        android.preference.CheckBoxPreference screenLock =
                (android.preference.CheckBoxPreference) fragment.findPreference("hidden_app_screenlock");
        assertFalse("restore_hidden 2 unchecks the screen-lock box", screenLock.isChecked());

        // Clicking screen lock writes 1 and clicking home writes 0.
        clickRow(list, screenLock);
        assertEquals(1, Settings.Secure.getInt(resolver, "restore_hidden_screen_lock", -1));
        clickRow(list, fragment.findPreference("hidden_app_home"));
        assertEquals(0, Settings.Secure.getInt(resolver, "restore_hidden_home", -1));

        clickRow(list, fragment.findPreference("hidden_app_background_time"));
        AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first time choice writes -1 for the time and 0 for the auto flag; the getInt
        // defaults are the opposite values, so unwritten keys fail.
        times.getListView().performItemClick(null, 0, 0);
        idle(0);
        assertEquals(-1, Settings.Secure.getInt(resolver, "restore_hidden_auto_time", 0));
        assertEquals(0, Settings.Secure.getInt(resolver, "restore_hidden_auto", -1));
    }

    private static void click(PreferenceFragmentCompat fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // An unknown key makes findPreference return null and the test fail with an exception
        // here.
        preference.performClick();
    }

    /**
     * Rows are matched by identity with the preference object; if none matches, the AssertionError
     * names it.
     */
    private static void clickRow(ListView list, Object preference) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, i);
                // Running posted main-looper work before returning lets callers read the stored
                // values at once.
                idle(0);
                return;
            }
        }
        throw new AssertionError("no row for " + preference);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
