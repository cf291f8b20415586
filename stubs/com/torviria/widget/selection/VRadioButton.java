// Stand-in for the vendor widget library's radio button com.torviria.widget.selection.VRadioButton (not on Maven Central).
package com.torviria.widget.selection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class VRadioButton extends RadioButton {
    private boolean followSystemColor;

    public VRadioButton(Context context) {
        super(context);
    }

    public VRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Tints the radio circle with this colour. */
    public void setRadioBackgroundColor(int color) {
        setButtonTintList(ColorStateList.valueOf(color));
    }

    public void setFollowSystemColor(boolean follow) {
        followSystemColor = follow;
    }

    public boolean isFollowSystemColor() {
        return followSystemColor;
    }
}
