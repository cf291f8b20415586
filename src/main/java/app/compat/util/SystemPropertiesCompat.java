package app.compat.util;

import android.annotation.SuppressLint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import vivo.util.VLog;

/**
 * <p> Class to provide a method to get SystemProperties.
 */
public class SystemPropertiesCompat {
    private static Class systemPropertiesClass = null;
    private static Method getBooleanMethod = null;
    private static Method getMethod = null;
    private static Method getWithDefaultMethod = null;
    private static Method getIntMethod = null;

    /**
     * Get string value of property.
     *
     * @param property the name of property
     * @return string the value of property
     */
    public static String get(String property) {
        ensureMethodsLoaded();
        // Returns "" when the class or method could not be loaded, or when the call fails.
        if (getMethod != null) {
            try {
                return (String) getMethod.invoke(null, property);
            } catch (IllegalAccessException e) {
                VLog.e("SystemPropertiesCompat", "IllegalAccessException: " + e.getMessage());
            } catch (InvocationTargetException e) {
                VLog.e("SystemPropertiesCompat", "InvocationTargetException: "
                        + e.getMessage());
            }
        }
        return "";
    }

    /**
     * Get string value of property, with a default value.
     *
     * @param property the name of property
     * @param def      default value
     * @return string the value of property, or def if it cannot be read
     */
    public static String getWithDefault(String property, String def) {
        ensureMethodsLoaded();
        // def is also returned when reflection is unavailable, not only when the property is
        // unset.
        if (getWithDefaultMethod != null) {
            try {
                return (String) getWithDefaultMethod.invoke(null, property,
                        def);
            } catch (IllegalAccessException e) {
                VLog.e("SystemPropertiesCompat", "IllegalAccessException: " + e.getMessage());
            } catch (InvocationTargetException e) {
                VLog.e("SystemPropertiesCompat", "InvocationTargetException: "
                        + e.getMessage());
            }
        }
        return def;
    }

    /**
     * Get int type value of property.
     *
     * @param property the name of property
     * @param def      default value
     * @return int the value of property
     */
    public static int getInt(String property, int def) {
        ensureMethodsLoaded();
        // Falls back to def when reflection is unavailable or the call fails.
        if (getIntMethod != null) {
            try {
                return (int) getIntMethod.invoke(null, property, def);
            } catch (IllegalAccessException e) {
                VLog.e("SystemPropertiesCompat", "IllegalAccessException: " + e.getMessage());
            } catch (InvocationTargetException e) {
                VLog.e("SystemPropertiesCompat", "InvocationTargetException: "
                        + e.getMessage());
            }
        }
        return def;
    }

    /**
     * Looks up the SystemProperties class and its methods once by reflection.
     */
    @SuppressLint("PrivateApi")
    private static void ensureMethodsLoaded() {
        // systemPropertiesClass is assigned before the method lookups. If one lookup throws, the
        // methods after it stay null and are never retried, so their getters return fallbacks. If
        // the class itself is missing, it stays null and the lookup is tried again on every call.
        if (systemPropertiesClass == null) {
            try {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                // getMethod matches public members only.
                getBooleanMethod = systemPropertiesClass.getMethod("getBoolean",
                        String.class, boolean.class);
                getMethod = systemPropertiesClass.getMethod("get", String.class);
                getWithDefaultMethod = systemPropertiesClass.getMethod("get",
                        String.class, String.class);
                getIntMethod = systemPropertiesClass.getMethod("getInt",
                        String.class, int.class);
            } catch (ClassNotFoundException e) {
                VLog.e("SystemPropertiesCompat", "ClassNotFoundException: ", e);
            } catch (NoSuchMethodException e) {
                VLog.e("SystemPropertiesCompat", "NoSuchMethodException: ", e);
            }
        }
    }
}
