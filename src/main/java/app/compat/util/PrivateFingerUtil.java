/*
 * Calls a two-int getEnrolledFingerprints on FingerprintManager through reflection. It searches
 * the class and its superclasses for a declared method of that name and makes it accessible before
 * invoking it. Each step returns null on failure, so callers must handle a null list.
 */
package app.compat.util;

import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;

import java.lang.reflect.Method;
import java.util.List;

import vivo.util.VLog;

public class PrivateFingerUtil {
    private static final String TAG = "PrivateFingerUtil";

    public static List<Fingerprint> getEnrolledFingerprints(FingerprintManager fingerprintManager, int userId) {
        // Always passes 7 as the second int. The result is null when the manager is null, the
        // method is not found, or the invocation throws.
        return (List<Fingerprint>) invokeGetEnrolledFingerprints(fingerprintManager, userId, 7);
    }

    /**
     * 获取私有方法
     */
    public static Method getDeclaredMethodAll(Object obj, String methodName,
                                              Class<?>... parameterTypes) {
        Class<?> clazz = obj.getClass();
        // Walks from the runtime class up to, but excluding, Object, and logs each class that
        // lacks the method. A null obj throws at getClass before the loop starts.
        while (clazz != Object.class) {
            try {
                 Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                VLog.e(TAG, "getDeclaredMethodAll " + methodName + "," + e.toString());
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    private static Object invokeGetEnrolledFingerprints(FingerprintManager fingerprintManager, int userId, int groupId) {
        if (fingerprintManager == null) {
            return null;
        }
        Class<?>[] parameterTypes = new Class[]{int.class, int.class};
        return invokeMethod(fingerprintManager, "getEnrolledFingerprints",
                parameterTypes, new Object[]{userId, groupId});
    }

    public static Object invokeMethod(Object obj, String methodName,
                                            Class<?>[] parameterTypes, Object[] args) {
        Method targetMethod = getDeclaredMethodAll(obj, methodName, parameterTypes);
        if (targetMethod == null) {
            VLog.e(TAG, "invokeMethod: " + methodName + " is not exist!");
            return null;
        }

        // setAccessible lets private or package-private methods found on any class in the chain be
        // invoked.
        targetMethod.setAccessible(true);
        Object result = null;
        try {
            // Invocation errors are logged and give null, which is also the result of a void
            // method.
            result = targetMethod.invoke(obj, args);
        } catch (Exception e) {
            VLog.e(TAG, "invokeMethod " + methodName + "," + e.toString());
        }
        return result;
    }
}
