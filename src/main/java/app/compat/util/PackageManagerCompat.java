/*
 * Wraps package-manager and user-manager calls that are reached through ReflectUtils or
 * java.lang.reflect. These calls list, query and change per-user hidden state for the current user
 * and for a second "dual" user, whose id is resolved once and cached. Several methods build
 * "package,id;" strings: updateHideAppList stores one in the secure setting xspace_hide_app_list,
 * getAllHiddenListString returns the same form, and getAllRunningHiddenList returns privacy and
 * running strings keyed by uid. The hidden and installed list getters return an empty list while
 * XSpaceSPUtils reports a first entry. makeAllStartingHiddenToHidden resets related state and then
 * passes type 2 to setVHidden for the listed apps.
 */
package app.compat.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.vivo.identifier.IdentifierManager;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.UserHandleUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.transfer.BackupRestoreDataChunk;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.fileutil.ProfileAppUtils;
import app.fileutil.ProfileUserUtils;
import nordezo.NordeZoUtil;
import reflect.ReflectUtils;
import vivo.util.VLog;

public class PackageManagerCompat {
    private static final String TAG = "PackageManagerCompat";


    /**
     * -1 means "not yet read". If the property itself is -1, getSupHideApps reads it again on
     * every call.
     */
    private static int supHideApps = -1;

