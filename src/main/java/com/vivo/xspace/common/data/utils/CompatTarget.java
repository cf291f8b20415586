/*
 * Wraps a class looked up by name and calls its methods reflectively, turning failures into a
 * logged error and a null result. Callers cannot tell a method that returned null from a call that
 * failed.
 */
package com.vivo.xspace.common.data.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import vivo.util.VLog;

public class CompatTarget {
    /**
     * Stays null when the class name could not be resolved at construction.
     */
    private Class targetClass;

    private CompatTarget(String className) {
        try {
            targetClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            VLog.e("CompatTarget", "CompatTarget: ", e);
        }
    }

    public static CompatTarget create(String className) {
        return new CompatTarget(className);
    }

    public Object invokeMethod(Object object, String methodName, Class[] parameterTypes, Object[] args) {
        // The method is looked up again on every call; no Method object is cached.
        Method method = ReflectionUtils.getMethodOrNull(targetClass, methodName, parameterTypes);
        if (method != null) {
            try {
                return method.invoke(object, args);
            } catch (IllegalAccessException | InvocationTargetException | NullPointerException e) {
                VLog.e("CompatTarget", "getObjFunc: ", e);
            }
        }
        return null;
    }

    public Object invokeStaticMethod(String methodName, Class[] parameterTypes, Object[] args) {
        // Method.invoke ignores the receiver for static methods, so null is passed.
        return invokeMethod(null, methodName, parameterTypes, args);
    }
}
