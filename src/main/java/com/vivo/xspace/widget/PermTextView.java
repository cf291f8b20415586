/*
 * A text view that sets its text colour and alpha from a checked flag and the enabled state each
 * time setEnabled runs.
 */
package com.vivo.xspace.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.vivo.xspace.R;

@SuppressLint("AppCompatCustomView")
public class PermTextView extends HanyiTextView {

    /**
     * setChecked only stores the flag; colours change at the next setEnabled call, so setChecked
     * must be called first.
     */
    private boolean mChecked = false;

    public PermTextView(Context context) {
        super(context);
    }

    public PermTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PermTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Checked takes priority over enabled and gives xspace_color at full alpha. Unchecked and
        // enabled gives xspace_black at half alpha; unchecked and disabled gives
        // xspace_icon_color_normal at full alpha.
        if (mChecked) {
            setTextColor(getResources().getColor(R.color.xspace_color));
            setAlpha(1.0f);
        } else {
            if (enabled) {
                setTextColor(getResources().getColor(R.color.xspace_black));
                setAlpha(0.5f);
            } else {
                setTextColor(getResources().getColor(R.color.xspace_icon_color_normal));
                setAlpha(1f);
            }
        }
    }
}
