/*
 * Reads and writes system and secure settings that control fingerprint and face unlock for the
 * XSpace feature, and checks whether the current user has enrolled fingerprints. When a setting is
 * missing or a call throws, the readers log it and return false instead of throwing.
 * isXspaceFingerprintVerifyEnabled combines the stored verify-way value with an enrollment check,
 * using PrivateFingerUtil on API level R and the reflective hasEnrolledFingerprints path on every
 * other level. disableFingerPrint writes 0 to that same verify-way key, which makes the combined
 * check return false afterwards.
 */
package app.compat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.UserHandleUtils;

import java.util.List;

import reflect.ReflectUtils;

public class BiometricsUtils {

    /**
     * Writing 0 puts the verify-way outside the 1 or 2 that isXspaceFingerprintVerifyEnabled
     * accepts. Any failure is logged and swallowed.
     */
    public static void disableFingerPrint(Context context) {
        try {
            Settings.System.putInt(context.getContentResolver(), "xspace_fingerprint_verify_way", 0);
        } catch (Exception ex) {
            XSpaceLog.logError(TAG, "disableFingerPrint Exception: " + ex.getMessage());
        }
    }

    /**
     * Uses the getInt overload that has no default, so a missing key throws, lands in the catch
     * and returns false.
     */
    public static boolean isFaceUnlockPrivacyEnabled(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            return Settings.Secure.getInt(contentResolver, "faceunlock_privacy_enabled") != 0;
        } catch (Exception ex) {
            XSpaceLog.logError(TAG, "getFaceUnlockPrivacyStatus :" + ex);
            return false;
        }
    }

    /**
     * Builds an action intent bound to the settings package, with a target extra of "fingerprint".
     * The caller must start it.
     */
    public static Intent getFingerprintVerifyIntent() {
        final Intent intent = new Intent("android.intent.vivo.VivoTempSecurity");
        intent.setPackage("com.android.settings");
        intent.putExtra("to_which_app", "fingerprint");
        return intent;
    }

    /**
     * Only SettingNotFoundException is caught here, whereas the face check catches any exception.
     */
    public static boolean isFpUnlockPrivacyEnabled(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            return Settings.System.getInt(contentResolver, "finger_secure_open") != 0;
        } catch (Settings.SettingNotFoundException ex) {
            XSpaceLog.logError(TAG, "getFpUnlockPrivacyStatus SettingNotFoundException:" + ex);
            return false;
        }
    }

    /**
     * Calls getEnrolledFingerprints by reflection with the current user id and a second int
     * argument. Any failure, such as a null manager or a missing method, leaves list null, so the
     * method returns false.
     */
    public static boolean hasEnrolledFingerprints(Context context) {
        List<Fingerprint> list = null;
        try {
            Object obj = context.getSystemService(FingerprintManager.class);
            int id = UserHandleUtils.getCurrentUserId();
            Object[] args = {id, 16777215};
            Object o = ReflectUtils.on((FingerprintManager) obj)
                    .call("getEnrolledFingerprints", args)
                    .get();
            list = (List<Fingerprint>) o;
        } catch (Exception ex) {
            XSpaceLog.logError(TAG, "hasEnrolledFingerprints error :" + ex.getMessage());
        }
        return (list != null) && !list.isEmpty();
    }

    public static boolean hasFingerprintFeature(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.fingerprint");
    }

    /**
     * Returns true only when fingerprints exist and the stored value is 1 or 2. For example, a
     * stored 2 with one enrolled print gives true, while a stored 0 gives false whatever is
     * enrolled.
     */
    public static boolean isXspaceFingerprintVerifyEnabled(Context context) {
        int isPrivateFingerprintEnable;
        try {
            isPrivateFingerprintEnable = Settings.System.getInt(context.getContentResolver(), "xspace_fingerprint_verify_way");
            XSpaceLog.logDebug(TAG, "isPrivateFingerprintEnable:" + isPrivateFingerprintEnable);
            boolean hasFp = false;
            // On API level R, enrollment is read through PrivateFingerUtil inside its own catch,
            // so an error there just leaves hasFp false.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                try {
                    List<Fingerprint> list = PrivateFingerUtil.getEnrolledFingerprints(
                            context.getSystemService(FingerprintManager.class),
                            UserHandleUtils.getCurrentUserId());
                    if (list != null && list.size() > 0) {
                        hasFp = true;
                    }
                } catch (Exception ex) {
                    XSpaceLog.logError(TAG, "getAllFingerprints error :" + ex.getMessage());
                }
            } else {
                hasFp = hasEnrolledFingerprints(context);
            }
            XSpaceLog.logDebug(TAG, "has_fingerprint:" + hasFp + " ,version:" + Build.VERSION.SDK_INT);
            return hasFp && (isPrivateFingerprintEnable == 1 || isPrivateFingerprintEnable == 2);
        } catch (Settings.SettingNotFoundException ex) {
            XSpaceLog.logError(TAG, "getXspaceVerifyWay SettingNotFoundException: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Reads through the application context, so it needs no Context argument. Any non-zero value
     * counts as integrated.
     */
    public static boolean isPrivateFingerprintIntegrated() {
        try {
            ContentResolver contentResolver = XSpaceApp.getAppContext().getContentResolver();
            int integrate = Settings.System.getInt(contentResolver, "exclusive_fp_support_xspace");
            XSpaceLog.logDebug(TAG, "privacy-finger support :" + integrate);
            return integrate != 0;
        } catch (Exception ex) {
            XSpaceLog.logError(TAG, "isPrivateFingerprintIntegrate :" + ex);
            return false;
        }
    }

    private static final String TAG = "BiometricsUtils";
}
