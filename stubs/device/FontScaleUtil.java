// Stand-in for the vendor tips SDK's font-scale helper device.FontScaleUtil (not on Maven Central).
package device;

import android.content.Context;

/** The system font scale and the text ratio the tips page is drawn at. */
public final class FontScaleUtil {
    private FontScaleUtil() {
    }

    /** The configuration's font scale; 1.0 without a context. */
    public static float getFontScale(Context context) {
        if (context == null || context.getResources() == null) {
            return 1.0f;
        }
        return context.getResources().getConfiguration().fontScale;
    }

    /** The page text ratio for a font scale, rounded to two decimals; non-positive scales give 1. */
    public static float computeRatio(float fontScale) {
        if (fontScale <= 0) {
            return 1.0f;
        }
        return Math.round(fontScale * 100f) / 100f;
    }
}
