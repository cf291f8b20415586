/*
 * A TextView that, when built from XML attributes, reads three styleable values and applies the
 * typeface that VTextWeightUtils.setHanYiTypeface returns for them.
 */
package com.vivo.xspace.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.xspace.R;

@SuppressLint("AppCompatCustomView")
public class HanyiTextView extends TextView {

    private static final String TAG = "HanyiTextView";

    public HanyiTextView(Context context) {
        // This constructor skips init, so a view created this way gets no typeface from the
        // attributes.
        super(context);
    }

    public HanyiTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HanyiTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HanyiTextView);
        // Missing attributes default to true and 0, so a plain XML declaration still goes through
        // the helper.
        boolean autoHanyiFont = ta.getBoolean(R.styleable.HanyiTextView_autoHanyiFont, true);
        int hanyiFontType = ta.getInteger(R.styleable.HanyiTextView_hanyiFontType, 0);
        int hanyiFontTypeSamsung = ta.getInteger(R.styleable.HanyiTextView_hanyiFontType_samsung, 0);
        Typeface typeface = VTextWeightUtils.setHanYiTypeface(hanyiFontTypeSamsung, hanyiFontType, true, autoHanyiFont);
        setTypeface(typeface);
        // Recycled only after all three values have been read; the TypedArray must not be used
        // after this.
        ta.recycle();
    }

}
