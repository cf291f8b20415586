/*
 * Shows the hidden-app settings screen and keeps the three options on it in sync with global
 * secure settings. The activity only inflates its layout, sets up a toolbar whose back arrow
 * finishes it, and keeps itself in the shared SecureSettings.activityStack while alive. The nested
 * fragment does the real work. onCreate binds the preferences, and onPreferenceChange writes each
 * user change straight to Settings.Secure. onResume reads the same keys back every time the screen
 * returns, so values changed elsewhere show up.
 */
package com.vivo.xspace.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.VivoCheckBoxPreference;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.xspace.R;
import com.vivo.xspace.common.BaseActivity;

import java.util.Objects;

import app.compat.util.SecureSettings;
import app.compat.util.XSpaceLog;

public class AppHiddenSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_hidden_setting);
        // Adds this instance to the static shared stack; onDestroy removes it, so each creation is
        // matched by exactly one removal.
        SecureSettings.activityStack.add(this);
        initToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecureSettings.activityStack.remove(this);
    }

    private void initToolbar() {
        VToolbar mToolbar = (VToolbar) findViewById(R.id.app_hidden_setting_toolbar);
        mToolbar.setTitle(getText(R.string.app_hidden_setting_title));
        mToolbar.showInCenter(false);
        mToolbar.setNavigationIcon(3859);
        mToolbar.setTitleMarginDimen(48);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fragment backing the screen; it listens to its own three preferences and stores nothing
     * locally beyond the preference objects.
     */
    public static class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        private VivoCheckBoxPreference screenLockPref;
        private VivoCheckBoxPreference homePref;
        private ListPreference backgroundTimePref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be inflated before findPreference, and the keys below must
            // match the XML, or the casts fail or return null.
            addPreferencesFromResource(R.xml.app_hidden_settings);
            Context context = getContext();

            screenLockPref = (VivoCheckBoxPreference) findPreference("hidden_app_screenlock");
            screenLockPref.setOnPreferenceChangeListener(this);
            homePref = (VivoCheckBoxPreference) findPreference("hidden_app_home");
            homePref.setOnPreferenceChangeListener(this);
            backgroundTimePref = (ListPreference) findPreference("hidden_app_background_time");
            backgroundTimePref.setOnPreferenceChangeListener(this);
        }

        /**
         * Replaces the default preference layout with a custom one; attachToRoot is false because
         * the framework adds the returned view to the container itself.
         */
        public View onCreateView(LayoutInflater layoutInflater,
                                 ViewGroup viewGroup, Bundle savedInstanceState) {
            View contentView = layoutInflater.inflate(R.layout.fragment_app_hidden_setting,
                    viewGroup, false);
            return contentView;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object objValue) {
            Context context = getContext();
            // When the fragment is detached there is no resolver, so the change is rejected and
            // the widget keeps its old value.
            if (context == null) {
                return false;
            }
            if (screenLockPref == preference) {
                // Checkbox values arrive as Boolean and are stored as 1 or 0. Returning putInt's
                // result means a failed write also rejects the toggle.
                int stat = ((Boolean) objValue) ? 1 : 0;
                return Settings.Secure.putInt(context.getContentResolver(), "restore_hidden_screen_lock", stat);
            } else if (homePref == preference) {
                int stat = ((Boolean) objValue) ? 1 : 0;
                return Settings.Secure.putInt(context.getContentResolver(), "restore_hidden_home", stat);
            } else if (backgroundTimePref == preference) {
                // List values arrive as the entry-value string and are stored as an int, plus a
                // derived on/off flag: "-1" stores time -1 and auto 0, while "300000" stores time
                // 300000 and auto 1.
                String stat = (String) objValue;
                try {
                    Settings.Secure.putInt(context.getContentResolver(), "restore_hidden_auto_time", Integer.parseInt(stat));
                    if (Integer.parseInt(stat) < 0) {
                        Settings.Secure.putInt(context.getContentResolver(), "restore_hidden_auto", 0);
                    } else {
                        Settings.Secure.putInt(context.getContentResolver(), "restore_hidden_auto", 1);
                    }
                    ((ListPreference) preference).setValue(stat);
                    preference.setSummary(findEntryLabel((ListPreference) preference, stat));
                } catch (NumberFormatException e) {
                    XSpaceLog.logErrorWithCause("AppHiddenSettingActivity", "", e);
                }
            }
            return true;
        }

        /**
         * Maps an entry value to its visible label by scanning getEntryValues() with
         * Objects.equals. If no value matches, index stays 0 and the first label is returned. For
         * example, a stored value missing from the list shows the first entry's text.
         */
        private CharSequence findEntryLabel(ListPreference lp, CharSequence value) {
            CharSequence[] p = lp.getEntryValues();
            int index = 0;
            for (int i = 0; i < p.length; i++) {
                CharSequence item = p[i];
                if (Objects.equals(value, item)) {
                    index = i;
                    break;
                }
            }
            CharSequence[] q = lp.getEntries();
            return q[index];
        }

        @Override
        public void onResume() {
            super.onResume();
            Context context = getContext();
            // The per-option keys default to -1 to mean "never written", and the auto-time key
            // defaults to 300000 (5 * 60 * 1000).
            int restoreHiddenValue = Settings.Secure.getInt(context.getContentResolver(),
                    "restore_hidden", -1);
            int screenlockValue = Settings.Secure.getInt(context.getContentResolver(),
                    "restore_hidden_screen_lock", -1);
            int homeValue = Settings.Secure.getInt(context.getContentResolver(),
                    "restore_hidden_home", -1);
            int autoValue = Settings.Secure.getInt(context.getContentResolver(),
                    "restore_hidden_auto", 1);
            String autoTimeValue = Integer.toString(Settings.Secure.getInt(context.getContentResolver(),
                    "restore_hidden_auto_time", 5 * 60 * 1000));
            // With no stored screen-lock value, the combined restore_hidden key decides: -1, 0 and
            // 1 check the box, 2 unchecks it, and any other value leaves the box as it is.
            if (screenlockValue == -1) {
                switch (restoreHiddenValue) {
                    case -1:
                    case 0:
                    case 1:
                        screenLockPref.setChecked(true);
                        break;
                    case 2:
                        screenLockPref.setChecked(false);
                        break;
                }
            } else if (screenlockValue == 1) {
                screenLockPref.setChecked(true);
            } else {
                screenLockPref.setChecked(false);
            }
            // Same fallback for the home option, but here 1 unchecks and -1, 0 and 2 check. So
            // restore_hidden = 1 gives screen lock on and home off, and 2 gives the reverse.
            if (homeValue == -1) {
                switch (restoreHiddenValue) {
                    case -1:
                    case 0:
                        homePref.setChecked(true);
                        break;
                    case 1:
                        homePref.setChecked(false);
                        break;
                    case 2:
                        homePref.setChecked(true);
                        break;
                }
            } else if (homeValue == 1) {
                homePref.setChecked(true);
            } else {
                homePref.setChecked(false);
            }

            // The summary comes from findEntryLabel, so a stored time not among the entry values
            // shows the first entry's label.
            backgroundTimePref.setValue(autoTimeValue);
            backgroundTimePref.setSummary(findEntryLabel(backgroundTimePref, autoTimeValue));
        }
    }
}
