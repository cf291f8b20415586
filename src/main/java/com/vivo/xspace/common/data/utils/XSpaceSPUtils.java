/*
 * Static accessors that save and read this feature's flags, timestamps, paths and per-app
 * settings. Most of them use keys in the private SharedPreferences file "xspace_config_prefs".
 * Some keys go through the XSpaceUtils record methods instead, and the move-in location lives in
 * Settings.Secure, so each key must be read and written through the same backend. Four getters
 * work out a first-time default on their first call and store a companion marker so that work runs
 * only once. The entrance setters also enable or disable activities through PackageManager and
 * send content-change notifications or a package-scoped broadcast so that other components reread
 * the state.
 */
package com.vivo.xspace.common.data.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.FromSettingActivity;
import com.vivo.xspace.common.TipsVerifyActivity;
import com.vivo.xspace.common.setting.NewFromSettingActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.compat.util.CloneAppHelper;
import app.compat.util.EnvironmentUtils;
import app.compat.util.PackageManagerCompat;
import app.compat.util.SecureSettings;
import app.compat.util.XSpaceLog;
import vivo.util.VLog;

/**
 * Every member is static and the class keeps no fields that change at run time besides the two
 * public defaults; all saved state lives in the preferences file, the XSpaceUtils records or
 * secure settings, so separate callers see each other's writes only through those stores.
 */
public class XSpaceSPUtils {
    /**
     * The string value, not the constant name, identifies saved data, so changing the text of any
     * key here leaves values already stored under the old text unread.
     */
    public static final String KEY_FIRST_ENTER_XSPACE = "key_first_enter_xspace";
    public static final String KEY_FIRST_ENTER_XSPACE_OS41 = "key_first_enter_xspace_os41";
    public static final String KEY_FIRST_ENTER_XSPACE_OTHER = "key_first_enter_xspace_other";
    public static final String KEY_ALREADY_REQUEST_PERMISSION = "key_already_request_permission";
    /**
     * Action of the broadcast that setFaceDetectEnable sends; it names an intent, not a stored
     * value.
     */
    public static final String ACTION_FACE_DETECTED = "com.vivo.xspace.action.FACE_DETECT_ACTION";
    private static final String KEY_FIRST_ENTER_WITH_TIME_MANAGER_CHECKED = "key_first_enter_with_time_manager_checked";
    public static final String KEY_FACE_DETECT_FAIL = "key_face_detect_fail";
    public static final String KEY_LAST_COLLECT_XSPACE_USAGE = "key_last_collect_xspace_usage";
    private static final String KEY_DOCK_SLIDE_RECORD = "key_dock_slide_record";
    private static final String KEY_IMG_PERMISSION_FFPM_UPLOAD = "key_xspace_img_permission_ffpm_upload";
    private static final String KEY_HAS_SLIDE_DOCKER = "key_has_slide_docker";
    private static final String KEY_FACE_DETECT = "xspace_app_launch_user_verify";
    /**
     * The same name serves as a preferences key for an older copy and as the Settings.Secure name
     * for the current one; getMoveInLocation copies the first into the second and then deletes it.
     */
    private static final String MOVE_IN_LOCATION = "xspace_move_in_location";
    /**
     * Prefix that is completed with a uid, so uid 10123 reads and writes
     * "key_last_sort_order_10123"; the trailing underscore keeps the uid digits apart from the
     * prefix text.
     */
    public static final String KEY_SORT_ORDER = "key_last_sort_order_";
    private static final String DOCK_SLIDE_TYPE_SUPPORT = "key_dock_slide_type_support";
    private static final String KEY_DOCK_SLIDE_ENTRANCE_SHOW = "xspace_dock_slide_entrance_show";
    /**
     * Marker that isDockSlideEntranceShow writes as true on its first run, so the computed default
     * is stored once and later calls only read the stored value.
     */
    private static final String KEY_DOCK_SLIDE_ENTRANCE_SHOW_SET = "xspace_dock_slide_entrance_show_set";
    private static final String KEY_APP_BACK_ENTRANCE_SHOW = "xspace_app_back_entrance_show";
    private static final String KEY_FILE_MOVE_ENTRANCE_SHOW = "xspace_file_move_entrance_show";
    private static final String KEY_OTHER_ENTRANCE_SHOW = "xspace_other_entrance_show";
    private static final String KEY_PRIVACY_NAME_STATUS = "xspace_privacy_name_status";
    /**
     * Marker that isPrivacyNameStatus uses the same way, so its first-run default is chosen once.
     */
    private static final String KEY_PRIVACY_NAME_STATUS_SET = "xspace_privacy_name_status_set";
    private static final String KEY_SETTINGS_RAW_ENTRACE_SHOW = "xspace_settings_raw_entrance_show";
    /**
     * Marker for isSettingsRawEntranceShow's one-time default.
     */
    private static final String KEY_SETTINGS_RAW_ENTRACE_SHOW_SET = "xspace_settings_raw_entrance_show_set";
    private static final String KEY_ICON_NAME_CLICKED = "xspace_icon_name_clicked";
    private static final String WALL_PAPER_CLICKED = "xspace_wall_paper_clicked";
    private static final String ENTER_SETTINGS_CLICKED = "xspace_enter_settings_clicked";
    private static final String ENTER_SETTINGS_DLG_CLICKED = "xspace_enter_settings_dlg_clicked";
    private static final String ENTER_SETTINGS_CLICKED_UPGRADE = "xspace_enter_settings_clicked_upgrade";
    private static final String MORE_SETTINGS_CLICKED = "xspace_more_settings_clicked";
    private static final String LAST_RUN_DATE = "key_last_RunDate";
    private static final String XSPACE_CHMOD = "key_xspace_chmod_setted";
    private static final String XSPACE_DATA_TRANSFER = "key_xspace_data_transfer";
    private static final String KEY_WALLPAPER_PATH = "wallpaper_path";
    private static final String KEY_WALLPAPER_LOAD_VERSION = "wallpaper_load_version_name";
    private static final String KEY_WALLPAPER_VERSION_RELOAD = "xspace_wallpaper_reload_version";
    private static final String KEY_FACEDETECT_SUCCESS_THRESHOLD = "facedetect_success_threshold";
    private static final String KEY_WALLPAPER_WHITE_STYLE = "key_wallpaper_white_style";
    public static final String EXIT_XSPACE_AFTER_LOCKSCREEN = "exit_xspace_after_lock_screen";
    /**
     * Set by isExitAfterLockScreen the first time it runs; from then on, the stored choice is
     * returned unchanged.
     */
    public static final String EXIT_XSPACE_AFTER_LOCKSCREEN_SET = "exit_xspace_after_lock_screen_set";
    private static final String KEY_HIDE_APP_UID = "key_hide_app_uid";
    private static final String KEY_XSPACE_FILE_MANAGER_SUPPORT = "key_xspace_file_manage_support";
    private static final String KEY_SET_APP_HIDE_RECORD = "key_set_app_hide_record";
    /**
     * Prefix that is completed with a package name, giving one boolean per package.
     */
    private static final String KEY_PROFILE_APP = "key_profile_app_";
    private static final String KEY_PRI_PIP_LIST = "key_pri_pip_list";
    private static final String KEY_MOVE_IN_ENTRY_GUIDE = "xspace_move_in_entry_guide";
    private static final String XSPACE_BACKUP_FACE_ID = "key_backup_face_id";
    private static final String KEY_LAST_HANDLE_XSPACE_RESTRICT = "key_last_handle_xspace_restrict";
    private static final String KEY_UPGRADE_GUIDE_PAUSE_GAP = "key_upgrade_guide_pause_gap";
    private static final String KEY_LAUNCHER_DOCK_PAUSE_GAP = "key_launcher_dock_pause_gap";
    private static final String KEY_PRO_USER_INIT_DATE = "key_pro_user_init_date";
    private static final String KEY_PRO_USER_SETTED = "key_pro_user_setted";
    private static final String KEY_PRO_USER_STARTED_DATE = "key_pro_user_started_date";
    private static final String KEY_PRO_USER_STARTED = "key_pro_user_started";
    private static final String KEY_LAST_PRELOAD_WECHAT_GAP = "key_last_preload_wechat_gap";
    private static final String KEY_XSPACE_ENABLE_STATUS = "key_xspace_enable_status";
    private static final String KEY_PRO_RESET_DONE = "key_pro_reset_done";

