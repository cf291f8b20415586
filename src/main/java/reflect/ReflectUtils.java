/*
 * Reflective calls and field reads share one wrapper that holds a target object and the class to
 * search. Method lookup walks the class and its superclasses over members of any visibility, then
 * falls back to the public methods. Field lookup walks only the superclass chain, so the nearest
 * declaration wins. Found members are made accessible where the platform allows it, and results
 * are rewrapped with on(...), so calls chain.
 */
package reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Fluent reflection helper: on(object) or onClass(type) wraps a target, call(...) and field(...)
 * give the wrapped result, get() unwraps it. A Class given to on(...) is taken as the type, so
 * call(...) and field(...) reach its static members. Failures surface as ReflectException.
 */
public class ReflectUtils {
    private final Object object;
    private final Class<?> type;

    private ReflectUtils(Object object, Class<?> type) {
        this.object = object;
        this.type = type;
    }

    public static ReflectUtils on(Object object) {
        if (object instanceof Class) {
            return onClass((Class<?>) object);
        }
        // A null value gets Object as its type, so lookups on it search only Object's members.
        return new ReflectUtils(object, object == null ? Object.class : object.getClass());
    }

    public static ReflectUtils onClass(Class<?> clazz) {
        return new ReflectUtils(null, clazz);
    }

    public static ReflectUtils onClass(String className) {
        try {
            return onClass(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    /** Calls the method that takes these arguments; a void method gives a wrapped null. */
    public ReflectUtils call(String name, Object... args) {
        // call(name, null) hands over no array at all; it is read as one null argument, so a
        // one-parameter method is looked for.
        if (args == null) {
            args = new Object[]{null};
        }
        Method method = findMethod(name, args);
        try {
            // Static methods get a null receiver. A result that is itself a Class becomes a type
            // wrapper, so chained calls reach its static members.
            return on(method.invoke(Modifier.isStatic(method.getModifiers()) ? null : object, args));
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the called method, so callers see that exception
            // rather than the reflection wrapper.
            throw new ReflectException(e.getCause() != null ? e.getCause() : e);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new ReflectException(e);
        }
    }

    public ReflectUtils field(String name) {
        Field field = findField(name);
        try {
            return on(field.get(Modifier.isStatic(field.getModifiers()) ? null : object));
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    /** The wrapped value (for a wrapped type, null). */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private Method findMethod(String name, Object[] args) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                    // Overloads are not ranked: the first fitting method in subclass-to-superclass
                    // order wins, and getDeclaredMethods gives no fixed order within a class.
                    return accessible(m);
                }
            }
        }
        // Reaches public methods declared in interfaces, which the superclass walk above never
        // visits.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                return accessible(m);
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + "." + name));
    }

    private Field findField(String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return accessible(c.getDeclaredField(name));
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new ReflectException(new NoSuchFieldException(type.getName() + "." + name));
    }

    private static <T extends AccessibleObject> T accessible(T member) {
        try {
            // setAccessible can fail at run time, for example across module boundaries.
            member.setAccessible(true);
        } catch (RuntimeException e) {
            // public members stay callable
        }
        return member;
    }

    /**
     * Example: parameters (int, String) match arguments (5, null), since int is checked as Integer
     * and null fits any reference type; arguments (null, "x") do not, as null cannot fill a
     * primitive. No widening is done, so a Long never fits an int parameter.
     */
    private static boolean matches(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            if (args[i] == null) {
                if (params[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(params[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * After the eight primitives only void remains, so it maps to Void.
     */
    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) {
            return Integer.class;
        } else if (c == long.class) {
            return Long.class;
        } else if (c == boolean.class) {
            return Boolean.class;
        } else if (c == float.class) {
            return Float.class;
        } else if (c == double.class) {
            return Double.class;
        } else if (c == short.class) {
            return Short.class;
        } else if (c == byte.class) {
            return Byte.class;
        } else if (c == char.class) {
            return Character.class;
        }
        return Void.class;
    }

    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
