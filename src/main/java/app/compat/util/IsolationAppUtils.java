/*
 * Answers whether a package is on the isolated-app list kept by a secure-center content provider.
 * The list is fetched lazily on the first eligible isIsolated call and stored in a volatile
 * static. A content observer keeps it current by fetching it again whenever the provider's list
 * URI changes. Support is queried from the provider on every call. Provider failures fall back to
 * an empty list or to false.
 */
package app.compat.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.vivo.xspace.XSpaceApp;

import java.util.ArrayList;

public class IsolationAppUtils {
    private static final String ISOLATION_KEY = "app_isolationed_app_list";
    private static final String ISOLATION_METHOD = "method_get_isolationed_app_list";
    private static final String ISOLATION_SUPPORT = "vivo.settings.support";
    /**
     * Null until the first load. It is written by isIsolated and by the observer, which runs on
     * the main handler.
     */
    private static volatile ArrayList<String> isolatedAppList = null;
    private static final Uri isolationAppListUri = Uri.parse("content://com.vivo.safecenter.provider.secureprovider/isolation_app_list_table");
    private static IsolationObserver observer = null;

    @NonNull
    public static ArrayList<String> fetchIsolatedAppList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        try {
            Uri sharedUri = Uri.parse("content://com.vivo.safecenter.provider.secureprovider");
            // Calls the provider method with no argument and no extras. The list comes back in the
            // returned bundle under ISOLATION_KEY.
            Bundle ret = context.getContentResolver().call(sharedUri, ISOLATION_METHOD, (String) null, (Bundle) null);
            if (ret != null && ret.getStringArrayList(ISOLATION_KEY) != null) {
                // The method never returns null: a missing bundle, a missing key or any exception
                // all yield an empty list.
                return ret.getStringArrayList(ISOLATION_KEY);
            }
            return list;
        } catch (Exception e) {
            return list;
        }
    }

    public static synchronized boolean isIsolated(String pkg, boolean isDualApp) {
        XSpaceLog.logDebug("IsolationAppUtil", "pkgName = " + pkg + "; isDualApp = " + isDualApp);
        // Dual apps are never reported as isolated, and support is checked again on every call.
        if (isIsolationSupported() && !isDualApp) {
            // The list load and the observer registration happen together only once, because the
            // fetched list is never null afterwards.
            if (isolatedAppList == null) {
                isolatedAppList = fetchIsolatedAppList(XSpaceApp.getAppContext());
                observer = new IsolationObserver(XSpaceApp.getMainHandler());
                // notifyForDescendants is false, so only changes to this exact URI trigger a
                // refresh.
                XSpaceApp.getAppContext().getContentResolver().registerContentObserver(isolationAppListUri, false, observer);
            }
            return isolatedAppList.contains(pkg);
        }
        return false;
    }

    public static boolean isIsolationSupported() {
        try {
            Uri sharedUri = Uri.parse("content://com.vivo.safecenter.provider.secureprovider");
            Bundle ret = XSpaceApp.getAppContext().getContentResolver().call(sharedUri, "isIsolationSupport", (String) null, (Bundle) null);
            if (ret != null) {
                return ret.getBoolean(ISOLATION_SUPPORT);
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static class IsolationObserver extends ContentObserver {
        public IsolationObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The URI is compared exactly, so unrelated notifications do not cause the list to be
            // fetched again.
            if (IsolationAppUtils.isolationAppListUri.equals(uri)) {
                IsolationAppUtils.isolatedAppList = IsolationAppUtils.fetchIsolatedAppList(XSpaceApp.getAppContext());
            }
        }
    }

    public static void unregisterObserver() {
        // The cached list and the observer reference are left in place. Later isIsolated calls
        // therefore use the last fetched list and do not register again.
        if (observer != null) {
            XSpaceApp.getAppContext().getContentResolver().unregisterContentObserver(observer);
        }
    }
}