    public static final String XWALLPAPER_LOAD_VERSION_NAME = "inner_wallpaper_load_version_name";
    /**
     * Prefix that is completed either with a package name (plus "_clone" for clone uids) or with
     * the uid itself; setLastViewMode decides which.
     */
    private static final String KEY_LAST_VIEW_MODE = "key_last_view_mode_";

    private static final String XSPACE_SPATIAL_ISO_STATUS = "xspace_spatial_iso_status";
    private static final String SPATIAL_ISO_CANCLE_STATUS = "xspace_spatial_iso_cancle_status";
    private static final String SPATIAL_ISO_NEVER_REMIND_STATUS = "xspace_spatial_iso_never_remind_status";
    /**
     * Holds the string "yes" once setSpatialIsoStatus has run at least once; until then
     * getSpatialStatusChanged returns the text "NULL".
     */
    private static final String SPATIAL_STATUS_CHANGED = "xspace_spatial_status_changed";
    /**
     * Kept through XSpaceUtils string records rather than the preferences file; setWallpaperPath
     * writes null here each time a new wallpaper path is saved.
     */
    private static final String KEY_CUST_WALLPAPER_PATH = "cust_wallpaper_path";
    public static String defaultText = "";
    public static int defaultValue = -10000;

    /**
     * Returns true when nothing is stored, so a fresh install reports a first exit until
     * setXspaceFirstExit stores false.
     */
    public static boolean isXspaceFirstExit(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean("xspace_first_exit", true);
    }

    public static void setXspaceFirstExit(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean("xspace_first_exit", value).apply();
    }

