/*
 * Resolves display names and package names for app uids, and marks apps running under a non-zero
 * user id as clones. getAppName takes the label of a uid's single package; for a shared uid it
 * takes the first package that declares a shared user label. For clone uids it then adds the
 * platform user badge and an "Ⅱ·" prefix. getSharedUserPackage applies the same package choice to
 * return a name, and getUserHandle builds a UserHandle reflectively for the badging step.
 */
package app.compat.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.text.TextUtils;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.UserHandleUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CloneAppHelper {

    /**
     * A uid counts as a clone only when its user id is above 0 and the current process runs as the
     * host user.
     */
    public static boolean isCloneUid(int uid) {
        return UserHandleUtils.getUserIdFromUid(uid) > 0 && UserHandleUtils.isHostUser();
    }

    /**
     * Applying this twice has no further effect: a label that already starts with the prefix comes
     * back unchanged. Null and empty labels also pass through unchanged.
     */
    public static String prefixCloneName(String label) {
        if (TextUtils.isEmpty(label)) {
            return label;
        }
        if (!label.startsWith("Ⅱ·")) {
            return "Ⅱ·" + label;
        }
        return label;
    }

    /**
     * Falls back to "APP" when no label is found. For example, a uid with no packages leaves
     * appName empty and so yields "APP".
     */
    public static String getAppName(int uid) {
        PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        int pkgCount = packages != null ? packages.length : 0;
        CharSequence appName = "";
        try {
            if (pkgCount == 1) {
                ApplicationInfo appInfo = pm.getApplicationInfo(packages[0], 256);
                appName = appInfo.loadLabel(pm);
            } else if (pkgCount > 1) {
                // With several packages, the first one whose sharedUserLabel is non-zero wins. If
                // none has one, the name stays empty.
                for (String packageName : packages) {
                    PackageInfo info = pm.getPackageInfo(packageName, 256);
                    int shareUserLabel = info.sharedUserLabel;
                    if (shareUserLabel != 0) {
                        appName = pm.getText(packageName, info.sharedUserLabel, info.applicationInfo);
                        break;
                    }
                }
            }
            if (isCloneUid(uid)) {
                appName = badgeLabelForUser(XSpaceApp.getAppContext().getApplicationContext(), appName, uid);
                // The cast expects the badged label to be a String. A ClassCastException here is
                // caught below, and the already badged name is kept.
                appName = prefixCloneName((String) appName);
            }

            // A null label becomes a single space, so the toString below cannot fail and the "APP"
            // fallback does not apply.
            if (appName == null) {
                appName = " ";
            }

        } catch (Exception ex) {
            XSpaceLog.logError(TAG, "getAppName: " + ex.getMessage());
        }
        String result = appName.toString();
        if (result.length() < 1) {
            result = "APP";
        }
        return result;
    }

    /**
     * Uses the same package choice as getAppName. Returns null for an unknown uid, or when no
     * package of a shared uid carries a label.
     */
    public static String getSharedUserPackage(int uid) {
        PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        int pkgCount = packages != null ? packages.length : 0;
        try {
            if (pkgCount == 1) {
                return packages[0];
            } else if (pkgCount > 1) {
                for (String packageName : packages) {
                    PackageInfo info = pm.getPackageInfo(packageName, 256);
                    int shareUserLabel = info.sharedUserLabel;
                    if (shareUserLabel != 0) {
                        return packageName;
                    }
                }
            }
        } catch (Exception ex) {
            XSpaceLog.logError(TAG, "getAppName: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Converts the uid to its user id first, because getUserBadgedLabel takes a UserHandle for
     * that user.
     */
    public static CharSequence badgeLabelForUser(Context context, CharSequence label, int uid)
    {
        int userId = UserHandleUtils.getUserIdFromUid(uid);
        UserHandle userHandle = getUserHandle(userId);
        return context.getPackageManager().getUserBadgedLabel(label, userHandle);
    }

    /**
     * Invokes UserHandle.of reflectively. On any reflective failure it logs and returns null.
     */
    public static UserHandle getUserHandle(int userId) {
        try {
            Class<?> clazz = Class.forName(UserHandle.class.getName());
            Method method = clazz.getMethod("of", int.class);
            Object object = method.invoke(null, userId);
            return (UserHandle) object;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            XSpaceLog.logError(TAG, "ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException: " + e.getMessage());
        }
        return null;
    }


    private static final String TAG = "CloneAppHelper";

    /**
     * Returns the first package for the uid, without the shared-label choice used above.
     */
    public static String getPackageByUid(int uid) {
        try {
            PackageManager pm = XSpaceApp.getAppContext().getPackageManager();
            String[] packageNames = pm.getPackagesForUid(uid);
            if (packageNames != null && packageNames.length > 0) {
                return packageNames[0];
            }
        } catch (Exception ex) {
            XSpaceLog.logError(TAG, "getPkgByUid error:" + ex.toString());
        }
        return null;
    }
}
