/*
 * Hosts the main settings screen and closes its task when the Home key dismisses system dialogs,
 * unless in split-screen. The fragment builds the preference list in onCreatePreferences. It
 * removes entries based on OS version and device flags, and wires each remaining entry to a stored
 * flag, a launched page or a broadcast. The move-in location uses a radio list adapter kept across
 * dialogs; showPageChooser wraps it in a dialog, and onResume opens it once if the launching
 * intent asks. The privacy-name switch is persisted only in onPause. The spatial-isolation box is
 * re-read on later resumes because turning it off is finished on another page.
 */
package com.vivo.xspace.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.VivoCheckBoxPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.R;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.VCheckBoxPreference;
import androidx.preference.VPreference;

import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.ui.apphidden.AppMoveInActivity;
import com.vivo.xspace.ui.wallpaper.WallPaperListActivity;

import java.util.ArrayList;
import java.util.List;

import app.compat.util.EnvironmentUtils;
import app.compat.util.FaceUtil;
import app.compat.util.SecureSettings;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

public class SettingsActivity extends BaseActivity {
    private static final String TAG = "SettingsActivity";

    private VToolbar titleBar;
    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS; only the "homekey" reason acts. If reading the
     * extra throws, reason stays null and the broadcast is ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = null;
            try {
                reason = intent.getStringExtra("reason");
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            }

