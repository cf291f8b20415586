/*
 * Reads biometric lockout state from face and fingerprint managers through reflection, so that
 * hidden framework methods can be called. Face and fingerprint lockout queries both go through
 * getLockoutMode, which takes the first sensor's id and asks for that sensor's mode for the
 * current user. Every reflective read catches its exception, logs it and falls back to 0. The
 * global face-count flag is read once from secure settings and kept in a static.
 */
package app.compat.util;

import android.content.ContentResolver;
import android.hardware.face.FaceManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.UserHandleUtils;

import java.util.List;

import reflect.ReflectUtils;
import vivo.util.VLog;

public class BiometricLockoutUtils {
    /**
     * Acts as a cache with three states: -1 means not yet read, and any other value is the stored
     * setting value. Access to it is not synchronized.
     */
    private static int supportGlobalFaceCount = -1;

    public static int getFaceLockoutMode(@NonNull FaceManager faceManager) {
        return getLockoutMode(faceManager);
    }

    public static int getFaceFailedTimes(@NonNull FaceManager faceManager) {
        int failedTimes = 0;
        try {
            // If the hidden method is absent or throws, the method returns the initial 0, which is
            // the same value as zero recorded attempts.
            failedTimes = ((Integer) ReflectUtils.on(faceManager).call("getFaceLockoutAttemptTimes").get()).intValue();
            VLog.i("FaceLockoutUtil", "failedTimes = " + failedTimes);
            return failedTimes;
        } catch (Exception e) {
            VLog.e("FaceLockoutUtil", "getFailedTimes exception: " + e.getMessage());
            return failedTimes;
        }
    }

    public static int getFingerprintLockoutMode(@NonNull FingerprintManager fingerprintManager) {
        return getLockoutMode(fingerprintManager);
    }

    public static int getLockoutMode(@NonNull Object manager) {
        int lockoutMode = 0;
        try {
            List<Object> properties = (List) ReflectUtils.on(manager).call("getSensorPropertiesInternal").get();
            // Only the first reported sensor is used. An empty list throws here, so the method
            // returns 0.
            Object sensorProperties = properties.get(0);
            int sensorId = ((Integer) ReflectUtils.on(sensorProperties).field("sensorId").get()).intValue();
            VLog.d("FaceLockoutUtil", "sensorId = " + sensorId);
            int userId = UserHandleUtils.getCurrentUserIdSafe();
            // The user id is resolved on every call rather than cached, so a user switch is picked
            // up on the next query.
            lockoutMode = ((Integer) ReflectUtils.on(manager).call("getLockoutModeForUser", Integer.valueOf(sensorId), Integer.valueOf(userId)).get()).intValue();
            VLog.i("FaceLockoutUtil", "lockoutMode = " + lockoutMode);
        } catch (Exception e) {
            VLog.e("FaceLockoutUtil", "getLockoutMode exception: " + e.getMessage());
        }
        return lockoutMode;
    }

    public static boolean isSupportGlobalFaceCount() {
        if (supportGlobalFaceCount == -1) {
            ContentResolver contentResolver = XSpaceApp.getAppContext().getContentResolver();
            int userId = UserHandleUtils.getCurrentUserIdSafe();
            try {
                // A missing setting reads as 0, so only an explicit 1 counts as supported. If the
                // reflective call throws, the cache stays -1 and the read is retried on the next
                // call.
                supportGlobalFaceCount = ((Integer) ReflectUtils.onClass(Settings.Secure.class).call("getIntForUser", contentResolver, "support_global_face_count", 0, Integer.valueOf(userId)).get()).intValue();
                VLog.i("FaceLockoutUtil", "isSupportGlobalFaceCount: " + supportGlobalFaceCount);
            } catch (Exception e) {
                VLog.e("FaceLockoutUtil", "getIntForUser exception: " + e.getMessage());
            }
        }
        return supportGlobalFaceCount == 1;
    }
}
