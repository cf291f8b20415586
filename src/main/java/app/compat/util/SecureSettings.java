/*
 * Reads and writes secure settings for a desktop entrance switch ("see_from_desktop") and a secret
 * password, and checks device security, root and SELinux state. isDoubleUpSlideEnabled runs a
 * one-time first-use check, recorded as a key, that may switch the entrance off.
 * registerPasswordObserver and unregisterPasswordObserver share one static observer field, so only
 * the last registered observer is tracked. The other methods build a settings intent or copy
 * intent extras.
 */
package app.compat.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.XSpaceUtils;

import java.util.Stack;

import command.CommandRunner;

public class SecureSettings {

    public static boolean doubleUpSlideEnabled;
    public static boolean keyguardSecure;
    public static boolean secretLockSet;
    public static Stack<Activity> activityStack = new Stack<>();
    private static ContentObserver passwordObserver;

    /**
     * A missing setting reads as 1 (enabled). Example: first call, no secret password and feature
     * disabled: the switch is written as 0 and false is returned; later calls skip the check and
     * read 0, so they also return false.
     */
    public static boolean isDoubleUpSlideEnabled(Context context) {
        int value = Settings.Secure.getInt(context.getContentResolver(),
                "see_from_desktop", 1);
        if (!XSpaceUtils.getBooleanKeyData("xspace_double_up_entrance_show_set")) {
            boolean containSecret = hasSecretPassword(context);
            // The record is written before the decision, so the first-use check runs once even if
            // writing the switch fails.
            XSpaceUtils.addRecord("xspace_double_up_entrance_show_set", true);
            if (!containSecret && EnvironmentUtils.isFeatureDisabled()) {
                setDoubleUpSlideSwitch(context, 0);
                return false;
            }
        }
        XSpaceLog.logDebug("SecureUtils", "getDoubleUpSlideSwitch status = " + value);
        return value > 0;
    }

    public static Intent createChooseSecretLockIntent(Context context) {
        Intent intent = new Intent();
        // Passes the caller's package name to the settings activity named below.
        intent.putExtra("package_name", context.getPackageName());
        intent.setComponent(
                new ComponentName("com.android.settings",
                        "com.vivo.settings.secret.ChooseSecretLockGeneric"));
        return intent;
    }

    public static boolean isDeviceSecure(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
    }

    public static boolean hasSecretPassword(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "secret_password_type", 0) > 0;
    }

    public static boolean isRootSelinuxEnforcing() {
        String prop = SystemPropertyHelper.get("persist.sys.is_root");
        // True only when the property is exactly "1" and the SELinux check is negative. A failed
        // check counts as not enforcing, so "1" then still yields true.
        return "1".equals(prop) && !isSelinuxEnforcing();
    }

    public static void registerPasswordObserver(Context context, ContentObserver passwordObserver1) {
        // Replaces the stored reference without unregistering any earlier observer.
        passwordObserver = passwordObserver1;
        context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("secret_password_type"), false, passwordObserver);
    }

    public static void safeCopyParcelableExtra(Intent source, Intent target, final String name, Class clazz) {
        try {
            Parcelable parcel = source.getParcelableExtra(name);
            // Needs an exact class match, so subclasses are rejected. A missing extra or a class
            // mismatch is logged, and target is left unchanged.
            if (parcel == null || parcel.getClass() != clazz) {
                XSpaceLog.logError("SecureUtils", "safeCopyParcelableArg parcel:" + parcel);
                return;
            }
            target.putExtra(name, parcel);
        } catch (Exception e) {
            XSpaceLog.logErrorWithCause("SecureUtils", "", e);
        }
    }

    private static boolean isSelinuxEnforcing() {
        boolean enforcing = false;
        try {
            String key = "Ar2pNv4JgLT64337yIgCTIm2ddLivD464nVM/lyKbU7dSJc030l9txiFCBpfbCNH/m7cetdaykgVejbQdvVHu22bz62jxG/bWIW2tk776iKwAoofLovifzsixUWynm4lpO9+1RpGV/M3L/PnlLTKPvvkPNvZepKchpRh7DeyQdqR2rVAEDKiq6A0PI56l8zuiyKnCjCALvvzFTSwzweMz+4iNxe0rhSDLM08iBCn4T0Rz3jS17zE2xWdvUHWhsg5MA6WJQaEADdtmG7J63i0aFNMXZePfN1Y51zGw0scykCqcM3o0rU5a4nBLmpsmZagf2/J7oUCieHNfzXcgUB1qA==";

            // Runs the stored command string through CommandRunner with a limit of 1000.
            String res = CommandRunner.run(key, null, 1000);

            XSpaceLog.logDebug("SecureUtils", "selinux status:" + res);
            // Null or empty output, output without "Enforcing", or any exception all leave the
            // result false.
            if (!TextUtils.isEmpty(res) && res.contains("Enforcing")) {
                enforcing = true;
            }
        } catch (Exception e) {
            XSpaceLog.logError("SecureUtils", "seSecure error:" + e.toString());
        }
        return enforcing;
    }


    public static void setDoubleUpSlideSwitch(Context context, int value) {
        try {
            Settings.Secure.putInt(context.getContentResolver(),
                    "see_from_desktop", value);
            // After the write, observers of XSpaceUtils.seeFromDesktopUri are notified; a failure
            // in either step is logged, not thrown.
            XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.seeFromDesktopUri, null, 32768);
        } catch (Exception e) {
            XSpaceLog.logErrorWithCause("SecureUtils", "", e);
        }
    }

    public static void unregisterPasswordObserver(Context context) {
        if (passwordObserver != null) {
            context.getContentResolver().unregisterContentObserver(passwordObserver);
            // Cleared so a second unregister call does nothing.
            passwordObserver = null;
        }
    }
}
