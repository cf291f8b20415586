// Stand-in for the vendor widget library's font-size cap helper com.torviria.core.utils.VFontSizeLimitUtils (not on Maven Central).
package com.torviria.core.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The vendor ROM has seven font-size levels (1 smallest .. 7 largest). A widget may cap its text
 * at a level: at a larger system level its text is drawn at the cap's scale instead.
 */
public class VFontSizeLimitUtils {
    private static final float[] LEVEL_SCALES = {0.8f, 0.9f, 1.0f, 1.1f, 1.3f, 1.5f, 1.7f};
    private static final Map<TextView, Float> ORIGINAL_SIZES = new WeakHashMap<>();

    /** The level 1..7 whose scale is nearest the configuration's font scale. */
    public static int getCurFontLevel(Context context) {
        float scale = context.getResources().getConfiguration().fontScale;
        int level = 1;
        for (int i = 1; i < LEVEL_SCALES.length; i++) {
            if (Math.abs(LEVEL_SCALES[i] - scale) < Math.abs(LEVEL_SCALES[level - 1] - scale)) {
                level = i + 1;
            }
        }
        return level;
    }

    /** Draws the text at the scale of maxLevel when the system level is above it, else as styled. */
    public static void resetFontsizeIfneeded(Context context, TextView textView, int maxLevel) {
        if (context == null || textView == null || maxLevel < 1 || maxLevel > LEVEL_SCALES.length) {
            return;
        }
        Float original = ORIGINAL_SIZES.get(textView);
        if (original == null) {
            original = textView.getTextSize();
            ORIGINAL_SIZES.put(textView, original);
        }
        float scale = context.getResources().getConfiguration().fontScale;
        if (getCurFontLevel(context) > maxLevel && scale > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, original / scale * LEVEL_SCALES[maxLevel - 1]);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, original);
        }
    }
}
