/*
 * Builds the concrete child views a list item uses (a styled button, a loading switch and a
 * progress bar) and applies settings to them. The setters take a plain View and check its type
 * first, so a call on a view of another type does nothing.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;

public class ListItemViewFactory {

    protected static View createButton(Context context) {
        VButton vButton = new VButton(context);
        vButton.setDrawType(1);
        vButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        vButton.setFontWeight(65);
        // The text color is looked up from the theme under this key, and the library color
        // resource is passed in as the default.
        vButton.setTextColor(VThemeIconUtils.getThemeColor(context, "torviria.button.text_color", VResUtils.getColor(context, com.torviria.widget.button.R.color.torviria_button_stroke_color_rom13_0)));
        return vButton;
    }

    protected static View createLoadingSwitch(Context context) {
        return new VLoadingMoveBoolButton(context);
    }

    protected static ProgressBar createProgressBar(Context context) {
        return new VProgressBar(context);
    }

    /**
     * Only the loading switch supports following the system color, so any other view is ignored.
     */
    protected static void applyFollowSystemColor(View view, boolean followSystemColor) {
        if (view instanceof VLoadingMoveBoolButton) {
            ((VLoadingMoveBoolButton) view).enableFollowSystemColor(followSystemColor);
        }
    }

    protected static void setButtonText(View view, String text) {
        if (view instanceof VButton) {
            ((VButton) view).setText(text);
        }
    }

    protected static void setButtonTextColor(View view, ColorStateList colorStateList) {
        if (view instanceof VButton) {
            ((VButton) view).setTextColor(colorStateList);
        }
    }

}
