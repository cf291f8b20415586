package app.widget.anim;

import android.view.View;

import java.lang.reflect.Method;

import sdk.log.SdkLog;

/**
 * Drives animated widget views of the older kind, which do not implement ShortcutCallback, by
 * reflection. Such a view has a public onActive(int motion, int direction); the class that
 * declares it is their common base, and its onInactive(int motion) and
 * getWidgetDeepShortcutsData() are looked up once from there.
 */
public final class AnimWidgetReflect {

    private static AnimWidgetReflect instance;

    public Method onActiveMethod;
    public Method onInactiveMethod;
    public Method getWidgetDeepShortcutsDataMethod;

    public static synchronized AnimWidgetReflect getInstance() {
        if (instance == null) {
            instance = new AnimWidgetReflect();
        }
        return instance;
    }

    public boolean isAnimView(View view) {
        if (view == null) {
            return false;
        }
        if (onActiveMethod == null) {
            Method active = findMethod(view.getClass(), "onActive", int.class, int.class);
            if (active != null) {
                Class<?> base = active.getDeclaringClass();
                onInactiveMethod = findMethod(base, "onInactive", int.class);
                getWidgetDeepShortcutsDataMethod = findMethod(base, "getWidgetDeepShortcutsData");
                onActiveMethod = active;
            }
        }
        return onActiveMethod != null && onActiveMethod.getDeclaringClass().isInstance(view);
    }

    public void activate(View view, int motion, int direction) {
        if (onActiveMethod == null) {
            SdkLog.debug("BBKAnimWidgetBaseReflect", "onActive method not found");
            return;
        }
        try {
            onActiveMethod.invoke(view, motion, direction);
        } catch (Exception e) {
            SdkLog.errorWithThrowable("BBKAnimWidgetBaseReflect", "onActive error, " + view, e);
        }
    }

    public String motionName(int motion) {
        if (motion == 4) {
            return "motion_window_resume";
        }
        return "motion_" + motion;
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
