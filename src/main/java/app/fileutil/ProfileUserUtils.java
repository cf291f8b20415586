/*
 * Resolves the profile user id, a delete flag and the managed-profile user type through reflection
 * on platform classes, falling back to fixed values when a field cannot be read. It then creates,
 * removes and inspects that profile user and writes a deletion setting for it. One UserManager is
 * cached in a static field by whichever method runs first. Every method catches its exceptions and
 * reports failure through its return value or the log.
 */
package app.fileutil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.compat.util.FfpmReporter;
import app.compat.util.XSpaceLog;

import reflect.ReflectUtils;

import vivo.util.VLog;

public class ProfileUserUtils {

    private static final String TAG = "ProfileUserUtils";
    /**
     * The init worker sets this before creating the profile, so a second worker is not started.
     */
    public static boolean profileCreating = false;

    /**
     * Replaced in the static block by the reflected UserHandle field or the fallback value.
     */
    public static int profileUserId = -1;
    public static int deleteSystemAppFlag = -1;
    private static String profileUserType = "";
    private static UserManager userManager = null;

    static {
        try {
            // If the field cannot be read, the reflection call throws and the catch uses the
            // fallback value.
            profileUserId = (int) ReflectUtils.onClass(UserHandle.class)
                    .field("XSPACE_USER_ID")
                    .get();
        } catch (Exception e) {
            profileUserId = 666;
            XSpaceLog.logDebug(TAG, "xspace-profile-userId error:" + e);
        }

        XSpaceLog.logDebug(TAG, "xspace-profile-userId:" + profileUserId);

        if (deleteSystemAppFlag == -1) {
            try {
                // Same reflect-or-fallback pattern, applied to the delete flag.
                deleteSystemAppFlag = (int) ReflectUtils.onClass(PackageManager.class)
                        .field("DELETE_SYSTEM_APP")
                        .get();
            } catch (Exception e) {
                deleteSystemAppFlag = 4;
                XSpaceLog.logDebug(TAG, "DELETE_SYSTEM_APP error:" + e);
            }

            XSpaceLog.logDebug(TAG, "DELETE_SYSTEM_APP:" + deleteSystemAppFlag);
        }

        if (TextUtils.isEmpty(profileUserType)) {
            try {
                // The user type found here is passed to createProfileForUser on SDK levels above
                // Q.
                profileUserType = (String) ReflectUtils.onClass(UserManager.class)
                        .field("USER_TYPE_PROFILE_MANAGED")
                        .get();
            } catch (Exception e) {
                profileUserType = "android.os.usertype.profile.MANAGED";
                XSpaceLog.logDebug(TAG, "USER_TYPE_PROFILE_MANAGED error:" + e);
            }

            XSpaceLog.logDebug(TAG, "USER_TYPE_PROFILE_MANAGED:" + profileUserType);
        }

        // Left null so the first method that needs a manager fetches it from its Context.
        userManager = null;
    }

    /**
     * Returns true without creating anything when the profile id is already among user 0's enabled
     * profiles. Otherwise it creates the profile under parent user 0 by reflection, passing the
     * user type only on SDK levels above Q.
     */
    public static boolean createProfileUser(Context context) {
        try {
            if (userManager == null) {
                userManager = UserManager.get(context);
            }
            if (userManager == null) {
                VLog.d(TAG, "createProfileForUser sUserManager null");
                return false;
            }

            int[] profileIds = userManager.getProfileIds(0, true);
            for (int userId : profileIds) {
                if (userId == profileUserId) {
                    return true; // user already exists
                }
            }

            UserInfo userInfo = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                userInfo = (UserInfo) ReflectUtils.on(userManager)
                        .call("createProfileForUser", "XSpace User",
                                profileUserType, 0x80000000, 0).get();
            } else {
                userInfo = (UserInfo) ReflectUtils.on(userManager)
                        .call("createProfileForUser", "XSpace User",
                                0x80000000, 0).get();
            }
            // A null result counts as failure. Reflection errors go to the catch instead, which
            // also reports the stack trace.
            if (userInfo == null) {
                VLog.d(TAG, "createProfileForUser userInfo null");
                return false;
            }
            return true;
        } catch (Exception e) {
            VLog.d(TAG, "createProfileForUser failed:" + e);
            FfpmReporter.recordEvent(1, 1, "10113_16", VLog.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Removes the profile user by reflection and returns the platform's result. A missing manager
     * or any error gives false.
     */
    public static boolean deleteProfileUser(Context context) {
        try {
            if (userManager == null) {
                userManager = (UserManager) ReflectUtils.onClass(UserManager.class)
                        .call("get", context).get();
            }
            if (userManager == null) {
                VLog.d(TAG, "deleteProfileUser UserManager null");
                return false;
            }

            boolean removeSucess = (boolean) ReflectUtils.on(userManager).call("removeUser", profileUserId).get();
            return removeSucess;
        } catch (Exception e) {
            VLog.e(TAG, "createProfileForUser failed:" + e);
        }
        return false;
    }

    /**
     * Returns null when the manager is unavailable or the lookup throws.
     */
    public static UserInfo getUserInfo(Context context, int userId) {
        UserInfo userInfo = null;
        try {
            if (userManager == null) {
                userManager = UserManager.get(context);
            }
            if (userManager == null) {
                VLog.d(TAG, "createProfileForUser sUserManager null");
                return null;
            }

            userInfo = userManager.getUserInfo(userId);
        } catch (Exception e) {
            VLog.d(TAG, "getUserInfo failed:" + e);
        }

        return userInfo;
    }

    /**
     * Starts as true, so an exception during the query reports the user as unlocked, while a
     * missing manager reports false.
     */
    public static boolean isUserUnlocked(Context context, int profiledId) {
        boolean unlockStatus = true;
        try {
            if (userManager == null) {
                userManager = UserManager.get(context);
            }
            if (userManager == null) {
                VLog.d(TAG, "isUserUnlocked sUserManager null");
                return false;
            }
            unlockStatus = userManager.isUserUnlocked(UserHandle.of(profiledId));
        } catch (Exception e) {
            VLog.d(TAG, "isUserUnlocked failed:" + e);
        }

        VLog.d(TAG, "UserUnlock-status:" + unlockStatus + ", userId:" + profiledId);

        return unlockStatus;
    }

    /**
     * Stores 1 for true and 0 for false in a secure setting. Writing it needs the
     * WRITE_SECURE_SETTINGS permission, and a failure is only logged.
     */
    public static void restrictProUserDelete(Context context, boolean isForbidDelete) {
        try {
            XSpaceLog.logDebug(TAG, "restrictProUserDelete: " + isForbidDelete);
            Settings.Secure.putInt(context.getContentResolver(), "xspace_user_removable", isForbidDelete ? 1 : 0);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "restrictProUserDelete Exception: " + e.getMessage());
        }
    }
}
