/*
 * Entry point from system settings and settings search. It forwards the user to the verify page
 * and then closes. SEARCH_INDEX_DATA_PROVIDER gives settings search one raw entry with key
 * "xspace" and hides it by listing that key as non-indexable unless three conditions all hold.
 * onCreate first adjusts the split-screen behavior on foldable devices. It then asks a content
 * provider whether the upgrade guide is needed, starts the verify page and finishes.
 * onNewIntentSafe repeats the query and the launch.
 */
package com.vivo.xspace.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.UserHandleUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.search.search.BaseSearchIndexProvider;
import com.vivo.xspace.search.search.Indexable;
import com.vivo.xspace.search.search.SearchIndexableRaw;
import com.vivo.xspace.search.search.SearchIndexableSite;
import com.vivo.xspace.utils.CommonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.compat.util.EnvironmentUtils;
import app.compat.util.XSpaceLog;

public class FromSettingActivity extends SafeActivity {

    private static final String TAG = "FromSettingActivity";
    private Context mContext;
    private static final String ACTION_FROM_SEARCH =
            "com.vivo.xspace.action.SEARCH_ENTRANCE";
    private boolean mFoldDevice;
    private Intent mIntent;
    @Keep
    public static final Indexable.SearchIndexProvider SEARCH_INDEX_DATA_PROVIDER =
            new BaseSearchIndexProvider() {
        @Override
        public List<String> getNonIndexableKeys(Context context) {
            // Returning null excludes nothing, so the entry is searchable only when the launcher
            // has not started, the settings entrance preference is on and the current user is the
            // host. In every other case "xspace" is excluded.
            if (!EnvironmentUtils.isLauncherStarted()
                    && XSpaceSPUtils.isSettingsRawEntranceShow(context)
                    && UserHandleUtils.isHostUser()) {
                return null;
            }
            List<String> keys = new ArrayList<>();
            keys.add("xspace");
            return keys;
        }

        @Override
        public List<SearchIndexableRaw> getRawDataToIndex(Context context,
                                                          boolean enabled) {
            // Describes the single raw entry; a search hit on it launches ACTION_FROM_SEARCH in
            // the app's package.
            List<SearchIndexableRaw> result = new ArrayList<>();
            final SearchIndexableRaw data = new SearchIndexableRaw(context);
            data.rank = -3370;
            data.title = context.getString(R.string.xspace_name);
            data.screenTitle = context.getString(R.string.xspace_name);
            data.className = FromSettingActivity.class.getName();
            data.key = "xspace";
            data.intentAction = ACTION_FROM_SEARCH;
            data.intentTargetPackage = "com.vivo.xspace";
            result.add(data);
            return result;
        }

        @Override
        public List<SearchIndexableSite> getSiteMapToIndex(Context context) {
            // No site map is contributed.
            return null;
        }
    };
    /**
     * Builds the verify-page intent with from_source "1". upgrade_guide_entrance is added only
     * when the provider asked for the guide.
     */
    private void enterXspace(boolean isNeedShowUpgradeGuide) {
        Intent startIntent = new Intent();
        startIntent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
        startIntent.setPackage("com.vivo.xspace");
        startIntent.putExtra("from_source", "1");
        if (isNeedShowUpgradeGuide) {
            startIntent.putExtra("upgrade_guide_entrance",
                    "settings");
        }
        // Passes the foldable-device flag computed in onCreate.
        startIntent.putExtra("from_setting_item", mFoldDevice);
        String comeFrom = "";
        if (mIntent != null) {
            comeFrom = mIntent.getStringExtra(
                    "come_from");
        }
        // A missing or empty come_from becomes an empty string, so the extra is always present.
        if (!TextUtils.isEmpty(comeFrom)) {
            startIntent.putExtra("come_from",
                    comeFrom);
        } else {
            startIntent.putExtra("come_from",
                    "");
        }
        try {
            startActivity(startIntent);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, e.toString());
        }
    }

    /**
     * Uses ContentResolver.call on the app's data provider. A null result or any exception gives
     * false, so a failed query just skips the guide.
     */
    private boolean getNeedShowUpgradeGuide(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("key_upgrade_guide_entrance",
                "settings");
        boolean isNeedShowUpgradeGuide = false;
        try {
            Uri uri = Uri.parse("content://com.vivo.xspace.dataprovider");
            Bundle result = context
                    .getContentResolver()
                    .call(uri,
                            "method_xspace_check_need_show_upgrade_guide",
                            null, bundle);
            if (result != null) {
                isNeedShowUpgradeGuide = result.getBoolean(
                        "need_show_upgrade_guide", false);
            }
        } catch (Exception e) {
        }
        return isNeedShowUpgradeGuide;
    }

    private void handleForFold() {
        // Returns on API 33 and above, and on devices where CommonUtils.canBeBreak is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        boolean canBeBreak = CommonUtils.canBeBreak(this);
        if (!canBeBreak) {
            return;
        }
        try {
            // Gets the platform splitter instance for this activity through reflection and sets
            // its delay-finish field to 0. A missing class, method or field is only logged.
            Class clazz = Class.forName("android.app.VivoActivitySplitterImpl");
            Method method = clazz.getMethod("getOrCreateInstance", Activity.class, boolean.class);
            Object fSplitterObj = method.invoke(null, this, true);
            Field delayFinishTimeField = clazz.getDeclaredField("mDirectAssistDelayFinishTime");
            delayFinishTimeField.setAccessible(true);
            delayFinishTimeField.set(fSplitterObj, 0);
        } catch (Exception e) {
            XSpaceLog.logErrorWithCause(TAG, "delayFinishTime error", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the splitter is adjusted before the activity is set up.
        mFoldDevice = CommonUtils.isFoldableDevice();
        if (mFoldDevice) {
            handleForFold();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xspace_layout_main);
        mContext = this;
        // Cached once; onNewIntentSafe does not replace it, so come_from is always read from the
        // launch intent.
        mIntent = getIntent();
        boolean isNeedShowUpgradeGuide = getNeedShowUpgradeGuide(mContext);
        enterXspace(isNeedShowUpgradeGuide);
        // Finishes right after starting the verify page, so this activity never stays on screen.
        finish();
    }

    @Override
    protected void onNewIntentSafe(Intent intent) {
        super.onNewIntentSafe(intent);
        boolean isNeedShowUpgradeGuide = getNeedShowUpgradeGuide(mContext);
        enterXspace(isNeedShowUpgradeGuide);
    }
}
