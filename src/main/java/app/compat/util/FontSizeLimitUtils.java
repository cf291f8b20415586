/*
 * Caps text sizes so that views and paints render no larger than a chosen font-scale level, even
 * when the system font scale is set higher. The font-scale levels come from a system property
 * holding floats separated by semicolons, with a built-in table as the fallback. They are cached
 * in a static array after the first lookup. The current system scale is mapped to a 1-based level.
 * When that level exceeds the caller's limit, the size is divided by the current scale and
 * multiplied by the limit level's scale. All failures are logged and leave sizes unchanged.
 */
package app.compat.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FontSizeLimitUtils {
    /**
     * Holds the cached level table. It is null until getFontScaleLevels first runs and is then
     * reused for the life of the process.
     */
    private static float[] levels = null;

    private static int getSystemFontLevel(Context context) {
        float currentFontScale = context.getResources().getConfiguration().fontScale;
        float[] fontLevels = getFontScaleLevels();
        for (int i = 0; i < fontLevels.length; i++) {
            // The 0.001 tolerance absorbs float rounding, so a scale equal to a table entry
            // matches that entry. With the default table, a scale of 1.12 stops at index 3 and
            // yields level 4.
            if (currentFontScale < fontLevels[i] + 0.001f) {
                return i + 1;
            }
        }
        // A scale above every entry falls back to level 3 rather than to the table length.
        return 3;
    }

    public static float[] getFontScaleLevels() {
        float[] cached = levels;
        if (cached != null) {
            return cached;
        }
        try {
            String sysLevel = getSystemProperty("persist.vivo.font_size_level");
            XSpaceLog.logDebug("FontSizeLimitUtils", "getSysLevel: " + sysLevel);
            if (sysLevel != null) {
                String[] tempLevels = sysLevel.split(";");
                // The array is assigned before parsing starts. If an entry fails to parse, the
                // exception reaches the catch and the default table then replaces the array.
                levels = new float[tempLevels.length];
                for (int i = 0; i < tempLevels.length; i++) {
                    levels[i] = Float.parseFloat(tempLevels[i]);
                }
                return levels;
            }
        } catch (Exception e) {
            XSpaceLog.logError("FontSizeLimitUtils", "getSysLevel error=" + e.getMessage());
        }
        // The default table has seven entries, so valid levels run from 1 to 7.
        float[] defaultLevels = {0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};
        levels = defaultLevels;
        return defaultLevels;
    }

    public static String getSystemProperty(String key) {
        try {
            Method method = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            // The method is invoked statically through reflection because the class is hidden. Any
            // failure returns null, which getFontScaleLevels treats as an absent property.
            return (String) method.invoke(null, key);
        } catch (Exception e) {
            XSpaceLog.logError("FontSizeLimitUtils", "getSystemProperties exception, e = " + e.getMessage());
            return null;
        }
    }

    public static void limitPaintTextSize(Context context, Paint paint, int limitLevel) {
        if (paint != null) {
            try {
                int systemLevel = getSystemFontLevel(context);
                float[] fontLevels = getFontScaleLevels();
                // Limiting applies only when the limit is positive, the current level is above it,
                // and the current level indexes into the table.
                if (limitLevel > 0 && systemLevel > limitLevel && systemLevel <= fontLevels.length) {
                    // This removes the current scale and applies the limit's scale. For example,
                    // 28 px at scale 1.25 (level 5) limited to level 3 becomes 28 / 1.25 * 1.0 =
                    // 22.4 px.
                    float limitSize = (paint.getTextSize() / context.getResources().getConfiguration().fontScale) * fontLevels[limitLevel - 1];
                    XSpaceLog.logDebug("FontSizeLimitUtils", "need limit font size, current sys level=" + systemLevel + ", limit level=" + limitLevel + ", current size=" + paint.getTextSize() + ", limit size=" + limitSize);
                    paint.setTextSize(limitSize);
                }
            } catch (Exception e) {
                XSpaceLog.logError("FontSizeLimitUtils", "resetFontSizeIfNeeded error=" + e.getMessage());
            }
        }
    }

    public static void limitTextView(Context context, TextView textView, int limitLevel) {
        if (textView != null) {
            List<TextView> list = new ArrayList<>();
            list.add(textView);
            // The single view is wrapped in a list so that it shares the batch path, including its
            // checks and logging.
            limitTextViews(context, list, limitLevel);
        }
    }

    public static void limitTextViews(Context context, List<TextView> textViews, int limitLevel) {
        try {
            int systemLevel = getSystemFontLevel(context);
            float[] fontLevels = getFontScaleLevels();
            if (limitLevel > 0 && systemLevel > limitLevel && systemLevel <= fontLevels.length && textViews != null) {
                for (TextView textView : textViews) {
                    if (textView == null) {
                        XSpaceLog.logDebug("FontSizeLimitUtils", "Null TextView");
                    } else {
                        float limitSize = (textView.getTextSize() / context.getResources().getConfiguration().fontScale) * fontLevels[limitLevel - 1];
                        XSpaceLog.logDebug("FontSizeLimitUtils", "need limit font size, current sys level=" + systemLevel + ", limit level=" + limitLevel + ", current size=" + textView.getTextSize() + ", limit size=" + limitSize);
                        // getTextSize reports pixels, so the new size is set in pixel units to
                        // avoid scaling it a second time.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitSize);
                    }
                }
            }
        } catch (Exception e) {
            XSpaceLog.logError("FontSizeLimitUtils", "resetFontSizeIfNeeded error=" + e.getMessage());
        }
    }
}
