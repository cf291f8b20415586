/*
 * Reads the OS version from the android.os.FtBuild class through reflection, using a lazily
 * created singleton so the lookup happens once per process. The constructor looks up the methods
 * and leaves them null when the class or a method is absent. In that case getOsVersion returns
 * null and the version check returns false.
 */
package platform.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sdk.util.SdkLog;

public class FtOsInfo {
    private Class<?> buildClass;
    private Method osNameMethod;
    private Method osVersionMethod;
    private static FtOsInfo instance;

    /**
     * Lookups stop at the first failure, so if getOsName is missing, the version method is not
     * looked up either.
     */
    private FtOsInfo() {
        buildClass = null;
        osNameMethod = null;
        osVersionMethod = null;
        try {
            buildClass = Class.forName("android.os.FtBuild");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            osNameMethod = buildClass.getDeclaredMethod("getOsName");
            osNameMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            osNameMethod = null;
            return;
        }

        try {
            osVersionMethod = buildClass.getDeclaredMethod("getOsVersion");
            osVersionMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            osVersionMethod = null;
        }
    }

    public synchronized static FtOsInfo getInstance() {
        if (instance == null) {
            instance = new FtOsInfo();
        }
        return instance;
    }

    public String getOsVersion() {
        if (osVersionMethod != null) {
            try {
                Object object = osVersionMethod.invoke(null);
                if (object != null) {
                    return (String) object;
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                SdkLog.debug("FtBuild", "Invoke failed!", e);
            }
        }

        return null;
    }

    /**
     * Compares the version as a float, so 12.1 counts as above 12 while 12 and 12.0 do not; a
     * version string that is not a number throws NumberFormatException from here.
     */
    public boolean isOsVersionAbove12() {
        String version = getOsVersion();
        if (version != null) {
            float verVal = Float.parseFloat(version);
            if (verVal > 12) {
                return true;
            }
        }
        return false;
    }
}
