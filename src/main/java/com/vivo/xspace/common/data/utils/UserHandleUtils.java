/*
 * Reads Android user ids through reflection on ActivityManager and UserHandle. The Safe and
 * fallback wrappers log failures and return user 0, or true for isHostUser.
 */
package com.vivo.xspace.common.data.utils;

import android.app.ActivityManager;
import android.os.UserHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import app.compat.util.XSpaceLog;

import reflect.ReflectUtils;

public class UserHandleUtils {
    /**
     * A null result fails at the unboxing cast; getCurrentUserIdSafe and isHostUser catch that.
     */
    public static int getCurrentUserId() {
        return (Integer) ReflectUtils.on(ActivityManager.class).call("getCurrentUser").get();
    }

    private static Method getMethodOrNull(Class clazz, String name, Class... parameterTypes) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            XSpaceLog.logError("UserHandleUtils", "getMethod: " + clazz);
            XSpaceLog.logError("UserHandleUtils", "getMethod: " + name);
            XSpaceLog.logError("UserHandleUtils", "getMethod: " + Arrays.toString(parameterTypes));
            XSpaceLog.logError("UserHandleUtils", "getMethod: " + e);
            return null;
        }
    }

    public static int getCurrentUserIdSafe() {
        int currentUserId = 0;
        try {
            currentUserId = getCurrentUserId();
        } catch (Exception e) {
            XSpaceLog.logError("UserHandleUtils", "isHostUser: getUserId " + e);
        }

        return currentUserId;
    }

    public static int getUserIdFromUid(int uid) {
        // The method is looked up on every call; when it is missing or invoke fails, the result is
        // 0, so a failure looks the same as user 0.
        Method method = getMethodOrNull(UserHandle.class, "getUserId", int.class);
        if (method != null) {
            try {
                return (int) method.invoke(null, uid);
            } catch (IllegalAccessException | InvocationTargetException e) {
                XSpaceLog.logError("UserHandleUtils", "getUserId: " + e);
            }
        }

        return 0;
    }

    public static boolean isHostUser() {
        try {
            // The expression reduces to getMyUserId() == 0. For example, current 10 and mine 0
            // gives !(true && false) = true, while current 0 and mine 10 gives !(true && true) =
            // false. getCurrentUserId is still called, so its failure also lands in the catch and
            // yields true.
            return !((getCurrentUserId() != 0 || UserHandleUtils.getMyUserId() != 0)
                    && (getCurrentUserId() == 0 || UserHandleUtils.getMyUserId() != 0));
        } catch (Exception e) {
            XSpaceLog.logError("UserHandleUtils", "isHostUser: getUserId " + e);
            return true;
        }
    }

    public static int getMyUserId() {
        return (Integer) ReflectUtils.on(UserHandle.class).call("myUserId").get();
    }
}
