// Stand-in for the vendor widget library's string helper com.torviria.core.utils.VStringUtils (not on Maven Central).
package com.torviria.core.utils;

public class VStringUtils {
    /** True for null or a zero-length text. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String format(String format, Object... args) {
        return String.format(java.util.Locale.ROOT, format, args);
    }

    /** The number in the text, 0 when it is not one. */
    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0f;
        }
    }

    /** The float value of a boxed number, def when the object is no number. */
    public static float safeUnboxFloat(Object value, float def) {
        return value instanceof Number ? ((Number) value).floatValue() : def;
    }

    public static String getObjectSimpleName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    /** True when the text view's first strong character is right to left. */
    public static boolean isTextRtl(android.widget.TextView textView) {
        if (textView == null || textView.getText() == null) {
            return false;
        }
        CharSequence text = textView.getText();
        return android.text.TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(text, 0, text.length());
    }
}
