/*
 * Two reflection helpers that turn a failed lookup into a logged error and a null result instead
 * of an exception, so callers only need a null check.
 */
package com.vivo.xspace.common.data.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import app.compat.util.XSpaceLog;

import vivo.util.VLog;

public class ReflectionUtils {
    private static final String TAG = ReflectionUtils.class.getSimpleName() + " ";
    /**
     * Reads a field declared directly on clazz, bypassing access checks; obj is the instance to
     * read from. A missing field, access failure or wrong instance is logged and returns null,
     * which callers cannot tell apart from a field that holds null.
     */
    public static Object getFieldValue(Class clazz, Object obj, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (NoSuchFieldException e) {
            XSpaceLog.logError(TAG, e.toString());
        } catch (IllegalAccessException e) {
            XSpaceLog.logError(TAG,  e.toString());
        } catch (IllegalArgumentException e) {
            XSpaceLog.logError(TAG, e.toString());
        }

        return null;
    }

    public static Method getMethodOrNull(Class clazz,  String name, Class... parameterTypes) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            VLog.e(TAG, "getMethod: " + clazz);
            VLog.e(TAG,  "getMethod: " + name);
            VLog.e(TAG,  "getMethod: " + Arrays.toString(parameterTypes));
            VLog.e(TAG, "getMethod: ", e);
            return null;
        }
    }
}
