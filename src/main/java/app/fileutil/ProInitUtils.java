/*
 * Creates the profile user on a background thread, then fills it with packages in a fixed order:
 * the settings provider, core packages, icon packages, office packages and dependency packages.
 * Between the first clone and the core packages it starts the profile through ActivityManager when
 * the preferences do not record it as started or the user is not yet initialized, and it reports
 * failures through FfpmReporter. Preference flags record which packages were installed, so a later
 * run retries only packages missing from the flags or from the profile.
 * ProfileUserUtils.profileCreating is set here and never cleared in this file, so only the first
 * qualifying call launches the worker.
 */
package app.fileutil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.UserHandleUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.isolate.IsolateUtils;

import app.compat.util.EnvironmentUtils;
import app.compat.util.FfpmReporter;
import app.compat.util.ThreadPools;
import app.compat.util.XSpaceLog;

import reflect.ReflectUtils;

import vivo.util.VLog;

public class ProInitUtils {

    /**
     * Set to true once the worker finds at least one icon package present or installed in the
     * profile; nothing in this file resets it.
     */
    public static boolean proUserReady = false;

    /** For XSpace
     *  Create profile user and install preparedApps for the user.
     */
    public static void initProUser() {
        // Read before the thread starts so the Runnable can use it as an effectively final local.
        Context context = XSpaceApp.getAppContext();
        // Runs only for the host user on builds where isFtRom141Plus holds, and only while no
        // creation is in progress.
        if (UserHandleUtils.isHostUser() && EnvironmentUtils.isFtRom141Plus
                && !ProfileUserUtils.profileCreating) {
            ProfileUserUtils.profileCreating = true;
            // All remaining work runs on one named thread, so the caller returns at once. That
            // work includes blocking user and package calls.
            ThreadPools.namedThreadFactory("profile-user-handle").newThread(new Runnable() {
                @Override
                public void run() {
                    XSpaceLog.logDebug("ProInitUtils", "proUser-start");
                    boolean creatStatus = ProfileUserUtils.createProfileUser(context);
                    XSpaceLog.logDebug("ProInitUtils", "proUser-end");
                    // Nothing below runs if creation failed or threw. createProfileUser also
                    // returns true when the profile already exists, so a restart runs every
                    // install step again.
                    if (creatStatus) {
                        // The settings provider is cloned before the profile is started. Its
                        // preference flag is set only on success, so a failed install is retried
                        // on the next run.
                        if (!XSpaceSPUtils.isProfileApp(context, "com.android.providers.settings")
                                || !EnvironmentUtils.isAppInstalledInXSpace("com.android.providers.settings", context)) {
                            boolean installStatus = ProfileAppUtils.prepareCloneApps("com.android.providers.settings", context);
                            XSpaceLog.logDebug("ProInitUtils", "pkg :com.android.providers.settings ,installStatus:" + installStatus);
                            if (installStatus) {
                                XSpaceSPUtils.setProfileApp(context, "com.android.providers.settings", true);
                            }
                        }

                        // If getUserInfo returns null, the call on it throws, the catch logs it,
                        // and isInit stays false.
                        boolean isInit = false;
                        try {
                            UserInfo currentUserInfo = ProfileUserUtils.getUserInfo(context, ProfileUserUtils.profileUserId);
                            isInit = currentUserInfo.isInitialized();
                        } catch (Exception e) {
                            VLog.d("ProInitUtils","User-Init-error:" + e);
                        }

                        VLog.d("ProInitUtils","User-Init:" + isInit);
                        // A start is attempted whenever either condition holds. For example, the
                        // started flag is present but isInit is false: the start still runs.
                        if (!XSpaceSPUtils.isProUserStarted(context) || !isInit) {
                            ActivityManager activityManager = context.getSystemService(ActivityManager.class);
                            boolean startSuccess = false;
                            try {
                                // startProfile is called by reflection with the profile's
                                // UserHandle, and the result is cast to boolean. Any reflection or
                                // cast failure leaves startSuccess false.
                                startSuccess = (boolean) ReflectUtils.on(activityManager)
                                        .call("startProfile", UserHandle.of(ProfileUserUtils.profileUserId)).get();
                            } catch (Exception e) {
                                VLog.d("ProInitUtils", "startProfile-error:" + e);
                                FfpmReporter.recordEvent(1, 1, "10113_17", VLog.getStackTraceString(e));
                            }

                            VLog.d("ProInitUtils","startProfile-result:" + startSuccess);

                            // The started flag is also recorded when the start failed but the user
                            // was already initialized.
                            if (startSuccess || isInit) {
                                XSpaceSPUtils.markProUserStarted(context);
                            }

                            // A failed start is reported here with a fixed message, in addition to
                            // any stack trace the catch block reported.
                            if (!startSuccess) {
                                FfpmReporter.recordEvent(1, 1, "10113_17", "startProfile");
                            }
                        }

                        // Initialization is read again so the check below sees the state after the
                        // start attempt.
                        isInit = false;
                        try {
                            UserInfo currentUserInfo = ProfileUserUtils.getUserInfo(context, ProfileUserUtils.profileUserId);
                            isInit = currentUserInfo.isInitialized();
                        } catch (Exception e) {
                            VLog.d("ProInitUtils","User-Init-error:" + e);
                        }

                        if (!isInit) {
                            long lastTime = XSpaceSPUtils.getLastHandleXspaceRestrict(context);
                            // The gap is an absolute difference, so a stored time in the future
                            // also counts as elapsed. With a stored value of 0, the gap is the
                            // whole current epoch time and always passes.
                            long loseTime = Math.abs(System.currentTimeMillis() - lastTime);
                            if (loseTime >= 5 * 60 * 1000) { // 5 * 60 * 1000 -> 5 min
                                // The two checks are exclusive. A nonzero stored time reports an
                                // init event; a zero stored time instead records the current time
                                // as the init date.
                                if (XSpaceSPUtils.getLastHandleXspaceRestrict(XSpaceApp.getAppContext()) != 0) {
                                    FfpmReporter.recordEvent(1, 1, "10113_17", "INIT");
                                }
                                if (XSpaceSPUtils.getLastHandleXspaceRestrict(XSpaceApp.getAppContext()) == 0) {
                                    XSpaceSPUtils.setProUserInitDate(XSpaceApp.getAppContext(), System.currentTimeMillis());
                                }
                            }
                        }

                        // Core packages are cloned unconditionally through prepareCloneApps. After
                        // a successful install, the settings package has two of its activities
                        // disabled in the profile, and any package in isolatedApps is restricted.
                        for (String pkg : ProfileAppUtils.coreApps) {
                            if (!XSpaceSPUtils.isProfileApp(context, pkg) || !EnvironmentUtils.isAppInstalledInXSpace(pkg, context)) {
                                boolean installStatus = ProfileAppUtils.prepareCloneApps(pkg, context);
                                XSpaceLog.logDebug("ProInitUtils", "pkg :" + pkg + " ,installStatus:" + installStatus);
                                if (installStatus) {
                                    if (TextUtils.equals(pkg, "com.android.settings")) {
                                        ProfileAppUtils.setupXspaceProfile();
                                    }
                                    XSpaceSPUtils.setProfileApp(context, pkg, true);
                                    if (ProfileAppUtils.isolatedApps.contains(pkg)) {
                                        IsolateUtils.restrictPackage(pkg);
                                    }
                                }
                            }
                        }

                        XSpaceLog.logDebug("ProInitUtils", "proUser-IconApp start");
                        // Counts icon packages that are usable in the profile, either present
                        // before this pass or installed now. For example, gallery present plus
                        // camera newly installed gives 2.
                        int successCount = 0;
                        for (String pkg : ProfileAppUtils.iconApps) {
                            // Presence is sampled before any install. A package that was present
                            // but lacked its preference flag is still counted even if prepareApps
                            // then returns false.
                            boolean pkgExists = EnvironmentUtils.isAppInstalledInXSpace(pkg, context);
                            boolean installState = false;
                            if (!XSpaceSPUtils.isProfileApp(context, pkg) || !pkgExists) {
                                // Icon packages go through prepareApps, which applies per-package
                                // conditions. Each one installed here is restricted whether or not
                                // it is in isolatedApps.
                                boolean installStatus = ProfileAppUtils.prepareApps(pkg, context);
                                XSpaceLog.logDebug("ProInitUtils", "pkg:" + pkg + " ,installStatus:" + installStatus);
                                if (installStatus) {
                                    XSpaceSPUtils.setProfileApp(context, pkg, true);
                                    IsolateUtils.restrictPackage(pkg);
                                    installState = true;
                                }
                            }

                            XSpaceLog.logDebug("ProInitUtils", "pkg:" + pkg + " ,pkgExits:" + pkgExists
                                    + " ,installState:" + installState);

                            if (pkgExists || installState) {
                                successCount++;
                            }
                        }

                        XSpaceLog.logDebug("ProInitUtils", "successCount" + successCount);
                        // One usable icon package is enough to mark the profile ready, both in
                        // memory and in preferences. A count of zero leaves both values as they
                        // were rather than clearing them.
                        if (successCount > 0) {
                            proUserReady = true;
                            XSpaceSPUtils.setProUserSetted(context, true);
                        }

                        // The init-done broadcast is sent only on the first entry, and only if the
                        // profile is ready now or was marked ready on an earlier run. setPackage
                        // limits delivery to one package.
                        if (XSpaceSPUtils.isFirstEnterXspaceOs41(context)
                                && (proUserReady || XSpaceSPUtils.isProUserSetted(context))) {
                            Intent intent = new Intent("com.vivo.xspace.PROUSER_INIT_DONE");
                            intent.setPackage("com.vivo.xspace");
                            context.sendBroadcast(intent);
                        }
                        XSpaceLog.logDebug("ProInitUtils", "proUser-IconApp end");

                        // Office packages are handled after the ready broadcast, so readiness
                        // never waits on them.
                        for (String pkg : ProfileAppUtils.officeApps) {
                            if (!XSpaceSPUtils.isProfileApp(context, pkg) || !EnvironmentUtils.isAppInstalledInXSpace(pkg, context)) {
                                boolean installStatus = ProfileAppUtils.prepareApps(pkg, context);
                                XSpaceLog.logDebug("ProInitUtils", "pkg:" + pkg + " ,installStatus:" + installStatus);
                                if (installStatus) {
                                    XSpaceSPUtils.setProfileApp(context, pkg, true);
                                    IsolateUtils.restrictPackage(pkg);
                                }

                                // For this one player package, the block runs whether or not the
                                // install succeeded. It enables the app in the profile unless
                                // EnvironmentUtils.isUninstallableInLauncher returns true.
                                if (TextUtils.equals(pkg, "com.vivo.base.player")) {
                                    if (!EnvironmentUtils.isUninstallableInLauncher()) {
                                        ProfileAppUtils.setAppEnabled(pkg);
                                    }
                                }
                            }
                        }

                        // Dependency packages get the same clone-then-restrict handling as core
                        // packages. Four of the five are listed in isolatedApps.
                        for (String pkg : ProfileAppUtils.dependencyApps) {
                            if (!XSpaceSPUtils.isProfileApp(context, pkg) || !EnvironmentUtils.isAppInstalledInXSpace(pkg, context)) {
                                boolean installStatus = ProfileAppUtils.prepareCloneApps(pkg, context);
                                XSpaceLog.logDebug("ProInitUtils", "pkg :" + pkg + " ,installStatus:" + installStatus);
                                if (installStatus) {
                                    if (TextUtils.equals(pkg, "com.android.settings")) {
                                        ProfileAppUtils.setupXspaceProfile();
                                    }
                                    XSpaceSPUtils.setProfileApp(context, pkg, true);
                                    if (ProfileAppUtils.isolatedApps.contains(pkg)) {
                                        IsolateUtils.restrictPackage(pkg);
                                    }
                                }
                            }
                        }

                        // Runs after all installs. It adds the APK view filter for the profile and
                        // builds the cached package and uid summary, which is skipped if a summary
                        // is already cached.
                        ProfileAppUtils.addCrossProfileFilter();
                        ProfileAppUtils.initProAppContent(context);
                    }
                }
            }).start();
        }
    }
}
