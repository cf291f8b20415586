/*
 * Theme attribute lookups are layered: resolveViewAttr supplies the view's class name,
 * resolveAttrByName turns a missing attribute into an exception naming the caller and the
 * attribute's resource name, and resolveAttr does the lookup itself.
 */
package theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 从主题中解析属性值
 */
public class ThemeAttrResolver {

    /**
     * 在 context 的主题中解析属性，主题没有该属性时返回 null
     */
    @Nullable
    public static TypedValue resolveAttr(@NonNull Context context, @AttrRes int attrId) {
        TypedValue typedValue = new TypedValue();
        // The true flag follows references, so the value holds the final data rather than the
        // referring attribute.
        if (context.getTheme().resolveAttribute(attrId, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    /**
     * 解析属性的值；主题没有该属性时抛出 IllegalArgumentException，异常信息带上调用方给的名字
     */
    public static int resolveAttrByName(@NonNull Context context, @AttrRes int attrId, String name) {
        TypedValue typedValue = resolveAttr(context, attrId);
        if (typedValue == null) {
            throw new IllegalArgumentException(name + " requires a value for the "
                    + context.getResources().getResourceName(attrId) + " attribute to be set in the app theme.");
        }
        // Gives the raw data word, whatever the value's type.
        return typedValue.data;
    }

    /**
     * 在 view 的 context 主题中解析属性的值，名字取 view 的类名
     */
    public static int resolveViewAttr(@NonNull View view, @AttrRes int attrId) {
        return resolveAttrByName(view.getContext(), attrId, view.getClass().getCanonicalName());
    }
}
