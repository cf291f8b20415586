/*
 * Reports whether the system setting cur_font_type holds 0, and treats a missing setting as a
 * non-default font.
 */
package app.compat.util;

import android.content.Context;
import android.provider.Settings;

public class FontUtils {
    private static final FontUtils instance = new FontUtils();

    private FontUtils() {
    }

    public static boolean isSystemDefaultFont(Context context) {
        try {
            // getLong throws when the key is absent, and that case falls through to the false
            // result below.
            if (Settings.System.getLong(context.getContentResolver(), "cur_font_type") == 0) {
                XSpaceLog.logDebug("FontUtils", "isSystemDefaultFont: true");
                return true;
            }
        } catch (Settings.SettingNotFoundException snfe) {
            XSpaceLog.logError("FontUtils", "isSystemDefaultFont: " + snfe);
        }
        XSpaceLog.logDebug("FontUtils", "isSystemDefaultFont: false");
        return false;
    }
}
