/*
 * Turns spring-style over-scroll on or off for a scrolling view through SpringEffectHelper. When
 * enabling, it uses reflection to check whether a HorizontalScrollView's left edge glow or a
 * ScrollView's top edge glow field is still null. If that field is null, it disables the effect,
 * forces OVER_SCROLL_ALWAYS and enables the effect again. The reflected Field objects are cached
 * in static fields. A failure flag for each class makes later checks skip reflection and report
 * "not null".
 */
package com.torviria.widget.tabs;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import ui.scroll.SpringEffectHelper;

import java.lang.reflect.Field;

/**
 * 滚动控件回弹支持工具类
 */
public class OverScrollHelper {

    /**
     * Looked up once, on first use, then reused for every later view of the same class.
     */
    private static Field edgeGlowLeftField = null;
    private static Field edgeGlowTopField = null;
    /**
     * Null until a reflective lookup or read throws, then true; nothing resets it, so after one
     * failure that class is never probed again.
     */
    private static Boolean horizontalViewReflectFailed = null;
    private static Boolean scrollViewReflectFailed = null;

    /**
     * 判断HorizontalScrollView的mEdgeGlowLeft属性是否为null。
     */
    private static boolean isLeftEdgeGlowNull(HorizontalScrollView horizontalScrollView) {
        // After a failed reflection, answer false so the caller keeps its first result instead of
        // refreshing.
        if (horizontalViewReflectFailed != null && horizontalViewReflectFailed) {
            // 如果已经反射失败了，那么就不再检测
            return false;
        }
        Object mEdgeGlowLeft;
        try {
            if (edgeGlowLeftField == null) {
                Class<?> horizontalScrollViewClass = HorizontalScrollView.class;
                // getDeclaredField throws NoSuchFieldException when the platform class has no such
                // field; the catch below turns that into the sticky failure flag.
                edgeGlowLeftField = horizontalScrollViewClass.getDeclaredField("mEdgeGlowLeft");
                edgeGlowLeftField.setAccessible(true);
            }

            mEdgeGlowLeft = edgeGlowLeftField.get(horizontalScrollView);
            // A null glow object is the only case that triggers refreshSpringOverScroll in
            // setSpringScrollEnabled.
            return mEdgeGlowLeft == null;
        } catch (Exception e) {
            horizontalViewReflectFailed = true;
            return false;
        }
    }

    /**
     * HorizontalScrollView and ScrollView do not inherit from each other, so at most one branch
     * applies; any other view never triggers a refresh.
     */
    private static boolean isEdgeGlowAbsent(View view) {
        if (view instanceof HorizontalScrollView) {
            // 判断左边边缘光效初始化对象是否为空，如果为空，那么需要重新调用setSpringScrollEnabled()
            return isLeftEdgeGlowNull((HorizontalScrollView) view);
        } else if (view instanceof ScrollView) {
            // 判断顶部边缘光效初始化对象是否为空，如果为空，那么需要重新调用setSpringScrollEnabled()
            return isTopEdgeGlowNull((ScrollView) view);
        } else {
            // 兼容其他View，暂时默认不需要重新调用setSpringScrollEnabled()
            return false;
        }
    }

    /**
     * 判断ScrollView的mEdgeGlowTop属性是否为null。
     */
    private static boolean isTopEdgeGlowNull(ScrollView scrollView) {
        if (scrollViewReflectFailed != null && scrollViewReflectFailed) {
            // 如果已经反射失败了，那么就不再检测
            return false;
        }
        Object mEdgeGlowTop;
        try {
            if (edgeGlowTopField == null) {
                Class<?> scrollViewClass = ScrollView.class;
                edgeGlowTopField = scrollViewClass.getDeclaredField("mEdgeGlowTop");
                edgeGlowTopField.setAccessible(true);
            }

            mEdgeGlowTop = edgeGlowTopField.get(scrollView);
            return mEdgeGlowTop == null;
        } catch (Exception e) {
            scrollViewReflectFailed = true;
            return false;
        }
    }

    /**
     * 重新刷新边缘光效，实现重新初始化。
     */
    private static boolean refreshSpringOverScroll(View view) {
        // Disables first so the enable below starts from an off state; the mode is forced to
        // ALWAYS in between, and only the result of the final enable call is returned.
        SpringEffectHelper.setSpringEffect(view.getContext(), view, false);
        view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        return SpringEffectHelper.setSpringEffect(view.getContext(), view, true);
    }

    /**
     * 为滚动控件设置回弹
     */
    public static boolean setSpringScrollEnabled(Context context, View view, boolean enable) {
        // The disable path uses the view's own context and ignores the context argument.
        if (!enable) {
            return SpringEffectHelper.setSpringEffect(view.getContext(), view, false);
        }
        // The refresh result replaces this first result only when the edge glow field read back as
        // null.
        boolean result = SpringEffectHelper.setSpringEffect(context, view, true);
        if (isEdgeGlowAbsent(view)) {
            result = refreshSpringOverScroll(view);
        }
        return result;
    }

}
