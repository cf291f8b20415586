/*
 * Reads android.os.SystemProperties values through the ReflectUtils call chain, casting the
 * returned object to int or String.
 */
package app.compat.util;

import reflect.ReflectUtils;

public class SystemPropertyHelper {
    public static int getInt(final String key,int def) {
        return (int) ReflectUtils.onClass("android.os.SystemProperties").call("getInt", key,def).get();
    }

    public static String get(final String key) {
        return (String) ReflectUtils.onClass("android.os.SystemProperties").call("get", key).get();
    }
}