            // 当用户点击Home键
            if ("homekey".equals(reason)) {
                // In split-screen the task is kept; otherwise the activity finishes and its task
                // is removed from recents.
                if (!EnvironmentUtils.isInSplitScreen(SettingsActivity.this)) {
                    finishAndRemoveTask();
                }

                // The exit transition is overridden whether or not the task was finished.
                overridePendingTransition(0, 2130771980);
            }
        }
    };

    /**
     * Implicit intent opening the spatial-isolation page with two boolean extras; it is used when
     * the user unchecks the option.
     */
    private static Intent createSpatialIsolationIntent() {
        Intent intent = new Intent("com.vivo.xspace.action.SPATIAL_ISOLATION_PAGE");
        intent.putExtra("data_restrict_set", true);
        intent.putExtra("from_setting_item", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        SecureSettings.activityStack.add(this);

        VCodeEventUtils.reportExpValue("1");
        initToolbar();
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecureSettings.activityStack.remove(this);
        unregisterReceiver(homeKeyReceiver);
    }

    private void initToolbar() {
        titleBar = (VToolbar) findViewById(R.id.title);
        titleBar.setTitle(getText(R.string.settings_title));
        titleBar.setNavigationIcon(3859);
        titleBar.setTitleMarginDimen(48);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Preference fragment holding all settings entries; handler and dialog are owned here and used
     * only on the main thread.
     */
    public static class SettingFragment extends PreferenceFragmentCompat {
        /**
         * Launch source from the intent extra "setting_come_from"; 1 makes the next onResume open
         * the location chooser once.
         */
        private int comeFrom;
        Preference appMoveInPref;
        Preference permissionManagerPref;
        VPreference wallpaperSettingsPref;
        VivoCheckBoxPreference appDataRestrictPref;
        VCheckBoxPreference nameSwitchPref;
        CheckBoxPreference spatialIsolationPref;
        private RadioListAdapter choiceAdapter;
        private Dialog dialog;
        private Handler handler;

        /**
         * Lets onResume skip re-reading the spatial-isolation state on the first resume, since
         * onCreatePreferences has just set it.
         */
        private boolean firstResume = true;

        /**
         * Opens the system permission manager with page_from_id 1; a missing handler activity only
         * produces a log line.
         */
        private Preference.OnPreferenceClickListener permissionManagerListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                VCodeEventUtils.reportClickEvent("2");
                try {
                    Intent intent = new Intent("com.vivo.permissionmanager.APPS_PERMISSION_MANAGER");
                    intent.putExtra("page_from_id", 1);
                    startActivity(intent);
                } catch (Exception e) {
                    VLog.e("XSpace-settings", e.toString());
                }
                // Returning false marks the click unhandled, so default preference handling still
                // runs after this listener.
                return false;
            }
        };

        /**
         * Builds a new chooser dialog around the shared choiceAdapter each time it is called. Any
         * dialog still showing is dismissed first, so at most one is open.
         */
        private void showPageChooser() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            o_2 singleChoiceDialog = new o_2(getContext(), -4);
            n_2.q(true);
            String chooseDesktop = XSpaceApp.getAppContext().getResources().getString(R.string.choose_move_in_location);
            singleChoiceDialog.n(chooseDesktop);
            View view = getLayoutInflater().inflate(R.layout.dialog_choice_list, null);
            ListView pageChoiceList = view.findViewById(R.id.choice_list);
            // The same adapter instance is reused, so the last selected radio item stays marked
            // across openings.
            pageChoiceList.setAdapter(choiceAdapter);
            singleChoiceDialog.p(view);

            singleChoiceDialog.g(R.string.move_in_location_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            dialog = singleChoiceDialog.a();
            dialog.setCancelable(true);
            // Dims the content behind the dialog to 40 percent.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setDimAmount(0.4f);

            // Once shown, a native AlertDialog gets its positive and negative buttons restyled
            // with the app's background and text colors.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (dialog instanceof AlertDialog) {
                        final AlertDialog alert = (AlertDialog) dialog;
                        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                        Drawable drawable = getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null);
                        button.setBackground(drawable);
                        Resources resources = getResources();
                        ColorStateList colorStateList = resources.getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null);
                        button.setTextColor(colorStateList);
                        Resources resources1 = getResources();
                        ColorStateList colorStateListNegative = resources1.getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null);
                        Button button2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                        button2.setTextColor(colorStateListNegative);
                    }
                }
            });

            // Showing a dialog for a missing or finishing activity would fail, so in that case the
            // dialog is built but never shown.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }

        @Override
        public void onCreatePreferences(
                @Nullable Bundle savedInstanceState, @Nullable String rootKey) {
            setPreferencesFromResource(R.xml.settings_preferences, rootKey);
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                try {
                    // A bad extra leaves comeFrom at 0 and is only logged.
                    comeFrom = intent.getIntExtra("setting_come_from", 0);
                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }
            }

            spatialIsolationPref = (CheckBoxPreference) findPreference("key_spatial_isolation");
            // The initial check state comes from the stored flag, not from the preference's own
            // persisted value.
            spatialIsolationPref.setChecked(XSpaceSPUtils.isSpatialIsoStatus(getActivity()));
            spatialIsolationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final Context context = getActivity();
                    if (context == null) {
                        return true;
                    }

                    boolean enable = (Boolean) newValue;
                    // Unchecking does not change the stored flag here; it opens the isolation page
                    // to finish the change. The box shows unchecked because true is returned, and
                    // a later onResume resyncs it with the stored flag.
                    if (!enable) {
                        final Intent intent = createSpatialIsolationIntent();
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            XSpaceLog.logError(TAG, "");
                        }
                    } else {
                        // Checking stores the flag at once and broadcasts the enable request to
                        // this app's own package only.
                        XSpaceSPUtils.setSpatialIsoStatus(context, true);
                        Intent intentSpatial = new Intent("com.vivo.xspace.action.HANDLE_HIDE_APP_DATA_RESTRICT");
                        intentSpatial.putExtra("HANDLE_HIDE_APP_DATA_RESTRICT_ENABLE", true);
                        intentSpatial.setPackage("com.vivo.xspace");
                        context.sendBroadcast(intentSpatial);
                    }
                    return true;
                }
            });
            // The option exists only above Android 10 (Q). On older versions it is removed, but
            // the object stays alive for onResume.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                getPreferenceScreen().removePreference(spatialIsolationPref);
            }
            // On devices with the isolation-file entrance the option is hidden and forced on. The
            // broadcast is sent only when the stored flag was still off, so it fires once.
            if (EnvironmentUtils.isNeedShowIsoFileEntrance(getActivity())) {
                getPreferenceScreen().removePreference(spatialIsolationPref);
                if (!XSpaceSPUtils.isSpatialIsoStatus(getActivity())) {
                    XSpaceSPUtils.setSpatialIsoStatus(getActivity(), true);
                    Intent intentSpatial = new Intent("com.vivo.xspace.action.HANDLE_HIDE_APP_DATA_RESTRICT");
                    intentSpatial.putExtra("HANDLE_HIDE_APP_DATA_RESTRICT_ENABLE", true);
                    intentSpatial.setPackage("com.vivo.xspace");
                    getActivity().sendBroadcast(intentSpatial);
                }
            }
            appMoveInPref = findPreference("app_move_in");
            if (EnvironmentUtils.isFtRom141Plus) {
                appMoveInPref.setTitle(getString(R.string.app_move_in_title_os141));
            }
            appMoveInPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    VLog.d("xspace_vcode", "appMoveIn >> click = 1");
                    VCodeEventUtils.reportClickEvent("1");
                    try {
                        Intent intent = new Intent(getContext(), AppMoveInActivity.class);
                        intent.putExtra("MOVE_FROM", "3");
                        startActivity(intent);
                    } catch (Exception e) {
                        VLog.e("XSpace-settings", e.toString());
                    }
                    final Activity activity = getActivity();
                    if (activity != null) {
                        // Looks up the platform's open animations by name; a name not found yields
                        // 0, which means no animation for that side.
                        int openEnterAnim = getResources().getIdentifier("activity_open_enter", "anim", "android");
                        int openExitAnim = getResources().getIdentifier("activity_open_exit", "anim", "android");
                        activity.overridePendingTransition(openEnterAnim, openExitAnim);
                    }
                    return false;
                }
            });

            permissionManagerPref = findPreference("permission_manager");
            permissionManagerPref.setOnPreferenceClickListener(permissionManagerListener);

            VPreference mZoomLevelPreference = findPreference("file_move_location");
            mZoomLevelPreference.setSubtitle(getString(R.string.move_in_location_subtitle));
            handler = new Handler();
            String[] labels = {getString(R.string.move_in_location_space),
                    getString(R.string.move_in_location_safebox),
                    getString(R.string.move_in_location_ask)};
            List<CharSequence[]> choices = new ArrayList<>();
            choices.add(new String[]{getString(R.string.move_in_location_space),
                    getString(R.string.move_in_location_space_desc)});
            choices.add(new String[]{getString(R.string.move_in_location_safebox),
                    getString(R.string.move_in_location_safebox_desc)});
            choices.add(new String[]{getString(R.string.move_in_location_ask), null});

            // The stored value maps to a radio position: 1 (space) gives 0, 2 (safe box) gives 1,
            // and anything else, including 0 (ask), gives 2. For example, stored 2 selects
            // position 1. A missing value reads as 1.
            int selected = 2;
            int moveInLocation = XSpaceSPUtils.getMoveInLocation(getActivity(), 1);
            if (moveInLocation == 1 || moveInLocation == 2) {
                selected = moveInLocation - 1;
            }
            choiceAdapter = new RadioListAdapter(getContext(), choices, selected);
            choiceAdapter.setOnItemClickListener(new RadioListAdapter.RadioItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The reverse mapping on click: position 0 stores 1, position 1 stores 2 and
                    // position 2 stores 0. The same position also indexes labels for the summary.
                    if (position == 0) {
                        VCodeEventUtils.reportClickState(2);
                        XSpaceSPUtils.setMoveInLocation(getActivity(), 1);
                    } else if (position == 1) {
                        VCodeEventUtils.reportClickState(3);
                        XSpaceSPUtils.setMoveInLocation(getActivity(), 2);
                    } else if (position == 2) {
                        VCodeEventUtils.reportClickState(1);
                        XSpaceSPUtils.setMoveInLocation(getActivity(), 0);
                    }

                    mZoomLevelPreference.setSummary(labels[position]);
                    choiceAdapter.setSelectedPosition(position);
                    // The dialog closes 150 ms after a pick, so the new radio state is visible
                    // briefly; it is skipped if the dialog was already closed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, 150);
                }
            });

            // The summary starts from the stored choice, so it matches the radio item marked when
            // the dialog first opens.
            mZoomLevelPreference.setSummary(labels[selected]);
            mZoomLevelPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    showPageChooser();
                    return false;
                }
            });
            // Listeners are attached first, but the entry stays on screen only on the newer ROM.
            if (!EnvironmentUtils.isFtRom141Plus) {
                getPreferenceScreen().removePreference(mZoomLevelPreference);
            }

            wallpaperSettingsPref = findPreference("wallpaper_settings");
            // The badge shows only while the gallery can pick images and the entry has never been
            // clicked; the click handler below clears it for good.
            if (!EnvironmentUtils.isGallerySupportChooseImg()
                    || XSpaceSPUtils.isWallpaperClicked(getContext())) {
                wallpaperSettingsPref.setBadgeVisibility(false);
            }
            wallpaperSettingsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (EnvironmentUtils.isGallerySupportChooseImg()
                            && !XSpaceSPUtils.isWallpaperClicked(getContext())) {
                        XSpaceSPUtils.markWallpaperClicked(getContext());
                        wallpaperSettingsPref.setBadgeVisibility(false);
                    }
                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        final Intent wallpapersIntent = new Intent(activity,
                                WallPaperListActivity.class);
                        startActivity(wallpapersIntent);
                    }
                    return false;
                }
            });
            nameSwitchPref = findPreference("name_switch_settings");
            // The check state comes from stored status, and toggles are written back only in
            // onPause.
            if (XSpaceSPUtils.isIconNameClicked(getContext())) {
                nameSwitchPref.setBadgeVisibility(false);
            }
            nameSwitchPref.setChecked(XSpaceSPUtils.isPrivacyNameStatus());
            nameSwitchPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (getActivity() != null) {
                        if (!XSpaceSPUtils.isIconNameClicked(getActivity())) {
                            XSpaceSPUtils.markIconNameClicked(getActivity());
                            nameSwitchPref.setBadgeVisibility(false);
                        }
                    }
                    return false;
                }
            });
            // Clicks on the list content view are handled separately from the preference click, so
            // both paths mark the badge seen.
            nameSwitchPref.setViewListener(new VPreference.ViewListener() {
                @Override
                public void viewInit(View view) {
                    nameSwitchPref.getListContent().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getActivity() != null) {
                                if (!XSpaceSPUtils.isIconNameClicked(getActivity())) {
                                    XSpaceSPUtils.markIconNameClicked(getActivity());
                                    nameSwitchPref.setBadgeVisibility(false);
                                }
                            }
                        }
                    });
                }
            });
            // On unsupported devices the entry is removed, but onPause still reads the detached
            // preference's check state.
            if (!EnvironmentUtils.isPrivacyNameSupported()) {
                getPreferenceScreen().removePreference(nameSwitchPref);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            XSpaceLog.logDebug(TAG, "name switch status:" + nameSwitchPref.isChecked());
            // Writes only when the switch differs from the stored status, and then notifies
            // observers of privacyNameStatusUri without delay.
            if (nameSwitchPref.isChecked() != XSpaceSPUtils.isPrivacyNameStatus()) {
                XSpaceSPUtils.setPrivacyNameStatus(nameSwitchPref.isChecked());
                XSpaceApp.getAppContext().getContentResolver().notifyChange(
                        XSpaceUtils.privacyNameStatusUri,
                        null, ContentResolver.NOTIFY_NO_DELAY);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (FaceUtil.supportsFaceUnlock(getActivity())) {
                if (appDataRestrictPref != null) {
                    appDataRestrictPref.setChecked(XSpaceSPUtils.isFaceDetectEnable(getActivity()));
                }
            }
            // On every resume after the first, the box is re-read from storage. This picks up the
            // result of the isolation page opened on uncheck.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (!firstResume) {
                    spatialIsolationPref.setChecked(XSpaceSPUtils.isSpatialIsoStatus(getActivity()));
                }
            }
            firstResume = false;

            if (comeFrom == 1) {
                // Reset before showing, so the chooser opens only on the first resume after
                // launch.
                comeFrom = 0;
                showPageChooser();
            }
        }
    }
}
