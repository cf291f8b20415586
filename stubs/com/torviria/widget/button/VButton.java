// Stand-in for the vendor widget library's button com.torviria.widget.button.VButton (not on Maven Central).
package com.torviria.widget.button;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class VButton extends Button {
    private int strokeColor;
    private boolean followColor;
    private int strokeWidth;
    private boolean followFillet;

    public VButton(Context context) {
        super(context);
    }

    public VButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Draws a rounded outline of this colour behind the text. */
    public void setStrokeColor(int color) {
        strokeColor = color;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(getResources().getDisplayMetrics().density * 12);
        bg.setStroke(strokeWidth > 0 ? strokeWidth : Math.max(1, (int) (getResources().getDisplayMetrics().density)), color);
        setBackground(bg);
    }

    /** Width in pixels of the outline drawn by setStrokeColor. */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        if (strokeColor != 0) {
            setStrokeColor(strokeColor);
        }
    }

    /** Whether the button's corner radius follows the system setting. */
    public void setFollowFillet(boolean follow) {
        followFillet = follow;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /** Whether the button follows the system theme colour. */
    public void setFollowColor(boolean follow) {
        followColor = follow;
    }

    public boolean isFollowColor() {
        return followColor;
    }

    /** Sets the text weight (100..900, 700 = bold). */
    public void setFontWeight(int weight) {
        setTypeface(android.graphics.Typeface.create(getTypeface(), weight, false));
    }

    private int drawType;

    /** The drawing style: 1 draws the outline in the stroke colour, others leave the background. */
    public void setDrawType(int type) {
        drawType = type;
        if (type == 1) {
            setStrokeColor(strokeColor != 0 ? strokeColor : getCurrentTextColor());
        }
    }

    public int getDrawType() {
        return drawType;
    }

    /** The view that shows the text: the button itself. */
    public android.widget.TextView getButtonTextView() {
        return this;
    }
}