    /**
     * With append false, the setting is overwritten with only the profile entries, or with "" when
     * the ROM flag is off. makeAllStartingHiddenToHidden relies on this to reset the list.
     */
    public static void updateHideAppList(Context context, boolean append) {
        if (context == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (append) {
            int dualUserId = getDualUserId(context);
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> appList =
                    getAllHiddenApplications(pm, 14);
            List<ApplicationInfo> dualappList =
                    getAllHiddenApplicationsAsUser(pm, 14, dualUserId);
            // Main-user entries always carry user id 0, not the caller's user id. A package hidden
            // for both users with a dual id of 11 gives "p,0;p,11;".
            for (ApplicationInfo applicationInfo : appList) {
                builder.append(applicationInfo.packageName).append(",").append(0).append(";");
            }

            for (ApplicationInfo applicationInfo : dualappList) {
                builder.append(applicationInfo.packageName).append(",").append(dualUserId)
                        .append(";");
            }
        }
        // Profile apps are appended whether or not append is set, each tagged with
        // ProfileUserUtils.profileUserId.
        if (EnvironmentUtils.isFtRom141Plus) {
            for (String proApp : ProfileAppUtils.allApps) {
                builder.append(proApp).append(",").append(ProfileUserUtils.profileUserId).append(";");
            }
        }

        // Writing to Settings.Secure needs the WRITE_SECURE_SETTINGS permission; without it the
        // platform throws a SecurityException.
        Settings.Secure
                .putString(context.getContentResolver(), "xspace_hide_app_list",
                        builder.toString());
    }

    /**
     * Sends a single "package:userId" entry, with the dual or current user id chosen by isDual.
     * The result is the first returned status, and a null or empty status list counts as false.
     */
    public static boolean deleteOaidBlackPkg(Context context, String pkgName, boolean isDual) {
        List<String> pkgNameList = new ArrayList<String>();
        pkgNameList
                .add(pkgName + ":" + (isDual ? getDualUserId(context) : UserHandleUtils.getMyUserId()));
        List<Boolean> deleteStatuss = IdentifierManager.deleteOAIDBLACK(context, pkgNameList);
        boolean deleteStatus =
                null != deleteStatuss && !deleteStatuss.isEmpty() ? deleteStatuss.get(0).booleanValue()
                        : false;
        if (!deleteStatus) {
            XSpaceLog.logDebug(TAG, "deleteOAIDBLACK fail, pkg:" + pkgName);
        }
        return deleteStatus;
    }

    /**
     * Unlike the AsUser variant, this method has no try/catch, so a reflection failure propagates
     * to the caller.
     */
    public static List<ApplicationInfo> getAllHiddenApplications(PackageManager packageManager, int gettype) {
        if (XSpaceSPUtils.isFirstEnterXspace(XSpaceApp.getAppContext())) {
            return new ArrayList<>();
        }

        List<ApplicationInfo> applications = null;
        applications = (List<ApplicationInfo>) ReflectUtils.on(packageManager)
                .call("getAllHiddenApplications", gettype)
                .get();
        return applications;
    }

    public static List<ApplicationInfo> getAllHiddenApplicationsAsUser(PackageManager packageManager,
                                                                        int gettype, int userId) {
        if (XSpaceSPUtils.isFirstEnterXspace(XSpaceApp.getAppContext())) {
            return new ArrayList<>();
        }


        List<ApplicationInfo> applications = null;
        try {
            applications = (List<ApplicationInfo>) ReflectUtils.on(packageManager)
                    .call("getAllHiddenApplications", gettype, userId)
                    .get();
        } catch (Exception e) {
            VLog.e(TAG, "", e);
            applications = new ArrayList<>();
        }

        return applications;
    }

    /**
     * Both strings get the same entries: main apps from type 4 with info.uid, and dual apps from
     * type 12 with a uid looked up per package. That lookup gives -1 when the package is missing
     * for the dual user. Only the running string also gets the profile content.
     */
    public static Pair<String, String> getAllRunningHiddenList(Context context) {
        StringBuilder privacy = new StringBuilder();
        StringBuilder running = new StringBuilder();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appList = getAllHiddenApplications(pm, 4);

        if (null != appList) {
            for (ApplicationInfo info : appList) {
                XSpaceLog.logDebug(TAG, "getAllRunningHiddenList >> normal app:" + info.packageName);
                privacy.append(info.packageName).append(",").append(info.uid).append(";");
                running.append(info.packageName).append(",").append(info.uid).append(";");
            }
        }
        int dualuserid = getDualUserId(context);
        appList =
                getAllHiddenApplicationsAsUser(pm, 12, dualuserid);
        if (null != appList) {
            for (ApplicationInfo info : appList) {
                XSpaceLog.logDebug(TAG, "getAllRunningHiddenList >> dual app:" + info.packageName);
                privacy.append(info.packageName).append(",").append(getDualPkgUid(context, info.packageName))
                        .append(";");
                running.append(info.packageName).append(",").append(getDualPkgUid(context, info.packageName))
                        .append(";");
            }
        }
        if (EnvironmentUtils.isFtRom141Plus) {
            try {
                // getProAppContent is called twice, once for the null check and once to read its
                // first element. Any exception skips only the profile part.
                running.append(
                        null != ProfileAppUtils.getProAppContent(context)
                                ? ProfileAppUtils.getProAppContent(context).first
                                : "");
            } catch (Exception ex) {
                XSpaceLog.logError(TAG, "getAllRunningHiddenList >> xspace-id app abort:" + ex);
            }
        }

        XSpaceLog.logDebug(TAG, "running-pri-app:" + running);
        return new Pair<String, String>(privacy.toString(), running.toString());
    }

    /**
     * Any reflection or lookup failure yields null. The uid helpers and hasDualPackage treat null
     * as "not installed for that user".
     */
    public static ApplicationInfo getApplicationInfoAsUser(Context context, String pkgRecentQuery,
                                                           int flag, int userid) {

        ApplicationInfo applicationInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            applicationInfo = (ApplicationInfo) ReflectUtils.on(pm)
                    .call("getApplicationInfoAsUser", pkgRecentQuery,
                            flag, userid)
                    .get();
        } catch (Exception e) {
            applicationInfo = null;
        }

        return applicationInfo;
    }

    /**
     * Returns -1 when the package is absent for the dual user, and logs the package name.
     */
    public static int getDualPkgUid(Context context, String pkgName) {
        ApplicationInfo applicationInfo = getApplicationInfoAsUser(context, pkgName,
                256, getDualUserId(context));
        if (applicationInfo == null) {
            XSpaceLog.logError(TAG, "getDualPkgUid >> applicationInfo is null, pkgName:" + pkgName);
            return -1;
        }
        return applicationInfo.uid;
    }

