// Stand-in for the vendor empty-page widget's button wrapper com.torviria.widget.blank.BlankOperateButton (not on Maven Central).
package com.torviria.widget.blank;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.torviria.core.utils.VThemeIconUtils;

/**
 * A button of a blank page. Type 3 is the filled bottom button; types 2 (phone) and 4 (tablet)
 * are the outlined centre buttons. The colour follows the system primary colour when asked to
 * and the theme sets one.
 */
public class BlankOperateButton {
    public static final int TYPE_CENTER = 2;
    public static final int TYPE_BOTTOM = 3;
    public static final int TYPE_CENTER_PAD = 4;

    private final Button button;
    private final int type;

    private BlankOperateButton(Context context, int type) {
        this.type = type;
        button = new Button(context);
        button.setAllCaps(false);
        button.setGravity(Gravity.CENTER);
        button.setStateListAnimator(null);
    }

    public static BlankOperateButton create(Context context, int type) {
        return new BlankOperateButton(context, type);
    }

    public void setButtonStyle(int color, int cornerRadius, boolean followSystemColor) {
        if (followSystemColor && VThemeIconUtils.isSystemColorModeEnable()
                && VThemeIconUtils.getSystemPrimaryColor() != 0) {
            color = VThemeIconUtils.getSystemPrimaryColor();
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        if (type == TYPE_BOTTOM) {
            background.setColor(color);
            button.setTextColor(0xFFFFFFFF);
        } else {
            background.setColor(0x00000000);
            background.setStroke(Math.max(1, Math.round(button.getResources().getDisplayMetrics().density)), color);
            button.setTextColor(ColorStateList.valueOf(color));
        }
        button.setBackground(background);
    }

    public void setMinHeight(int minHeight) {
        button.setMinHeight(minHeight);
        button.setMinimumHeight(minHeight);
    }

    public void setMinWidth(int minWidth) {
        button.setMinWidth(minWidth);
        button.setMinimumWidth(minWidth);
    }

    public void setMaxWidth(int maxWidth) {
        button.setMaxWidth(maxWidth);
    }

    public void setText(CharSequence text) {
        button.setText(text);
    }

    public void setImportantForAccessibility(int mode) {
        button.setImportantForAccessibility(mode);
    }

    public View getView() {
        return button;
    }
}
