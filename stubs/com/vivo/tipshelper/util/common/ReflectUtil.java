// Stand-in for the vendor tips SDK's reflection helper com.vivo.tipshelper.util.common.ReflectUtil (not on Maven Central).
package com.vivo.tipshelper.util.common;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;

import java.lang.reflect.Method;

/**
 * Reaches hidden or vendor-only framework members by reflection. Every call fails safely: a member
 * the framework lacks is logged and skipped.
 */
public final class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    private ReflectUtil() {
    }

    /** The system property's value, or "" when it is unset or unreadable. */
    public static String getSystemProperties(String key) {
        return getSystemProperties(key, "");
    }

    /** The system property's value, or def when it is unset or unreadable. */
    public static String getSystemProperties(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            SLog.w(TAG, "getSystemProperties " + key + ": " + e);
            return def;
        }
    }

    /** The vendor View.setNightMode(int); stock Android has no such method, so it is skipped there. */
    public static void setViewNightMode(View view, int mode) {
        if (view == null) {
            return;
        }
        try {
            Method method = View.class.getMethod("setNightMode", int.class);
            method.invoke(view, mode);
        } catch (Exception e) {
            SLog.w(TAG, "setViewNightMode: " + e);
        }
    }

    /** Sets the web content's force-dark mode (0 off, 1 auto, 2 on). */
    public static void setWebViewDarkMode(WebSettings settings, int mode) {
        if (settings == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        try {
            Method method = WebSettings.class.getMethod("setForceDark", int.class);
            method.invoke(settings, mode);
        } catch (Exception e) {
            SLog.w(TAG, "setWebViewDarkMode: " + e);
        }
    }

    /**
     * Turns off the vendor window's slide-to-dismiss gesture for the dialog. Stock Android dialog
     * windows have no such gesture, so there is nothing to turn off and the call is only logged.
     */
    public static void disableWindowSlide(Dialog dialog) {
        SLog.v(TAG, "disableWindowSlide: no slide gesture on this window " + dialog);
    }
}
