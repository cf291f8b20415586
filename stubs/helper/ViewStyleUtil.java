// Stand-in for the vendor tips SDK's view style helper helper.ViewStyleUtil (not on Maven Central).
package helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torviria.core.utils.VFontSizeLimitUtils;

/** Applies the SDK's text style to a view: its text is capped at a font-size level (1..7). */
public final class ViewStyleUtil {
    private ViewStyleUtil() {
    }

    public static void applyStyle(Context context, View view, int maxFontLevel) {
        if (view instanceof TextView) {
            VFontSizeLimitUtils.resetFontsizeIfneeded(context, (TextView) view, maxFontLevel);
        }
    }
}
