/*
 * Small static helpers that resolve colors from theme attributes and combine colors by alpha
 * compositing. The blend methods build on each other: blendViewColors resolves two attributes,
 * blendColorsWithAlpha scales the top color's alpha, and blendColors composites that color over
 * the bottom one.
 */
package app.ui.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import theme.ThemeAttrResolver;

/**
 * Color compositing with alpha blending and theme attribute resolution.
 */
public class ColorHelper {

    /**
     * Scales the existing alpha rather than replacing it: a color alpha of 200 with alpha 128
     * gives 200*128/255 = 100 after integer division, while alpha 255 keeps the original.
     */
    @ColorInt
    public static int withAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
        int originalAlpha = Color.alpha(color);
        return ColorUtils.setAlphaComponent(color, originalAlpha * alpha / 255);
    }

    /**
     * Returns the resolved attribute's data when the resolver yields a value, and otherwise
     * fallbackId, which is used directly as a color.
     */
    @ColorInt
    public static int resolveThemeColor(@NonNull Context context, @AttrRes int attrId, @ColorInt int fallbackId) {
        TypedValue typedValue = ThemeAttrResolver.resolveAttr(context, attrId);
        if (typedValue != null) {
            return typedValue.data;
        } else {
            return fallbackId;
        }
    }

    @ColorInt
    public static int resolveThemeColorByName(Context context, @AttrRes int attrId, String fallbackId) {
        return ThemeAttrResolver.resolveAttrByName(context, attrId, fallbackId);
    }

    @ColorInt
    public static int resolveViewColor(@NonNull View view, @AttrRes int attrId) {
        return ThemeAttrResolver.resolveViewAttr(view, attrId);
    }

    @ColorInt
    public static int resolveViewColorWithDefault(@NonNull View view, @AttrRes int attrId, @ColorInt int fallbackId) {
        return resolveThemeColor(view.getContext(), attrId, fallbackId);
    }

    @ColorInt
    public static int blendColors(@ColorInt int src, @ColorInt int dst) {
        // dst is drawn over src
        return ColorUtils.compositeColors(dst, src);
    }

    /**
     * A dst alpha of 255 with ratio 0.5 becomes round(127.5) = 128 before compositing over src;
     * ratio 0 makes dst fully transparent, so src comes back unchanged.
     */
    @ColorInt
    public static int blendColorsWithAlpha(@ColorInt int src, @ColorInt int dst, @FloatRange(from = 0.0, to = 1.0) float alphaRatio) {
        dst = ColorUtils.setAlphaComponent(dst, Math.round(Color.alpha(dst) * alphaRatio));
        return blendColors(src, dst);
    }

    @ColorInt
    public static int blendViewColors(@NonNull View view, @AttrRes int srcColorId, @AttrRes int dstColorId, @FloatRange(from = 0.0, to = 1.0) float alphaRatio) {
        int srcColor = resolveViewColor(view, srcColorId);
        int dstColor = resolveViewColor(view, dstColorId);
        return blendColorsWithAlpha(srcColor, dstColor, alphaRatio);
    }
}
