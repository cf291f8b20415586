// Stand-in for the vendor widget library's pixel helper com.torviria.core.utils.VPixelUtils (not on Maven Central).
package com.torviria.core.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class VPixelUtils {
    /** dp to pixels with the system display metrics, rounded. */
    public static int dp2Px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }
}
