/*
 * Thin wrappers over Java reflection that pass every lookup and invocation exception on to the
 * caller.
 */
package platform.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * getDeclaredMethod finds only methods declared on fromClass itself, not inherited ones.
     */
    public static <T> T invokeStatic(Class<?> fromClass, Class<T> rType, String methodName, Class<?>[] pTypes, Object... pValues) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = fromClass.getDeclaredMethod(methodName, pTypes);
        method.setAccessible(true);
        return (T) method.invoke(null, pValues);
    }

    public static Class<?> forName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
