/*
 * Lifts Android's hidden-API restrictions for the current process by reaching VMRuntime through
 * reflection on Class's own methods. The body runs at most once per process, because the flag is
 * set in finally, so a failed attempt is logged and never retried.
 */
package com.vivo.xspace.common.data;

import java.lang.reflect.Method;

import vivo.util.VLog;

public class HiddenApiBypass {
    public static boolean bootstrapped;

    public static void exemptHiddenApis() {
        if (bootstrapped) {
            return;
        }
        try {
            // Class.forName and Class.getDeclaredMethod are themselves fetched as Method objects,
            // so the VMRuntime lookups below are made through reflection calls rather than direct
            // ones.
            Method forNameMethod = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethodMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);

            Class vmRuntimeClass = (Class) forNameMethod.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntimeMethod = (Method) getDeclaredMethodMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setHiddenApiExemptionsMethod = (Method) getDeclaredMethodMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});

            Object runtime = getRuntimeMethod.invoke(null);
            // JVM class descriptors begin with "L", so this one prefix matches members of every
            // class.
            setHiddenApiExemptionsMethod.invoke(runtime, new Object[]{new String[]{"L"}});
        } catch (Throwable e) {
            VLog.w("HiddenApi", "reflect bootstrap failed:", e);
        } finally {
            bootstrapped = true;
        }
    }
}
