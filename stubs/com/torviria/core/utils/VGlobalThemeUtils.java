// Stand-in for the vendor widget library's global theme helper com.torviria.core.utils.VGlobalThemeUtils (not on Maven Central).
package com.torviria.core.utils;

import android.content.Context;

/**
 * A global theme replaces the widget's own resources with same-named ones of a theme package.
 * When no global theme applies, the widget's resource is used.
 */
public class VGlobalThemeUtils {
    private static final String THEME_PACKAGE = "com.evmerel.theme.resources";

    /** A global theme applies when the theme resource package is installed. */
    public static boolean isApplyGlobalTheme(Context context) {
        try {
            context.getPackageManager().getPackageInfo(THEME_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The theme's resource of that name and type when a global theme applies, else resId. */
    public static int getGlobalIdentifier(Context context, int resId, boolean applyGlobal, String name,
                                          String type, String themePackage) {
        if (!applyGlobal) {
            return resId;
        }
        int id = context.getResources().getIdentifier(name, type, themePackage);
        return id != 0 ? id : resId;
    }

    /** The theme's resource named name (package "vivo") when a global theme applies, else resId. */
    public static int getGlobalIdentifier(Context context, int resId, boolean applyGlobal, String name) {
        return getGlobalIdentifier(context, resId, applyGlobal, name, context.getResources().getResourceTypeName(resId), "vivo");
    }

    /** The id of the named resource in the package, 0 when there is none. */
    public static int getGlobalIdentifier(Context context, String name, String type, String pkg) {
        return context.getResources().getIdentifier(name, type, pkg);
    }
}
