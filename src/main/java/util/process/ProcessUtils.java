/*
 * Reads process-wide state from the hidden ActivityThread class by reflection: the list of
 * Application objects and the current process name, plus a lookup of one Application by a fixed
 * package name. Failures are logged and give null.
 */
package util.process;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import sdk.util.SdkLog;

public class ProcessUtils {

    public static ArrayList<Application> getApplications() {
        try {
            Class<?> clz = Class.forName("android.app.ActivityThread");
            Method m = clz.getDeclaredMethod("currentActivityThread");

            m.setAccessible(true);

            // currentActivityThread is static, hence invoke(null).
            Object at = m.invoke(null);

            Field f = Class.forName("android.app.ActivityThread").getDeclaredField("mAllApplications");
            f.setAccessible(true);
            // The list returned is the object the field holds, not a copy.
            ArrayList<Application> applications = (ArrayList<Application>) f.get(at);

            return applications;
        } catch (Throwable e) {
            // Catching Throwable means missing members or blocked access also end in null.
            SdkLog.errorWithThrowable("ProcessUtil", e);
        }
        return null;
    }

    public static String getProcessName() {
        String proccessName = null;
        try {
            // The class is loaded without running its initializer, through the loader that holds
            // Application.
            Class<?> cl = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method m = cl.getDeclaredMethod("currentProcessName");

            m.setAccessible(true);

            Object proessObject = m.invoke(null);
            if (proessObject instanceof String) {
                proccessName = (String) proessObject;
            }
        } catch (Throwable e) {
            SdkLog.errorWithThrowable("ProcessUtil", e);
        }
        return proccessName;
    }

    public static Application findSpsApplication() {
        final ArrayList<Application> applications = ProcessUtils.getApplications();
        if (applications != null) {
            for (Application application : applications) {
                // First match wins; null comes back when the list can't be read or no package
                // matches.
                if (application.getPackageName().equals("com.vivo.sps")) {
                    return application;
                }
            }
        }
        return null;
    }
}
