/*
 * Wraps Java reflection so that callers get null instead of exceptions. findMethod looks a method
 * up, and the two invoke helpers make it accessible and call it. The caught failures are logged
 * and turned into null, so callers such as PolicyQuery test the result for null before using it.
 */
package devicepolicy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import vivo.util.VLog;

public class ReflectUtil2 {
    /**
     * getMethod treats null parameterTypes as an empty list and finds public methods, including
     * inherited ones; getDeclaredMethod also finds non-public ones, but only those declared on
     * this class.
     */
    public static Method findMethod(Class intanceClass, String methodName, Class[] parameterTypes) {
        Method method = null;
        try {
            method = intanceClass.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            VLog.d("VivoReflectUtil", e.toString());
            // Fall back to non-public methods declared on the class itself
            try {
                method = intanceClass.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException ex) {
                VLog.d("VivoReflectUtil", ex.toString());
            }
        }
        return method;
    }

    public static Object invokeMethod(Object instance, Method method, Object... args) {
        try {
            // setAccessible(true) lets non-public methods returned by the getDeclaredMethod
            // fallback be called.
            method.setAccessible(true);
            return method.invoke(instance, args);
        } catch (IllegalAccessException e) {
            VLog.d("VivoReflectUtil", e.toString());
            return null;
        } catch (IllegalArgumentException e) {
            VLog.d("VivoReflectUtil", e.toString());
            return null;
        } catch (InvocationTargetException e) {
            VLog.d("VivoReflectUtil", e.toString());
            return null;
        }
    }

    /**
     * Unlike invokeMethod, this logs at error level and also catches the NullPointerException that
     * invoke throws when instance is null for an instance method.
     */
    public static Object invokeWithoutArgs(Object instance, Method method) {
        try {
            method.setAccessible(true);
            return method.invoke(instance, new Object[0]);
        } catch (IllegalAccessException e) {
            VLog.e("VivoReflectUtil", e.toString());
            return null;
        } catch (IllegalArgumentException e) {
            VLog.e("VivoReflectUtil", e.toString());
            return null;
        } catch (InvocationTargetException e) {
            VLog.e("VivoReflectUtil", e.toString());
            return null;
        } catch (NullPointerException e) {
            VLog.e("VivoReflectUtil", e.toString());
            return null;
        }
    }
}