    public static UserHandle getDualUserHandle(Context context) {
        int userId = getDualUserId(context);
        // UserHandle.of is reached by reflection, so a failure surfaces as whatever ReflectUtils
        // throws.
        return (UserHandle) ReflectUtils.onClass(UserHandle.class)
                .call("of", userId)
                .get();
    }

    /**
     * -10000 is the "unresolved" sentinel. A failed lookup stores the sentinel again, so the next
     * call retries, and isVHidden treats the sentinel as "not hidden".
     */
    private static int dualUserId = -10000;

    /**
     * Reads the dual user id from UserManager.getDoubleAppUserId by reflection and keeps it in the
     * static field for the life of the process.
     */
    public static int getDualUserId(Context context) {
        if (dualUserId == -10000) {
            int duid = -10000;
            try {
                Method method = UserManager.class.getMethod("getDoubleAppUserId");
                duid = (Integer)
                        method.invoke(context.getSystemService(UserManager.class));
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "getDualUserid error:" + e.toString());
            }
            dualUserId = duid;
        }
        return dualUserId;
    }

    public static int getSupHideApps() {
        if (supHideApps == -1) {
            supHideApps = SystemPropertyHelper.getInt("persist.vivo.supHideApps", -1);
        }
        return supHideApps;
    }

    /**
     * Builds the same string that updateHideAppList(context, true) writes, but without profile
     * entries, and returns it instead of storing it.
     */
    public static String getAllHiddenListString(Context context) {
        StringBuilder builder = new StringBuilder();
        int dualUserId = getDualUserId(context);
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appList = getAllHiddenApplications(pm, 14);
        List<ApplicationInfo> dualappList
                = getAllHiddenApplicationsAsUser(pm, 14, dualUserId);
        for (ApplicationInfo applicationInfo : appList) {
            builder.append(applicationInfo.packageName).append(",").append(0).append(";");
        }

        for (ApplicationInfo applicationInfo : dualappList) {
            builder.append(applicationInfo.packageName).append(",").append(dualUserId).append(";");
        }

        return builder.toString();
    }


    /**
     * Follows getAllHiddenApplicationsAsUser: empty on first entry, and empty on reflection
     * failure.
     */
    public static List<ApplicationInfo> getInstalledApplicationsAsUser(PackageManager packageManager,
                                                                       int gettype, int userId) {
        if (XSpaceSPUtils.isFirstEnterXspace(XSpaceApp.getAppContext())) {
            return new ArrayList<>();
        }


        List<ApplicationInfo> applications = null;
        try {
            applications = (List<ApplicationInfo>) ReflectUtils.on(packageManager)
                    .call("getInstalledApplicationsAsUser", gettype, userId)
                    .get();
        } catch (Exception e) {
            VLog.e(TAG, "", e);
            applications = new ArrayList<>();
        }

        return applications;
    }

    /**
     * Drops every app that isSystemOrPrivilegedApp flags. Each remaining app can cost up to three
     * signature checks.
     */
    public static List<ApplicationInfo> getVisibleInstalledApplications(Context context, int flag) {
        if (XSpaceSPUtils.isFirstEnterXspace(XSpaceApp.getAppContext())) {
            return new ArrayList<>();
        }

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> list = pm.getInstalledApplications(flag);
        if (list == null || list.size() == 0) {
            return new ArrayList<>();
        }
        List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : list) {
            if (isSystemOrPrivilegedApp(pm, info)) {
                continue;
            }

            appList.add(info);
        }

        return appList;
    }

    /**
     * Chooses the dual or current user id by isDual. -1 signals "not installed", which isInstalled
     * relies on.
     */
    public static int getPkgUid(Context context, String pkgName, boolean isDual) {
        ApplicationInfo applicationInfo = getApplicationInfoAsUser(context, pkgName,
                256,
                (isDual ? getDualUserId(context) : UserHandleUtils.getMyUserId()));
        if (applicationInfo == null) {
            return -1;
        }
        return applicationInfo.uid;
    }

    public static int getUserIdFromUid(int uid) {
        // Unboxes the reflected result directly to int, so a null result would throw.
        return (Integer) ReflectUtils.onClass(UserHandle.class)
                .call("getUserId", uid)
                .get();
    }

    public static boolean hasDualPackage(Context context, String pkgName) {
        ApplicationInfo applicationInfo = getApplicationInfoAsUser(context, pkgName,
                256, getDualUserId(context));
        return applicationInfo != null;
    }

    /**
     * Installed for the current user, or for the dual (clone) user when isDual is set.
     */
    public static boolean isInstalled(Context context, String pkgName, boolean isDual) {
        return getPkgUid(context, pkgName, isDual) != -1;
    }

    /**
     * Mirrors deleteOaidBlackPkg with the same "package:userId" entry format, but the call returns
     * one boolean for the whole list.
     */
    public static boolean insertOaidBlackPkg(Context context, String pkgName, boolean isDual) {
        List<String> pkgNameList = new ArrayList<String>();
        pkgNameList
                .add(pkgName + ":" + (isDual ? getDualUserId(context) : UserHandleUtils.getMyUserId()));
        boolean uploadSuccess = IdentifierManager.insertOAIDBLACK(context, pkgNameList);
        if (!uploadSuccess) {
            XSpaceLog.logDebug(TAG, "insertOAIDBLACK fail, pkg:" + pkgName);
        }
        return uploadSuccess;
    }

    public static boolean isCurrentDualUser(Context context, int uid) {
        // Compares the user part of uid with the cached dual id, so an unresolved dual id (-10000)
        // matches no real uid.
        return UserHandleUtils.getUserIdFromUid(uid) == getDualUserId(context);
    }

    /**
     * Uses the application context's package manager regardless of the context passed in. That
     * context is only used to resolve the dual id.
     */
    public static boolean isVHidden(Context context, String pkgName, boolean isDual) {
        int userId = isDual ? getDualUserId(context) : UserHandleUtils.getMyUserId();
        if (userId == -10000) {
            return false;
        }
        try {
            boolean isHidden = true;
            Context appContext = XSpaceApp.getAppContext();
            PackageManager pm = appContext.getPackageManager();
            Class pmcls = pm.getClass();
            Method hideAppsubMethod =
                    pmcls.getDeclaredMethod("getVHiddenApplicaiton", String.class, int.class);
            hideAppsubMethod.setAccessible(true);
            int getHidden = (int) hideAppsubMethod.invoke(pm, pkgName, userId);
            // Only a result of 1 counts as not hidden, and every other value counts as hidden. A
            // reflection failure returns false.
            if (getHidden == 1) {
                isHidden = false;
            }
            return isHidden;
        } catch (Exception e) {
            VLog.e(TAG, "getVHiddenApplicaiton error ", e);
        }

        return false;
    }

    public static boolean isSystemOrPrivilegedApp(PackageManager packageManager,
                                                  ApplicationInfo applicationInfo) {
        // uid 1000 is the Android system uid. The signature check runs last, only when none of the
        // cheaper flag tests match.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                || applicationInfo.uid == 1000
                || hasSystemSignature(packageManager, applicationInfo.packageName);
    }

    public static boolean hasSystemSignature(PackageManager packageManager,
                                             String packageName) {
        // A return of 0 is PackageManager.SIGNATURE_MATCH. The package counts as system-signed if
        // it shares a signature with the platform package or either of the two provider packages.
        if (packageManager.checkSignatures("android", packageName) == 0
                || packageManager.checkSignatures("com.android.providers.contacts", packageName) == 0
                || packageManager.checkSignatures("com.android.providers.media", packageName) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing while XSpaceUtils.getFuncStatus is 0 or less. Otherwise it first resets the
     * verify status, the running list and the stored hide list, and only then decides whether
     * hiding may proceed.
     */
    public static void makeAllStartingHiddenToHidden(Context context) {
        if (XSpaceUtils.getFuncStatus(context) <= 0) {
            VLog.d(TAG, "makeAllStartingHiddenToHidden return");
            return;
        }

        EnvironmentUtils.setXspaceVerifyStatus(context, 0);
        NordeZoUtil.saveRunningList("");
        PackageManagerCompat.updateHideAppList(context, false);
        VLog.d(TAG, "sTransfering: " + BackupRestoreDataChunk.active);
        boolean canHide = true;
        // During an active backup or restore transfer, an exchange state of 0 or 5 clears the
        // transfer flag. If the flag is still set and the launcher status is 0, canHide turns
        // false and the loops below only log.
        if (BackupRestoreDataChunk.active) {
            int exchangeState =
                    Settings.Global.getInt(context.getContentResolver(), "easy_share_exchange_state", 0);
            VLog.d(TAG, "exchange_state : " + exchangeState);
            if (exchangeState == 0 || exchangeState == 5) {
                BackupRestoreDataChunk.active = false;
            }

            if (BackupRestoreDataChunk.active) {
                int status = Settings.Secure.getInt(context.getContentResolver(), "xspace_launcher_status", 0);
                if (status == 0) {
                    canHide = false;
                }
            }
        }

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appList = getAllHiddenApplications(pm, 4);
        if (null != appList) {
            for (ApplicationInfo info : appList) {
                XSpaceLog
                        .logDebug(TAG, "makeAllStartingHiddenToHidden >> normal app:" + info.packageName);
                // The app's own package is always skipped, so it never hides itself.
                if (!TextUtils.equals(info.packageName, XSpaceApp.getAppContext().getPackageName())
                        && canHide) {
                    setVHidden(pm, info.packageName, 2);
                }
            }
        }
        int dualuserid = getDualUserId(context);
        appList =
                getAllHiddenApplicationsAsUser(pm, 12, dualuserid);
        if (null != appList) {
            for (ApplicationInfo info : appList) {
                XSpaceLog
                        .logDebug(TAG, "makeAllStartingHiddenToHidden >> dual app:" + info.packageName);
                if (!TextUtils.equals(info.packageName, XSpaceApp.getAppContext().getPackageName())
                        && canHide) {
                    // getDualUserId is called on every iteration but returns the cached value
                    // after the first resolution.
                    setVHiddenAsUser(pm, info.packageName, 2, getDualUserId(context));
                }
            }
        }
        // Exceptions while clearing the running hide apps are swallowed, so the earlier steps
        // stand even if this part fails.
        if (EnvironmentUtils.isFtRom141Plus) {
            try {
                NordeZoUtil.runningHideAppList = null;
                NordeZoUtil.clearRunningHideApps(false);
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Returns an empty list instead of null on any reflection failure.
     */
    public static List<ResolveInfo> queryIntentActivitiesAsUser(PackageManager packageManager,
                                                                Intent intent, int flag,
                                                                int userId) {
        List<ResolveInfo> applications = null;
        try {
            applications = (List<ResolveInfo>) ReflectUtils.on(packageManager)
                    .call("queryIntentActivitiesAsUser", intent, flag, userId)
                    .get();
        } catch (Exception e) {
            VLog.e(TAG, "", e);
            applications = new ArrayList<>();
        }

        return applications;

    }


    public static boolean setVHidden(PackageManager pm, String pkg, int type) {
        try {
            Class cls = pm.getClass();
            // getDeclaredMethod only searches the runtime class of pm itself, not its
            // superclasses. A method that is only inherited fails here and gives false.
            Method method = cls.getDeclaredMethod("setVHiddenApplicaiton", String.class, int.class);
            method.setAccessible(true);
            return (Boolean) method.invoke(pm, pkg, type);
        } catch (Exception e) {
            VLog.e(TAG, "setVHiddenApplicaiton error ", e);
        }
        return false;
    }

    public static boolean setVHiddenAsUser(PackageManager pm, String pkg, int type, int userId) {
        try {
            Class cls = pm.getClass();
            // Three-argument overload: the same lookup rule applies, with the user id as the extra
            // int.
            Method method = cls.getDeclaredMethod("setVHiddenApplicaiton", String.class, int.class, int.class);
            method.setAccessible(true);
            return (Boolean) method.invoke(pm, pkg, type, userId);
        } catch (Exception e) {
            VLog.e(TAG, "setVHiddenApplicaiton error ", e);
        }
        return false;
    }

}
