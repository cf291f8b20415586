/*
 * A LinearLayout whose end padding follows its horizontal translation, so content shifted sideways
 * keeps room on the end side.
 */
package com.vivo.xspace.filecheck.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class TranslationXLayout extends LinearLayout {
    public TranslationXLayout(Context context) {
        super(context);
    }

    public TranslationXLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslationXLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TranslationXLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        // Example: translationX -40.7 truncates to -40 and gives 40 px end padding; start, top and
        // bottom padding are always reset to 0.
        setPaddingRelative(0, 0, Math.abs((int) translationX), 0);
    }

}