    /**
     * Returns false until setFileManageSupport stores true.
     */
    public static boolean isFileManageSupport(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_XSPACE_FILE_MANAGER_SUPPORT, false);
    }

    public static void setFileManageSupport(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_XSPACE_FILE_MANAGER_SUPPORT, value).apply();
    }

    /**
     * Returns true on a fresh install; resetFirstEnterXspace only ever stores false, so this
     * method cannot turn the flag back to true.
     */
    public static boolean isFirstEnterXspace(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_FIRST_ENTER_XSPACE, true);
    }

    public static void resetFirstEnterXspace(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_FIRST_ENTER_XSPACE, false).apply();
    }

    /**
     * Same pattern as isFirstEnterXspace: true until the matching reset method writes false.
     */
    public static boolean isFirstEnterWithTimeManagerChecked(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_FIRST_ENTER_WITH_TIME_MANAGER_CHECKED, true);
    }

    public static void resetFirstEnterWithTimeManagerChecked(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_FIRST_ENTER_WITH_TIME_MANAGER_CHECKED, false).apply();
    }

    /**
     * True until resetFirstEnterXspaceOther writes false.
     */
    public static boolean isFirstEnterXspaceOther(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_FIRST_ENTER_XSPACE_OTHER, true);
    }

    public static void resetFirstEnterXspaceOther(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_FIRST_ENTER_XSPACE_OTHER, false).apply();
    }

    /**
     * Unlike the other first-enter flags, this one lives in the XSpaceUtils records, so a missing
     * key reads as whatever getBooleanKeyData returns by default, not the true used by the
     * preferences flags.
     */
    public static boolean isFirstEnterXspaceOs41(Context context) {
        return XSpaceUtils.getBooleanKeyData(KEY_FIRST_ENTER_XSPACE_OS41);
    }

    /**
     * Takes no Context because the record store is reached without one; the value is written
     * exactly as passed.
     */
    public static void setFirstEnterXspaceOs41(boolean value) {
        XSpaceUtils.addRecord(KEY_FIRST_ENTER_XSPACE_OS41, value);
    }

    public static boolean isSettingsPrivacyClicked(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean("xspace_settings_privacy_clicked", false);
    }

    public static void setSettingsPrivacyClicked(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean("xspace_settings_privacy_clicked", state).apply();
    }

    /**
     * Reads the same record that setOtherEntranceShow writes.
     */
    public static boolean isOtherEntranceShow(Context context) {
        return XSpaceUtils.getBooleanKeyData(KEY_OTHER_ENTRANCE_SHOW);
    }

    /**
     * Generic boolean reader that returns true for a missing key, so any flag read here counts as
     * on until something stores false; isDockSlideEntranceShow reads the slide-type support flag
     * this way.
     */
    public static boolean getBooleanByKey(Context context, String key) {
        // Activity.MODE_PRIVATE is the constant inherited from Context, so this opens the same
        // file as the methods that pass Context.MODE_PRIVATE.
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        boolean result = sp.getBoolean(key, true);
        return result;
    }

    /**
     * Generic int reader; a missing key reads as -1.
     */
    public static int getIntByKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        int result = sp.getInt(key, -1);
        return result;
    }

    public static void setIntByKey(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Reads the key that setLauncherIconVerifyTime writes through setIntByKey, but with a default
     * of 0 rather than the -1 that getIntByKey would give for the same missing key.
     */
    public static int getLauncherIconVerifyTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        return sp.getInt("launcher_icon_verify_time", 0);
    }

    public static void setLauncherIconVerifyTime(Context context, int value) {
        setIntByKey(context, "launcher_icon_verify_time", value);
    }

    /**
     * Reads the move-in location; a value still kept in the preferences is moved to secure settings first.
     */
    public static int getMoveInLocation(Context context, int defValue) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        // The contains check comes first because the value returned with defValue cannot tell a
        // stored value apart from a missing one.
        if (sp.contains(MOVE_IN_LOCATION)) {
            int location = sp.getInt(MOVE_IN_LOCATION, defValue);
            // The value is copied into secure settings before the preferences entry is removed, so
            // if the copy throws, the old entry stays and will be migrated again on the next call.
            setMoveInLocation(context, location);
            removeMoveInLocation(context);
            // Returns the migrated value directly; for example, a stored 2 is written to secure
            // settings, removed from preferences and returned as 2.
            return location;
        }
        // Once migrated, every call ends here; defValue comes back when the secure setting has
        // never been written.
        return Settings.Secure.getInt(context.getContentResolver(), MOVE_IN_LOCATION, defValue);
    }

    public static void setMoveInLocation(Context context, int location) {
        // Settings.Secure.putInt needs the WRITE_SECURE_SETTINGS permission, which secure-settings
        // writes always require.
        Settings.Secure.putInt(context.getContentResolver(), MOVE_IN_LOCATION, location);
    }

    public static void removeMoveInLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().remove(MOVE_IN_LOCATION).apply();
    }

    /**
     * Stores the visibility first. Only when hasDock is true does it change the TipsVerifyActivity
     * component and notify observers of needHideEntranceUri; when hasDock is false, only the
     * record changes.
     */
    public static void setOtherEntranceShow(boolean hasDock, boolean show) {
        XSpaceUtils.addRecord(KEY_OTHER_ENTRANCE_SHOW, show);
        if (hasDock) {
            if (!show) {
                // Hiding notifies observers of the dock-hide URI before the activity is disabled;
                // showing sends no such notice.
                Uri uri = Uri.parse("content://com.vivo.xspace.dataprovider/key_dock_hide_xspace");
                XSpaceApp.getAppContext().getContentResolver().notifyChange(uri, null);
                PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
                ComponentName cn = new ComponentName(XSpaceApp.getAppContext(), TipsVerifyActivity.class);
                // DONT_KILL_APP keeps this app's process running while the component state
                // changes.
                pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } else {
                PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
                ComponentName cn = new ComponentName(XSpaceApp.getAppContext(), TipsVerifyActivity.class);
                pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
            // Sent in both branches so that watchers of the entrance state reread it; the third
            // argument is a flags value passed through unchanged.
            XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.needHideEntranceUri,
                    null, 32768);
        }
    }

    /**
     * On the first call the marker is unset, so the method computes a default, sets the marker and
     * stores the value; every later call just reads the record.
     */
    public static boolean isDockSlideEntranceShow(Context context) {
        if (!XSpaceUtils.getBooleanKeyData(KEY_DOCK_SLIDE_ENTRANCE_SHOW_SET)) {
            // getBooleanByKey returns true for a missing key, so an unwritten support flag counts
            // as supported.
            boolean isSlideTypeSupport = getBooleanByKey(context, DOCK_SLIDE_TYPE_SUPPORT);
            boolean hasSecretPassword = SecureSettings.hasSecretPassword(context);
            // The marker is written before the value, so the default is never recomputed, even if
            // a later setter changes the value.
            XSpaceUtils.addRecord(KEY_DOCK_SLIDE_ENTRANCE_SHOW_SET, true);
            // The conditional operator binds more loosely than ||, so this reads as
            // (hasSecretPassword || !featureDisabled) ? isSlideTypeSupport : false. For example,
            // no secret password with the feature disabled gives false, while a secret password
            // with the support flag still at its default gives true.
            XSpaceUtils.addRecord(KEY_DOCK_SLIDE_ENTRANCE_SHOW, hasSecretPassword ||
                    !EnvironmentUtils.isFeatureDisabled() ? isSlideTypeSupport : false);
        }
        return XSpaceUtils.getBooleanKeyData(KEY_DOCK_SLIDE_ENTRANCE_SHOW);
    }

    /**
     * Overwrites the value but leaves the marker alone, so a call made before the first
     * isDockSlideEntranceShow is replaced when that first read computes its default.
     */
    public static void setDockSlideEntranceShow(Context context, boolean show) {
        XSpaceUtils.addRecord(KEY_DOCK_SLIDE_ENTRANCE_SHOW, show);
    }

    public static boolean isAppBackEntranceShow() {
        return XSpaceUtils.getBooleanKeyData(KEY_APP_BACK_ENTRANCE_SHOW);
    }

    /**
     * Stores the flag, then notifies needHideEntranceUri so that observers reread it; unlike
     * setOtherEntranceShow, it changes no component state.
     */
    public static void setAppBackEntranceShow(boolean show) {
        XSpaceUtils.addRecord(KEY_APP_BACK_ENTRANCE_SHOW, show);
        XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.needHideEntranceUri,
                null, 32768);
    }

    public static boolean isFileMoveEntranceShow() {
        return XSpaceUtils.getBooleanKeyData(KEY_FILE_MOVE_ENTRANCE_SHOW);
    }

    /**
     * Same sequence as setAppBackEntranceShow: store the record, then notify the shared entrance
     * URI.
     */
    public static void setFileMoveEntranceShow(boolean show) {
        XSpaceUtils.addRecord(KEY_FILE_MOVE_ENTRANCE_SHOW, show);
        XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.needHideEntranceUri,
                null, 32768);
    }

    /**
     * The first call picks the default: true where EnvironmentUtils.isFtRom141Plus holds,
     * otherwise true only when no secret password is set. The marker keeps that choice from being
     * made again.
     */
    public static boolean isPrivacyNameStatus() {
        if (!XSpaceUtils.getBooleanKeyData(KEY_PRIVACY_NAME_STATUS_SET)) {
            XSpaceUtils.addRecord(KEY_PRIVACY_NAME_STATUS_SET, true);
            if (EnvironmentUtils.isFtRom141Plus) {
                XSpaceUtils.addRecord(KEY_PRIVACY_NAME_STATUS, true);
            } else {
                boolean hasSecretPassword = SecureSettings.hasSecretPassword(XSpaceApp.getAppContext());
                XSpaceUtils.addRecord(KEY_PRIVACY_NAME_STATUS, !hasSecretPassword);
            }
        }
        return XSpaceUtils.getBooleanKeyData(KEY_PRIVACY_NAME_STATUS);
    }

    /**
     * As with setDockSlideEntranceShow, a value written before the first isPrivacyNameStatus call
     * is replaced by the computed default.
     */
    public static void setPrivacyNameStatus(boolean status) {
        XSpaceUtils.addRecord(KEY_PRIVACY_NAME_STATUS, status);
    }

    /**
     * The first call stores hasSecretPassword || !featureDisabled as the default. For example, the
     * feature disabled with no secret password gives false; any other combination gives true.
     */
    public static boolean isSettingsRawEntranceShow(Context context) {
        if (!XSpaceUtils.getBooleanKeyData(KEY_SETTINGS_RAW_ENTRACE_SHOW_SET)) {
            boolean hasSecretPassword = SecureSettings.hasSecretPassword(context);
            XSpaceUtils.addRecord(KEY_SETTINGS_RAW_ENTRACE_SHOW_SET, true);
            XSpaceUtils.addRecord(KEY_SETTINGS_RAW_ENTRACE_SHOW, hasSecretPassword ||
                    !EnvironmentUtils.isFeatureDisabled());
        }
        return XSpaceUtils.getBooleanKeyData(KEY_SETTINGS_RAW_ENTRACE_SHOW);
    }

    /**
     * Stores the flag, then brings the settings entry points in line with it; which activity gets
     * changed depends on EnvironmentUtils.isLauncherStarted().
     */
    public static void setSettingsRawEntranceShow(Context context, boolean show) {
        XSpaceUtils.addRecord(KEY_SETTINGS_RAW_ENTRACE_SHOW, show);
        // When the launcher has started, the settings search index is told to add or drop the
        // entry as well.
        if (EnvironmentUtils.isLauncherStarted()) {
            XSpaceSPUtils.notifySearchIndexUpdate(context, show);
        }
        // FromSettingActivity is enabled only when showing while the launcher has not started; in
        // every other case it is disabled, so it stays off with the launcher started even when
        // show is true.
        if (show && !EnvironmentUtils.isLauncherStarted()) {
            PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
            ComponentName cn = new ComponentName(XSpaceApp.getAppContext(), FromSettingActivity.class);
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
            ComponentName cn = new ComponentName(XSpaceApp.getAppContext(), FromSettingActivity.class);
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        // With the launcher started, NewFromSettingActivity simply follows show; without it,
        // NewFromSettingActivity is left as it was. For example, show=true with the launcher
        // started enables NewFromSettingActivity and disables FromSettingActivity.
        if (EnvironmentUtils.isLauncherStarted()) {
            if (!show) {
                PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
                ComponentName cn = new ComponentName(XSpaceApp.getAppContext(), NewFromSettingActivity.class);
                pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } else {
                PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
                ComponentName cn = new ComponentName(XSpaceApp.getAppContext(), NewFromSettingActivity.class);
                pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
    }

    /**
     * Builds a JSON request that asks the settings search provider to move one entry key between
     * its indexed and non-indexed lists, then passes that request as the selection string of a
     * ContentResolver.update call with empty ContentValues.
     */
    private static void notifySearchIndexUpdate(Context context, boolean isShowEntrance) {
        String[] key = null;
        String[] index = null;
        try {
            // Showing puts the entry key in index_keys and an empty string in nonindex_keys;
            // hiding leaves index_keys empty and puts the key in nonindex_keys.
            if (isShowEntrance) {
                key = new String[] {
                        "com_vivo_xspace_dynamic_inject_xspace",
                };
                index = new String[] {
                        "",
                };
            } else {
                key = new String[] {};
                index = new String[] {
                        "com_vivo_xspace_dynamic_inject_xspace",
                };
            }
            // The resulting shape is an object with update_apps_search_index_keys holding
            // index_keys, nonindex_keys and package set to com.android.settings.
            JSONObject jsonObject = new JSONObject();
            JSONObject keyObject = new JSONObject();
            JSONArray indexKeyList = new JSONArray();
            Arrays.stream(key).forEach(item -> addIndexKey(indexKeyList, item));
            JSONArray nonIndexKeyList =  new JSONArray();
            Arrays.stream(index).forEach(item -> addNonIndexKey(nonIndexKeyList, item));
            keyObject.put("index_keys", indexKeyList);
            keyObject.put("nonindex_keys", nonIndexKeyList);
            keyObject.put("package", "com.android.settings");
            jsonObject.put("update_apps_search_index_keys", keyObject);
            // The provider takes the request from the selection argument; the returned row count
            // is only logged.
            int result = context.getContentResolver().update(
                    Uri.parse("content://com.android.settings.intelligence.SearchIndexDataProvider/"),
                    new ContentValues(), jsonObject.toString(), null);
            VLog.d("XSpaceSPUtils","notify search update above 14 result= " + result);
        } catch (Throwable t) {
            VLog.e("XSpaceSPUtils","notify search update above 14 failed " + t);
        }
    }

    /**
     * Helper for the stream in notifySearchIndexUpdate; JSONArray.put appends, so the array keeps
     * the order of the source array.
     */
    private static void addIndexKey(JSONArray indexKeyList, final String item) {
        indexKeyList.put(item);
    }

    private static void addNonIndexKey(JSONArray nonIndexKeyList, final String item) {
        nonIndexKeyList.put(item);
    }

    /**
     * False until markIconNameClicked runs; the mark method only ever stores true.
     */
    public static boolean isIconNameClicked(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_ICON_NAME_CLICKED, false);
    }

    public static void markIconNameClicked(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_ICON_NAME_CLICKED, true).apply();
    }

    /**
     * False until markWallpaperClicked stores true.
     */
    public static boolean isWallpaperClicked(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(WALL_PAPER_CLICKED, false);
    }

    public static void markWallpaperClicked(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(WALL_PAPER_CLICKED, true).apply();
    }

    /**
     * False until setEnterSettingsClicked stores true; the setter accepts either value, so the
     * flag can be cleared again.
     */
    public static boolean isEnterSettingsClicked(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(ENTER_SETTINGS_CLICKED, false);
    }

    public static void setEnterSettingsClicked(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(ENTER_SETTINGS_CLICKED, state).apply();
    }

    /**
     * Same shape as isEnterSettingsClicked, under a separate key for the dialog.
     */
    public static boolean isEnterSettingsDlgClicked(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(ENTER_SETTINGS_DLG_CLICKED, false);
    }

    public static void setEnterSettingsDlgClicked(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(ENTER_SETTINGS_DLG_CLICKED, state).apply();
    }

    public static boolean isEnterSettingsClickedUpgrade(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(ENTER_SETTINGS_CLICKED_UPGRADE, false);
    }

    public static void setEnterSettingsClickedUpgrade(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(ENTER_SETTINGS_CLICKED_UPGRADE, state).apply();
    }

    /**
     * False until markMoreSettingsClicked stores true.
     */
    public static boolean isMoreSettingsClicked(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(MORE_SETTINGS_CLICKED, false);
    }

    public static void markMoreSettingsClicked(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putBoolean(MORE_SETTINGS_CLICKED, true).apply();
    }

    /**
     * Returns -1 when no date is stored; the unit is whatever the callers of setLastRunDate pass.
     */
    public static long getLastRunDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        long result = sp.getLong(LAST_RUN_DATE, -1L);
        return result;
    }

    public static void setLastRunDate(Context context, long value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putLong(LAST_RUN_DATE, value).apply();
    }

    public static boolean isChmodSetted(Context context) {
        // A null context reads as false instead of throwing.
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        return sp.getBoolean(XSPACE_CHMOD, false);
    }

    public static void setChmodSetted(Context context, boolean value) {
        // A null context makes this a no-op, so nothing is stored.
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(XSPACE_CHMOD, value).apply();
    }

    public static void setDataTransfer(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(XSPACE_DATA_TRANSFER, state).apply();
    }

    public static boolean isDataTransfer(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(XSPACE_DATA_TRANSFER, false);
    }

    /**
     * Returns null, not an empty string, when no path has been stored.
     */
    public static String getWallpaperPath(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        String path = sp.getString(KEY_WALLPAPER_PATH, null);
        return path;
    }

    @SuppressLint("WrongConstant")
    public static void setWallpaperPath(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putString(KEY_WALLPAPER_PATH, value).apply();
        // Saving a new wallpaper path also clears the custom path record, so getCustWallpaperPath
        // then returns whatever XSpaceUtils gives back once null is stored.
        setCustWallpaperPath(null);
    }

    public static String getCustWallpaperPath() {
        String updatePath = XSpaceUtils.getStringKeyData(KEY_CUST_WALLPAPER_PATH);
        return updatePath;
    }

    public static void setCustWallpaperPath(String value) {
        XSpaceUtils.addStringRecord(KEY_CUST_WALLPAPER_PATH, value);
    }

    public static void setWallpaperLoadVersionName(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putString(KEY_WALLPAPER_LOAD_VERSION, value).apply();
    }

    /**
     * A missing value reads as an empty string, unlike getWallpaperPath, which returns null.
     */
    public static String getWallpaperLoadVersionName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        return sp.getString(KEY_WALLPAPER_LOAD_VERSION, "");
    }

    /**
     * Uses the public XWALLPAPER_LOAD_VERSION_NAME key, which is separate from the key behind
     * setWallpaperLoadVersionName, so the two versions are tracked independently.
     */
    public static void setInnerWallpaperLoadVersionName(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putString(XWALLPAPER_LOAD_VERSION_NAME, value).apply();
    }

    public static String getInnerWallpaperLoadVersionName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        return sp.getString(XWALLPAPER_LOAD_VERSION_NAME, "");
    }

    public static void setWallpaperReloadVersion(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putString(KEY_WALLPAPER_VERSION_RELOAD, value).apply();
    }

    /**
     * Returns an empty string when no reload version has been stored.
     */
    public static String getWallpaperReloadVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        String result = sp.getString(KEY_WALLPAPER_VERSION_RELOAD, "");
        return result;
    }

    /**
     * Returns what saveLastFaceDetectSuccessDate stored, or 0 when nothing was stored.
     * isNeedFaceDetect subtracts it from SystemClock.elapsedRealtime(), so it is only meaningful
     * when stored on that clock.
     */
    public static long getFaceDetectSuccessThreshold(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        long finalTime = sp.getLong(KEY_FACEDETECT_SUCCESS_THRESHOLD, 0L);
        return finalTime;
    }

    public static void saveLastFaceDetectSuccessDate(Context context, long time) {
        XSpaceLog.logDebug("XSpaceSPUtils", "saveLastFaceDetectSuccessDate >> time:" + time);
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putLong(KEY_FACEDETECT_SUCCESS_THRESHOLD, time).apply();
    }

    /**
     * Returns false when nothing is stored; the local variable's name has no bearing on the
     * boolean it holds.
     */
    public static boolean isWallpaperWhiteStyle(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        boolean finalTime = sp.getBoolean(KEY_WALLPAPER_WHITE_STYLE, false);
        return finalTime;
    }

    public static void setWallpaperWhiteStyle(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_WALLPAPER_WHITE_STYLE, value).apply();
    }

    /**
     * The first call marks the choice as made; without a secret password it stores true and
     * returns true. With a secret password it falls through to the stored value, false by default,
     * so the first result depends on whether a password exists at that moment.
     */
    public static boolean isExitAfterLockScreen(Context ctx) {
        if (!isExitAfterLockScreenSet(ctx)) {
            setExitXspaceAfterLockScreenSet(ctx, true);
            if (!SecureSettings.hasSecretPassword(ctx)) {
                setExitXspaceAfterLockScreen(ctx, true);
                return true;
            }
        }

        // Reached on every later call, and on the first call when a secret password exists.
        SharedPreferences sp = ctx.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        boolean finalTime = sp.getBoolean(EXIT_XSPACE_AFTER_LOCKSCREEN, false);
        return finalTime;
    }

    public static void setExitXspaceAfterLockScreen(Context ctx, boolean value) {
        SharedPreferences sp = ctx.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putBoolean(EXIT_XSPACE_AFTER_LOCKSCREEN, value).apply();
    }

    public static boolean isExitAfterLockScreenSet(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        boolean isSet = sp.getBoolean(EXIT_XSPACE_AFTER_LOCKSCREEN_SET, false);
        return isSet;
    }

    public static void setExitXspaceAfterLockScreenSet(Context ctx, boolean value) {
        SharedPreferences sp = ctx.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putBoolean(EXIT_XSPACE_AFTER_LOCKSCREEN_SET, value).apply();
    }

    /**
     * Stored as a single string that is empty when nothing has been saved; any parsing is left to
     * callers.
     */
    public static String getHideAppUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        String finalTime = sp.getString(KEY_HIDE_APP_UID, "");
        return finalTime;
    }

    public static void setHideAppUid(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putString(KEY_HIDE_APP_UID, value).apply();
    }

    /**
     * Returns true until resetSetAppHideRecord stores false.
     */
    public static boolean isSetAppHideRecord(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        boolean isFirstAction = sp.getBoolean(KEY_SET_APP_HIDE_RECORD, true);
        return isFirstAction;
    }

    public static void resetSetAppHideRecord(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_SET_APP_HIDE_RECORD, false).apply();
    }

    /**
     * The key is the prefix plus pkgName, for example the prefix followed by com.example.app; a
     * null pkgName becomes the text "null" through string concatenation.
     */
    public static boolean isProfileApp(Context context, String pkgName) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        boolean isProfile = sp.getBoolean(KEY_PROFILE_APP + pkgName, false);
        return isProfile;
    }

    public static void setProfileApp(Context context, String pkgName, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_PROFILE_APP + pkgName, state).apply();
    }

    /**
     * Returns an empty string when no list is stored; the list's format is set by whoever writes
     * it.
     */
    public static String getPriPipList(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        String appList = sp.getString(KEY_PRI_PIP_LIST, "");
        return appList;
    }

    public static void setPriPipList(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putString(KEY_PRI_PIP_LIST, value).apply();
    }

    /**
     * Returns false when nothing is stored.
     */
    public static boolean isHasSlideDocker(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        boolean hasSlideDocler = sp.getBoolean(KEY_HAS_SLIDE_DOCKER, false);
        return hasSlideDocler;
    }

    public static void setHasSlideDocker(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_HAS_SLIDE_DOCKER, value).apply();
    }

    /**
     * Returns false until setMoveInEntryGuide stores true.
     */
    public static boolean isMoveInEntryGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        return sp.getBoolean(KEY_MOVE_IN_ENTRY_GUIDE, false);
    }

    public static void setMoveInEntryGuide(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_MOVE_IN_ENTRY_GUIDE, state).apply();
    }

    /**
     * Returns -999 when no id has been stored.
     */
    public static int getBackupFaceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getInt(XSPACE_BACKUP_FACE_ID, -999);
    }

    public static void setBackupFaceId(Context context, int faceId) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putInt(XSPACE_BACKUP_FACE_ID, faceId).apply();
    }

    public static void setLastPreloadWechatGap(Context context, long gap) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_LAST_PRELOAD_WECHAT_GAP, gap).apply();
    }

    /**
     * Returns 0 when no gap has been stored.
     */
    public static long getLastPreloadWechatGap(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getLong(KEY_LAST_PRELOAD_WECHAT_GAP, 0L);
    }

    /**
     * Returns 0 when usage has never been collected.
     */
    public static long getLastCollectXspaceUsage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getLong(KEY_LAST_COLLECT_XSPACE_USAGE, 0L);
    }

    public static void setLastCollectXspaceUsage(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_LAST_COLLECT_XSPACE_USAGE, time).apply();
    }

    /**
     * Returns 0 when nothing is stored.
     */
    public static long getLastHandleXspaceRestrict(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getLong(KEY_LAST_HANDLE_XSPACE_RESTRICT, 0L);
    }

    public static void setLastHandleXspaceRestrict(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_LAST_HANDLE_XSPACE_RESTRICT, time).apply();
    }

    /**
     * Returns -1 when nothing is stored, so callers can tell "never set" apart from a stored 0.
     */
    public static long getUpgradeGuidePauseGap(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getLong(KEY_UPGRADE_GUIDE_PAUSE_GAP, -1);
    }

    public static void setUpgradeGuidePauseGap(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_UPGRADE_GUIDE_PAUSE_GAP, time).apply();
    }

    /**
     * Same -1 default as getUpgradeGuidePauseGap.
     */
    public static long getLauncherDockPauseGap(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getLong(KEY_LAUNCHER_DOCK_PAUSE_GAP, -1);
    }

    public static void setLauncherDockPauseGap(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_LAUNCHER_DOCK_PAUSE_GAP, time).apply();
    }

    /**
     * Returns 0 when no date is stored.
     */
    public static long getProUserInitDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        return sp.getLong(KEY_PRO_USER_INIT_DATE, 0L);
    }

    public static void setProUserInitDate(Context context, long initDate) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_PRO_USER_INIT_DATE, initDate).apply();
    }

    /**
     * Whether the one-time reset of the profile user's apps has been recorded. False until then.
     */
    public static boolean isResetDone(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_PRO_RESET_DONE, false);
    }

    /**
     * True when the device has a clone (dual app) user; -10000 is the dual user id when it has none.
     */
    public static boolean isCloneActive(Context context) {
        return PackageManagerCompat.getDualUserId(context) != -10000;
    }

    /**
     * False until setProUserSetted stores true.
     */
    public static boolean isProUserSetted(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_PRO_USER_SETTED, false);
    }

    public static void setProUserSetted(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_PRO_USER_SETTED, state).apply();
    }

    /**
     * Returns 0 when no start date is stored.
     */
    public static long getProUserStartedDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        return sp.getLong(KEY_PRO_USER_STARTED_DATE, 0L);
    }

    public static void setProUserStartedDate(Context context, long startedDate) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_PRO_USER_STARTED_DATE, startedDate).apply();
    }

    /**
     * False until markProUserStarted runs; that method only ever writes true.
     */
    public static boolean isProUserStarted(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_PRO_USER_STARTED, false);
    }

    public static void markProUserStarted(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_PRO_USER_STARTED, true).apply();
    }

    /**
     * False until markAlreadyRequestPermission writes true.
     */
    public static boolean isAlreadyRequestPermission(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_ALREADY_REQUEST_PERMISSION, false);
    }

    public static void markAlreadyRequestPermission(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_ALREADY_REQUEST_PERMISSION, true).apply();
    }

    /**
     * Returns -1 when no status is stored.
     */
    public static int getXspaceEnableStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getInt(KEY_XSPACE_ENABLE_STATUS, -1);
    }

    public static void setXspaceEnableStatus(Context context, int state) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putInt(KEY_XSPACE_ENABLE_STATUS, state).apply();
    }

    /**
     * Logs the value on every read.
     */
    public static boolean isFaceDetectEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        boolean enable = sp.getBoolean(KEY_FACE_DETECT, false);
        XSpaceLog.logDebug("XSpaceSPUtils", "isFaceDetectEnable = " + enable);
        return enable;
    }

    @SuppressLint("WrongConstant")
    public static void setFaceDetectEnable(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_FACE_DETECT, state).apply();

        // After storing the flag, notifies observers of appLaunchUserVerifyUri; the third argument
        // is a flags value passed through unchanged.
        XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.appLaunchUserVerifyUri,
                null, 32768);

        // The broadcast goes out only while XSpaceApp holds a widget receiver; the stored flag and
        // the notification happen either way.
        if (XSpaceApp.getWidgetReceiver() != null) {
            XSpaceLog.logDebug("XSpaceSPUtils", "setFaceDetectEnable value = " + state);
            Intent intent = new Intent(ACTION_FACE_DETECTED);
            // setPackage limits delivery to receivers inside this package.
            intent.setPackage("com.vivo.xspace");
            XSpaceApp.getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * Returns 0 when no failure count is stored.
     */
    public static int getFaceDetectFail(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        return sp.getInt(KEY_FACE_DETECT_FAIL, 0);
    }

    public static void setFaceDetectFail(Context context, int time) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        sp.edit().putInt(KEY_FACE_DETECT_FAIL, time).apply();
    }

    /**
     * Combines the stored face-detect flag with the gap between the current elapsedRealtime and
     * the stored success value; with the flag off, both return paths give false.
     */
    public static boolean isNeedFaceDetect(Context context) {
        long lastFaceDetectSuccThreshold = getFaceDetectSuccessThreshold(context);
        long currentTime = SystemClock.elapsedRealtime();

        boolean enable = isFaceDetectEnable(context);
        XSpaceLog.logDebug("XSpaceSPUtils", "isNeedFaceDetect >> enable:" + enable + ", last time:" + lastFaceDetectSuccThreshold + ", current time:" + currentTime);
        // Worked cases with the flag on: a stored 5000 with now at 8000 gives 3000, which is
        // greater than 0, so true; a stored value equal to now gives 0, so false; a stored 9000
        // with now at 8000 gives -1000, and the negative branch returns true.
        long timeOutMillis = currentTime - lastFaceDetectSuccThreshold;
        // A negative gap occurs when the stored value is ahead of the clock, for instance after
        // elapsedRealtime restarts from zero at boot.
        if (timeOutMillis < 0) {
            return enable;
        }
        return enable && (timeOutMillis > 0);
    }

    public static boolean isImgPermissionFfpmUpload(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_IMG_PERMISSION_FFPM_UPLOAD, false);
    }

    public static void setImgPermissionFfpmUpload(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_IMG_PERMISSION_FFPM_UPLOAD, state).apply();
    }

    /**
     * Returns -1 when nothing is stored.
     */
    public static long getDockSlideRecord(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        return sp.getLong(KEY_DOCK_SLIDE_RECORD, -1);
    }

    public static void setDockSlideRecord(Context context, long value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs",
                Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_DOCK_SLIDE_RECORD, value).apply();
    }

    public static void setLastViewMode(int uid, boolean mode) {
        // The uid values 1 and 2 are stored under the uid number itself. Any other uid is stored
        // under its package name, with "_clone" appended for clone uids, so an app and its clone
        // keep separate modes.
        if (uid != 1 && uid != 2) {
            String pkg = CloneAppHelper.getPackageByUid(uid);
            // When no package is found for the uid, nothing is written.
            if (!TextUtils.isEmpty(pkg)) {
                if (CloneAppHelper.isCloneUid(uid)) {
                    pkg = pkg + "_clone";
                }

                // For example, a clone uid of com.example.app writes the prefix followed by
                // com.example.app_clone.
                XSpaceApp.getAppContext().getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE).edit().putBoolean(KEY_LAST_VIEW_MODE + pkg, mode).apply();
            }
        } else {
            XSpaceApp.getAppContext().getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE).edit().putBoolean(KEY_LAST_VIEW_MODE + uid, mode).apply();
        }
    }

    public static boolean isLastViewMode(int uid) {
        // Chooses the key the same way as setLastViewMode. When no package is found, it reads the
        // uid-numbered key instead, which setLastViewMode does not write for such uids, so the
        // default false comes back unless another writer stored it.
        if (uid != 1 && uid != 2) {
            String pkg = CloneAppHelper.getPackageByUid(uid);
            if (!TextUtils.isEmpty(pkg)) {
                if (CloneAppHelper.isCloneUid(uid)) {
                    pkg = pkg + "_clone";
                }

                // Logs the resolved package part of the key on each read.
                VLog.d("XSpaceSPUtils", pkg);
                return XSpaceApp.getAppContext().getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE).getBoolean(KEY_LAST_VIEW_MODE + pkg, false);
            }
        }

        return XSpaceApp.getAppContext().getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE).getBoolean(KEY_LAST_VIEW_MODE + uid, false);
    }

    public static int getLastSortOrder(int uid) {
        SharedPreferences sp = XSpaceApp.getAppContext().getSharedPreferences(
                "xspace_config_prefs", Activity.MODE_PRIVATE);
        // Returns 6 when no order has been stored for the uid.
        int sort = sp.getInt(KEY_SORT_ORDER + uid, 6);
        return sort;
    }

    public static void setLastSortOrder(int uid, int sort) {
        SharedPreferences sp = XSpaceApp.getAppContext().getSharedPreferences(
                "xspace_config_prefs", Activity.MODE_PRIVATE);
        sp.edit().putInt(KEY_SORT_ORDER + uid, sort).apply();
    }

    @SuppressLint("WrongConstant")
    public static void setSpatialIsoStatus(Context context, boolean status) {
        // Stores the status in the record store, then, the first time only, stores "yes" under the
        // changed key in preferences; that marker stays "yes" whatever status is passed later.
        XSpaceUtils.addRecord(XSPACE_SPATIAL_ISO_STATUS, status);
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        // TextUtils.equals treats the "NULL" default and any text other than "yes" alike, so the
        // write happens exactly while the marker is not yet "yes".
        if (!TextUtils.equals(sp.getString(SPATIAL_STATUS_CHANGED, "NULL"), "yes")) {
            context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE).edit()
                    .putString(SPATIAL_STATUS_CHANGED, "yes").apply();
        }
    }

    public static String getSpatialStatusChanged(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getString(SPATIAL_STATUS_CHANGED, "NULL");
    }

    /**
     * Reads from the record store, not from the preferences file.
     */
    public static boolean isSpatialIsoStatus(Context context) {
        return XSpaceUtils.getBooleanKeyData(XSPACE_SPATIAL_ISO_STATUS);
    }

    public static boolean isSpatialIsoCancelStatus() {
        return XSpaceUtils.getBooleanKeyData(SPATIAL_ISO_CANCLE_STATUS);
    }

    /**
     * Only ever writes true.
     */
    public static void markSpatialIsoCancelled() {
        XSpaceUtils.addRecord(SPATIAL_ISO_CANCLE_STATUS, true);
    }

    public static void setSpatialIsoNeverRemindStatus(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(SPATIAL_ISO_NEVER_REMIND_STATUS, status).apply();
    }

    /**
     * Returns false until setSpatialIsoNeverRemindStatus stores true.
     */
    public static boolean isSpatialIsoNeverRemindStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        return sp.getBoolean(SPATIAL_ISO_NEVER_REMIND_STATUS, false);
    }

    /**
     * Writer paired with getBooleanByKey. Because it accepts any key name, it can also change
     * values that the dedicated methods above read, such as the public first-enter keys.
     */
    public static void setBooleanByKey(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("xspace_config_prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).apply();
    }
}
