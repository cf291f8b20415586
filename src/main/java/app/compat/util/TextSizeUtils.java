/*
 * Sets a TextView's text size in pixels from a fold-device flag, the current language and a
 * special-size switch. It then hands the view and the text style to
 * FontSizeLimitUtils.limitTextView as the last step.
 */
package app.compat.util;

import android.util.TypedValue;
import android.widget.TextView;

import com.vivo.xspace.utils.CommonUtils;

/**
 * 文本布局util类，根据字体和折叠屏情况设置
 */
public class TextSizeUtils {

    /**
     * On fold devices only the two fold sizes are used, and the special switch is ignored. On
     * other devices the switch picks chineseSizeSpecial or foldSizeSpecial over the plain sizes;
     * for example, a non-Chinese phone with the switch on gets foldSizeSpecial.
     */
    public static void applyTextSize(TextView textView, float chineseSize, float defaultSize,
                                     float foldChineseSize, float defaultFoldSize,
                                     int textStyle, boolean chineseSpecialEnable,
                                     float chineseSizeSpecial, float foldSizeSpecial) {
        // 设置字体大小
        if (CommonUtils.sFoldDevice) {
            if (UiUtils.isChineseLanguage()) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, foldChineseSize);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFoldSize);
            }
        } else {
            if (UiUtils.isChineseLanguage()) {
                if (chineseSpecialEnable) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, chineseSizeSpecial);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, chineseSize);
                }
            } else {
                if (chineseSpecialEnable) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, foldSizeSpecial);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
                }
            }
        }
        // Runs after the size is set, so limitTextView sees the value chosen above.
        FontSizeLimitUtils.limitTextView(textView.getContext(), textView, textStyle);
    }
}
