/*
 * Reads an Android system property by reflectively calling the static SystemProperties.get(String,
 * String). It returns defValue when the lookup or the call throws, and debug-logs every result.
 */
package app.util;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    public static String getSystemProperty(String key, String defValue) {
        String value = defValue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class<?>[]{String.class, String.class});
            // The receiver passed to invoke is ignored because get is static.
            value = (String) get.invoke(c, new Object[]{key, defValue});
        } catch (Exception t) {
            AnimLog.error("ReflectUtils", "Reflect exception : " + t.toString());
        }
        AnimLog.debug("ReflectUtils", "value = " + value);
        return value;
    }
}
