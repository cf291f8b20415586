// Stand-in for the vendor widget library's resource helper com.torviria.core.utils.VResUtils (not on Maven Central).
package com.torviria.core.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class VResUtils {
    /** Converts dp to pixels with the system display metrics. */
    public static int dp2Px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    public static int getColor(android.content.Context context, int colorRes) {
        return context.getResources().getColor(colorRes, context.getTheme());
    }

    public static String getString(android.content.Context context, int stringRes, Object... args) {
        return context.getString(stringRes, args);
    }

    public static int getDimensionPixelSize(android.content.Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static android.graphics.drawable.Drawable getDrawable(android.content.Context context, int drawableRes) {
        return context.getResources().getDrawable(drawableRes, context.getTheme());
    }

    public static int getInteger(android.content.Context context, int integerRes) {
        return context.getResources().getInteger(integerRes);
    }

    /** The id of the named resource in the package, 0 when there is none. */
    public static int getIdentifier(android.content.Context context, String name, String type, String pkg) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    /** A real resource id has a package byte (the top byte) other than 0. */
    public static boolean isAvailableResId(int resId) {
        return resId != 0 && (resId >>> 24) != 0;
    }

    /** Pixels to dp with the system display metrics, rounded. */
    public static int px2Dp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static android.content.res.ColorStateList getColorStateList(android.content.Context context, int colorRes) {
        return context.getResources().getColorStateList(colorRes, context.getTheme());
    }

    /** The colour with its alpha byte replaced by alpha (0 to 255). */
    public static int setAlphaComponent(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
