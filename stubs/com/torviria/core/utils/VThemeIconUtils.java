// Stand-in for the vendor widget library's theme-colour helper com.torviria.core.utils.VThemeIconUtils (not on Maven Central).
package com.torviria.core.utils;

import android.os.SystemProperties;

/**
 * Reads the system colour / fillet theme state. On the vendor ROM these values come from the
 * theme engine; here they come from system properties, so a run or a test can set them.
 */
public class VThemeIconUtils {
    private static final String PROP_COLOR_MODE = "persist.theme.system_color_mode";
    private static final String PROP_PRIMARY_COLOR = "persist.theme.system_primary_color";
    private static final String PROP_COLOR_LIST = "persist.theme.system_color_list";
    private static final String PROP_FILLET_LEVEL = "persist.theme.system_fillet_level";
    private static final String PROP_FOLLOW_COLOR = "persist.theme.follow_system_color";

    public static boolean isSystemColorModeEnable() {
        return SystemProperties.getBoolean(PROP_COLOR_MODE, false);
    }

    /** The theme's colour list (comma separated ARGB values), or null when none is set. */
    public static int[] getSystemColorList() {
        String value = SystemProperties.get(PROP_COLOR_LIST, "");
        if (value.isEmpty()) {
            return null;
        }
        String[] parts = value.split(",");
        int[] colors = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                colors[i] = (int) Long.decode(parts[i].trim()).longValue();
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return colors;
    }

    public static int getSystemPrimaryColor() {
        try {
            return (int) Long.decode(SystemProperties.get(PROP_PRIMARY_COLOR, "0")).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The corner level 0..3 of the theme, or -1 when the theme sets none. */
    public static int getSystemFilletLevel() {
        return SystemProperties.getInt(PROP_FILLET_LEVEL, -1);
    }

    public static boolean getFollowSystemColor() {
        return SystemProperties.getBoolean(PROP_FOLLOW_COLOR, true);
    }

    /**
     * Applies the system primary colour to the check box when the theme's colour mode is on;
     * with follow false, or no theme colour, the box keeps its own colour.
     */
    public static void setSystemColorOS4(android.content.Context context, boolean follow,
                                         com.torviria.widget.selection.VCheckBox checkBox) {
        if (checkBox == null || !follow || !isSystemColorModeEnable()) {
            return;
        }
        int color = getSystemPrimaryColor();
        if (color != 0) {
            checkBox.setCheckBackgroundColor(color);
        }
    }

    /** Receives the system colours for a widget, by ROM generation and day/night mode. */
    public interface ISystemColorRom14 {
        void setSystemColorByDayModeRom14(int[] colors);

        void setSystemColorNightModeRom14(int[] colors);

        void setSystemColorRom13AndLess(float alpha);

        void setViewDefaultColor();
    }

    private static final String PROP_FOLLOW_FILLET = "persist.theme.follow_system_fillet";

    /**
     * Hands the theme's colour list to the widget for the current day/night mode when it follows
     * the system colour; otherwise the widget keeps its default colours.
     */
    public static void setSystemColorOS4(android.content.Context context, boolean follow, ISystemColorRom14 callback) {
        if (callback == null) {
            return;
        }
        int[] colors = getSystemColorList();
        if (!follow || !isSystemColorModeEnable() || colors == null) {
            callback.setViewDefaultColor();
        } else if (isNightMode(context)) {
            callback.setSystemColorNightModeRom14(colors);
        } else {
            callback.setSystemColorByDayModeRom14(colors);
        }
    }

    public static boolean getFollowSystemFillet() {
        return SystemProperties.getBoolean(PROP_FOLLOW_FILLET, true);
    }

    public static boolean isNightMode(android.content.Context context) {
        if (context == null) {
            return false;
        }
        int mode = context.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        return mode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /** The colour for night mode: its RGB channels inverted, alpha kept. */
    public static int changeToNightModeColor(int color) {
        return (color & 0xFF000000) | (~color & 0x00FFFFFF);
    }

    /** The dimen id of the theme's corner level (0..3); level 1 when the theme sets none. */
    public static int getSystemFilletRadiusResIdByLevel(int level0, int level1, int level2, int level3) {
        switch (getSystemFilletLevel()) {
            case 0:
                return level0;
            case 2:
                return level2;
            case 3:
                return level3;
            default:
                return level1;
        }
    }

    /** The colour the theme gives the named key ("persist.theme." + key), else def. */
    public static int getThemeColor(android.content.Context context, String key, int def) {
        try {
            String value = SystemProperties.get("persist.theme." + key, "");
            return value.isEmpty() ? def : (int) Long.decode(value).longValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The theme's primary colour, or the app theme's accent colour when the theme sets none. */
    public static int getThemeMainColor(android.content.Context context) {
        int color = getSystemPrimaryColor();
        if (color != 0) {
            return color;
        }
        android.util.TypedValue value = new android.util.TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            return value.data;
        }
        return 0xFF456FFF;
    }

    /** True when the theme's main colour (index 2 of the list, else the first) is black. */
    public static boolean isBlackSystemColor(int[] colors) {
        if (colors == null || colors.length == 0) {
            return false;
        }
        int main = colors.length > 2 ? colors[2] : colors[0];
        return (main & 0x00FFFFFF) == 0;
    }
}
