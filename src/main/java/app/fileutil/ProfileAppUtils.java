/*
 * Installs existing packages into the profile user, enables or disables components there, and
 * summarizes which apps the profile holds. Package lists grouped by role are public static arrays
 * that the init worker walks in order. isolatedApps marks entries to restrict after cloning, and
 * allApps merges the icon and office lists. The PackageManager and the package-service binder are
 * cached lazily in static fields on first use, and proAppContent caches a package and uid summary
 * that is built once and then reused.
 */
package app.fileutil;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.vivo.xspace.XSpaceApp;

import java.util.ArrayList;
import java.util.List;

import app.compat.util.EnvironmentUtils;
import app.compat.util.PackageManagerCompat;
import app.compat.util.XSpaceLog;

import net.weldavik.NetUtils;

import reflect.ReflectUtils;

import vivo.util.VLog;

public class ProfileAppUtils {

    /**
     * Set on first use by initProAppContent, prepareApps or prepareCloneApps;
     * addCrossProfileFilter only reads it.
     */
    private static PackageManager packageManager;
    /**
     * Looked up once from ServiceManager under the name "package" by setAppEnabled or
     * setupXspaceProfile.
     */
    private static IPackageManager packageManagerService;

    /**
     * Whether any of these is usable in the profile decides readiness. They are installed through
     * prepareApps.
     */
    public static String[] iconApps = new String[] {
            "com.vivo.gallery", "com.android.filemanager", "com.android.camera", "com.android.notes"
    };

    public static String[] officeApps = new String[] {
            "com.yozo.vivo.office", "com.vivo.smartoffice", "com.vivo.alldocuments",
            "com.vivo.defaultPlayer", "com.vivo.base.player"
    };

    public static String[] dependencyApps = new String[] {
            "com.android.intentresolver",
            "com.google.android.webview",
            "com.vivo.vivo3rdalgoservice",
            "com.vivo.videoeditor",
            "com.vivo.accessibilityenhance"
    };

    /**
     * Cloned through prepareCloneApps, which installs without checking whether the package is
     * present.
     */
    public static String[] coreApps = new String[] {
            "android",
            "com.android.settings",
            "com.android.permissioncontroller"
    };

    /**
     * Packages restricted after a successful clone; filled by the static block.
     */
    public static List<String> isolatedApps = new ArrayList<>();
    /**
     * Holds the four icon entries followed by the five office entries, nine in all. Its size
     * bounds the recent-task query.
     */
    public static List<String> allApps = new ArrayList<>();

    static {
        // handle isolated apps
        isolatedApps.add("com.android.intentresolver");
        isolatedApps.add("com.vivo.vivo3rdalgoservice");
        isolatedApps.add("com.vivo.videoeditor");
        isolatedApps.add("com.vivo.accessibilityenhance");

        for (String pkg : iconApps) {
            allApps.add(pkg);
        }
        for (String pkg : officeApps) {
            allApps.add(pkg);
        }
    }

    /**
     * Null until initProAppContent finds at least one qualifying app. The first element holds
     * "pkg,uid;" records and the second holds the uids in the same order.
     */
    public static Pair<String, int[]> proAppContent = null;

