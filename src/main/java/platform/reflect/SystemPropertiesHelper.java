/*
 * Reads system properties through the hidden android.os.SystemProperties class by reflection,
 * using a lazily created singleton; the get method is looked up on first use and cached.
 */
package platform.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sdk.util.SdkLog;

public class SystemPropertiesHelper {
    private static SystemPropertiesHelper instance;
    private Class<?> systemPropertiesClass;
    private Method getMethod;

    private SystemPropertiesHelper() {
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static SystemPropertiesHelper getInstance() {
        if (instance == null) {
            synchronized (SystemPropertiesHelper.class) {
                if (instance == null) {
                    instance = new SystemPropertiesHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns what SystemProperties.get reports for the property, and falls back to defaultValue
     * when the class is missing or the reflective call throws.
     */
    public String get(String property, String defaultValue) {
        try {
            if (systemPropertiesClass != null) {
                if (getMethod == null) {
                    getMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
                    getMethod.setAccessible(true);
                }
                return (String) getMethod.invoke(null, property, defaultValue);
            } else {
                SdkLog.errorTag("SystemPropertiesDelegate", "get but SystemProperties class is null");
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
