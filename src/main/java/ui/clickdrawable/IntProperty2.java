/*
 * Adapts Property<T, Integer> so that subclasses receive an unboxed int; set is final and forwards
 * every write to setIntValue.
 */
package ui.clickdrawable;

import android.util.Property;

public abstract class IntProperty2<T> extends Property<T, Integer> {
    public IntProperty2(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void set(T object, Integer value) {
        setIntValue(object, value);
    }

    public abstract void setIntValue(T object, int value);
}
