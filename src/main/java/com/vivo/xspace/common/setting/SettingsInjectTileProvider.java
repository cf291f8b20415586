/*
 * Content provider that serves no data and answers only through call. The query and insert methods
 * return null, while delete and update return -1. The isSupport method reports in a Bundle whether
 * a settings entry should be shown. With extras carrying key hint "one", the answer needs the
 * feature not to be disabled and the stored entrance flag to be set. Without extras the answer is
 * always false, and any other method name or key hint gets an empty Bundle.
 */
package com.vivo.xspace.common.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import app.compat.util.EnvironmentUtils;

import vivo.util.VLog;

public class SettingsInjectTileProvider extends ContentProvider {
    private static final String logTag = SettingsInjectTileProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        VLog.d(logTag, "call: " + method);

        final String METHOD_IS_SUPPORT = "isSupport";
        final String PREFERENCE_KEY_ONE = "one";
        Bundle result = new Bundle();

        if (METHOD_IS_SUPPORT.equals(method)) {
            if (extras != null) {
                // Only the preference with key hint "one" is answered
                if (PREFERENCE_KEY_ONE.equals(extras.getString("com.android.settings.keyhint"))) {
                    boolean supported = isPreferenceSupported(getContext());

                    VLog.d(logTag, "PREFERENCE_KEY_ONE result: " + supported);
                    // This is the only entry ever written to the result, so for an unknown method
                    // or key hint the returned Bundle stays empty.
                    result.putBoolean("vivo.settings.support", supported);
                }
            } else {
                boolean supported = isLegacySupported(getContext());

                VLog.d(logTag, "result: " + supported);
                result.putBoolean("vivo.settings.support", supported);
            }
        }

        return result;
    }

    private boolean isPreferenceSupported(Context context) {
        // Both conditions must hold, and the feature check short-circuits, so the preference store
        // is read only while the feature is enabled.
        return !EnvironmentUtils.isFeatureDisabled() && XSpaceSPUtils.isSettingsRawEntranceShow(context);
    }

    private boolean isLegacySupported(Context context) {
        return false;
    }
}
