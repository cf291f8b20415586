// Stand-in for the vendor widget library's reflection helper com.torviria.core.utils.VReflectionUtils (not on Maven Central).
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Calls the vendor ROM's night-mode methods (Canvas/View.setNightMode) when the framework has
 * them; on a framework without them nothing happens.
 */
public class VReflectionUtils {
    public static void setCanvasNightMode(Canvas canvas, int mode) {
        invoke(canvas, mode);
    }

    public static void setNightMode(View view, int mode) {
        invoke(view, mode);
    }

    private static void invoke(Object target, int mode) {
        if (target == null) {
            return;
        }
        try {
            Method method = target.getClass().getMethod("setNightMode", int.class);
            method.invoke(target, mode);
        } catch (Exception e) {
            // The framework has no night-mode switch for this object.
        }
    }

    /** Calls the named public method of the object; null when it is missing or fails. */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(name, types);
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    /** A new object of the named class; null when the class is missing or fails to build. */
    public static Object newInstance(String className, Class<?>[] types, Object[] args) {
        try {
            return Class.forName(className).getConstructor(types).newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }
}