    /**
     * Adds an ACTION_VIEW filter for the package-archive MIME type, with source user
     * profileUserId, target user 0 and flags 0. It requires packageManager to be set by an earlier
     * call; any error is caught and logged.
     */
    public static void addCrossProfileFilter() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_VIEW);
            filter.addDataType("application/vnd.android.package-archive");
            packageManager.addCrossProfileIntentFilter(filter, ProfileUserUtils.profileUserId, 0, 0);
        } catch (Exception e) {
            XSpaceLog.logError("ProfileAppUtils","addCrossProfileIntentFilter abort:" + e);
        }
    }

    /**
     * Disables one component for the profile user without killing the app. From SDK level TIRAMISU
     * + 1 the reflected call takes an extra calling-package argument, which is why the branches
     * differ.
     */
    private static void disableComponent(IPackageManager ipm, ComponentName componentName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU + 1) {
                ReflectUtils.on(ipm).call("setComponentEnabledSetting", componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP, ProfileUserUtils.profileUserId
                        , "com.vivo.xspace");
            } else {
                ReflectUtils.on(ipm).call("setComponentEnabledSetting", componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP, ProfileUserUtils.profileUserId);
            }
        } catch (Exception e) {
            XSpaceLog.logError("ProfileAppUtils","disableComponent abort:" + componentName + ", " + e);
        }
    }

    /**
     * Enables a whole application for the profile user through the package service, passing a
     * fixed caller package. Failures are logged, not thrown.
     */
    public static void setAppEnabled(String pkg) {
        try {
            if (packageManagerService == null) {
                packageManagerService = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
            }
            ReflectUtils.on(packageManagerService).call("setApplicationEnabledSetting", pkg,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
                    , ProfileUserUtils.profileUserId, "com.vivo.xspace");
        } catch (Exception e) {
            XSpaceLog.logError("ProfileAppUtils","setApplicationEnabledSetting abort:" + pkg + ", " + e);
        }
    }

    /**
     * Disables the main Settings activity and its shortcut-creation activity in the profile. Each
     * disableComponent call catches its own errors, so one failure does not skip the other.
     */
    public static void setupXspaceProfile() {
        try {
            if (packageManagerService == null) {
                packageManagerService = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
            }
            disableComponent(packageManagerService, new ComponentName("com.android.settings",
                    "com.android.settings.Settings"));
            disableComponent(packageManagerService, new ComponentName("com.android.settings",
                    "com.android.settings.Settings$CreateShortcutActivity"));
        } catch (Exception e) {
            XSpaceLog.logError("ProfileAppUtils","xspaceProfileSetup abort:" + e);
        }
    }

    /**
     * Builds the cache if needed and returns it. The result can still be null when no qualifying
     * app was found or building failed.
     */
    public static Pair<String, int[]> getProAppContent(Context context) {
        initProAppContent(context);
        return proAppContent;
    }

    /**
     * Asks the task service for at most allApps.size() recent tasks with a fixed flags value, then
     * keeps tasks whose userId is the profile user. On failure it returns whatever was collected
     * before the error, possibly nothing.
     */
    public static List<ActivityManager.RecentTaskInfo> getProRecentTasks() {
        List<ActivityManager.RecentTaskInfo> proRecentTasks = new ArrayList<>();
        List<ActivityManager.RecentTaskInfo> recentTasks = new ArrayList<>();
        try {
            recentTasks = ActivityTaskManager.getService().getRecentTasks(allApps.size(),
                    32770, 0).getList();
            for (ActivityManager.RecentTaskInfo task : recentTasks) {
                if (task.userId == ProfileUserUtils.profileUserId) {
                    VLog.d("ProfileAppUtils","baseA :" + task.baseActivity + " ,user:" + task.userId);
                    proRecentTasks.add(task);
                }
            }
        } catch (Exception e) {
            VLog.e("ProfileAppUtils","getRecentTasks exception, " + e);
        }
        return proRecentTasks;
    }

    /**
     * Computes at most once. An existing cache returns at once, while an exception or an empty
     * result leaves the cache null, so the next call tries again.
     */
    public static void initProAppContent(Context context) {
        if (proAppContent != null) {
            return;
        }
        try {
            if (packageManager == null) {
                packageManager = context.getPackageManager();
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Lists the applications installed for the profile user, with flags 0.
            List<ApplicationInfo> appInfos = PackageManagerCompat.getInstalledApplicationsAsUser(packageManager, 0, ProfileUserUtils.profileUserId);
            List<Integer> integers = new ArrayList<>();
            for (int i = 0; i < appInfos.size(); i++) {
                ApplicationInfo applicationInfo = appInfos.get(i);
                String pkg = applicationInfo.packageName;
                int uid = applicationInfo.uid;
                // Apps with a uid below 66610000 are only logged. For example, uid 66610042 for
                // package a.b appends "a.b,66610042;" to the string and 66610042 to the array.
                if (uid < 66610000) {
                    VLog.d("ProfileAppUtils","pkg :" + pkg + " ,uid:" + uid);
                    continue;
                }
                stringBuilder.append(pkg).append(",").append(uid).append(";");
                integers.add(uid);
            }
            String content = stringBuilder.toString();
            // Copied in list order, so index i of uids matches the i-th record in content.
            int[] uids = new int[integers.size()];
            for (int i = 0; i < integers.size(); i++) {
                uids[i] = integers.get(i);
            }
            // Every kept app adds to both the string and the list, so an empty result here means
            // no app passed the uid check.
            if (TextUtils.isEmpty(content) || uids.length == 0) {
                proAppContent = null;
            } else {
                proAppContent = new Pair<>(content, uids);
            }
        } catch (Exception e) {
            XSpaceLog.logError("ProfileAppUtils", "initProAppContent abort:" + e);
        }
    }

    /**
     * Reads a boolean meta-data entry from the notes app's manifest. A missing app, missing
     * meta-data or missing key all give false.
     */
    public static boolean isNotesSupportXSpace() {
        boolean isSupportXSpace = false;
        try {
            ApplicationInfo  info = XSpaceApp.getAppContext().getPackageManager().getApplicationInfo("com.android.notes",
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                isSupportXSpace = info.metaData.getBoolean("com.vivo.xspace.notes_pri_func_enable");
            }
        } catch (Exception e) {
            XSpaceLog.logError("ProfileAppUtils", "isNotesSupportXSpace error:" + e.toString());
        }
        XSpaceLog.logDebug("ProfileAppUtils", "isNotesSupportXSpace = " + isSupportXSpace);
        return isSupportXSpace;
    }

    /**
     * True means no error occurred, not that anything was installed. Unmatched names and packages
     * skipped by an isAppInstalled check also return true; only notes without support, a null
     * PackageManager or an exception give false.
     */
    public static boolean prepareApps(String pkg, Context context) {
        try {
            if (packageManager == null) {
                packageManager = context.getPackageManager();
            }
            if (packageManager == null) {
                return false;
            }

            switch (pkg) {
                case "com.vivo.gallery":
                    // With NetUtils.enabled set, gallery is installed only if isAppInstalled
                    // reports it present. Otherwise it is installed without that check.
                    if (NetUtils.enabled) {
                        if (EnvironmentUtils.isAppInstalled(pkg, context)) {
                            packageManager.installExistingPackageAsUser(pkg, ProfileUserUtils.profileUserId);
                        }
                    } else {
                        packageManager.installExistingPackageAsUser(pkg, ProfileUserUtils.profileUserId);
                    }
                    break;
                case "com.android.filemanager":
                case "com.android.camera":
                    packageManager.installExistingPackageAsUser(pkg, ProfileUserUtils.profileUserId);
                    break;
                // Both office names share one choice: the first name if it is installed, else the
                // second. Each of the two list entries therefore installs the same package.
                case "com.yozo.vivo.office":
                case "com.vivo.smartoffice":
                    if (EnvironmentUtils.isAppInstalled("com.yozo.vivo.office", context)) {
                        packageManager.installExistingPackageAsUser("com.yozo.vivo.office", ProfileUserUtils.profileUserId);
                    } else {
                        packageManager.installExistingPackageAsUser("com.vivo.smartoffice", ProfileUserUtils.profileUserId);
                    }
                    break;
                case "com.vivo.alldocuments":
                    if (EnvironmentUtils.isAppInstalled("com.vivo.alldocuments", context)) {
                        packageManager.installExistingPackageAsUser("com.vivo.alldocuments", ProfileUserUtils.profileUserId);
                    }
                    break;
                case "com.vivo.defaultPlayer":
                case "com.vivo.base.player":
                    if (EnvironmentUtils.isAppInstalled(pkg, context)) {
                        packageManager.installExistingPackageAsUser(pkg, ProfileUserUtils.profileUserId);
                    }
                    break;
                // When the notes meta-data flag is off, this is the only case that returns false
                // without an exception. Otherwise notes follows the same NetUtils rule as gallery.
                case "com.android.notes":
                    if (isNotesSupportXSpace()) {
                        if (NetUtils.enabled) {
                            if (EnvironmentUtils.isAppInstalled("com.android.notes", context)) {
                                packageManager.installExistingPackageAsUser(pkg, ProfileUserUtils.profileUserId);
                            }
                        } else {
                            packageManager.installExistingPackageAsUser(pkg, ProfileUserUtils.profileUserId);
                        }
                    } else {
                        return false;
                    }
                    break;
                default:
                    break;
            }
            return true;
        } catch (Exception e) {
            VLog.e("ProfileAppUtils","prepareApps error for pkg:" + pkg + " ,error:" + e.toString());
            return false;
        }
    }

    /**
     * Clones any package into the profile with no per-package condition. True means
     * installExistingPackageAsUser returned without throwing.
     */
    public static boolean prepareCloneApps(String pkg, Context context) {
        try {
            if (packageManager == null) {
                packageManager = context.getPackageManager();
            }
            if (packageManager == null) {
                return false;
            }
            packageManager.installExistingPackageAsUser(pkg, ProfileUserUtils.profileUserId);
            return true;
        } catch (Exception e) {
            VLog.e("ProfileAppUtils","prepareCloneApps error for pkg:" + pkg + " ,error:" + e.toString());
            return false;
        }
    }
}
