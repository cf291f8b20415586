// Stand-in for the vendor widget library's font-weight helper com.torviria.core.utils.VTextWeightUtils (not on Maven Central).
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The vendor ROM ships the Hanyi variable font; without it the system default typeface is used
 * at the asked weight.
 */
public class VTextWeightUtils {
    /**
     * @param fontFamily  the font family number (0 = default)
     * @param fontWeight  the weight, either a CSS weight (100..1000) or a Hanyi number (1..99, x10)
     * @param useDefault  fall back to the default typeface when no weight is given
     * @param hanyiFont   whether the Hanyi font is wanted
     */
    public static Typeface setHanYiTypeface(int fontFamily, int fontWeight, boolean useDefault, boolean hanyiFont) {
        int weight = fontWeight > 0 && fontWeight < 100 ? fontWeight * 10 : fontWeight;
        if (weight <= 0 || weight > 1000) {
            return useDefault ? Typeface.DEFAULT : null;
        }
        return Typeface.create(Typeface.DEFAULT, weight, false);
    }

    /** Weight 55 of the Hanyi scale, a regular-to-medium weight. */
    public static void setTextWeight55(TextView textView) {
        if (textView != null) {
            textView.setTypeface(setHanYiTypeface(0, 55, true, true));
        }
    }

    /** Whether the ROM has the variable-weight (OS 14) font; without the vendor font it does not. */
    public static boolean isNewTextWeight() {
        return android.os.FtBuild.getRomVersion() >= 14.0f;
    }

    /** The typeface at a Hanyi weight (e.g. 60 gives weight 600). */
    public static Typeface getHanYiTypeface(int weight) {
        return setHanYiTypeface(0, weight, true, true);
    }

    /** The OS 14 typeface at a Hanyi weight; the text size in dp does not change the face here. */
    public static Typeface getHanYiTypefaceRom14(int weight, int textSizeDp) {
        return setHanYiTypeface(0, weight, true, true);
    }

    public static void setTextWeight60(TextView textView) {
        setTextWeightCustom(textView, 60);
    }

    public static void setTextWeight65(TextView textView) {
        setTextWeightCustom(textView, 65);
    }

    public static void setTextWeight70(TextView textView) {
        setTextWeightCustom(textView, 70);
    }

    /** The typeface at a Hanyi weight (e.g. 60 gives weight 600). */
    public static void setTextWeightCustom(TextView textView, int weight) {
        if (textView != null) {
            textView.setTypeface(setHanYiTypeface(0, weight, true, true));
        }
    }

    /** The OS 14 weight; without the vendor font the same as setTextWeightCustom. */
    public static void setTextWeightRom14(TextView textView, int weight) {
        setTextWeightCustom(textView, weight);
    }
}
