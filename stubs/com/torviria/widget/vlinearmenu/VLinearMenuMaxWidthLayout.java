// Stand-in for the vendor bottom-menu container com.torviria.widget.vlinearmenu.VLinearMenuMaxWidthLayout
// (not on Maven Central): a FrameLayout that is never measured wider than its maximum width.
package com.torviria.widget.vlinearmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLinearMenuMaxWidthLayout extends FrameLayout {
    private int maximumWidth;

    public VLinearMenuMaxWidthLayout(Context context) {
        super(context);
    }

    public VLinearMenuMaxWidthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The widest this layout may be, in pixels; 0 or less means no limit. */
    public void setMaximumWidth(int maximumWidth) {
        this.maximumWidth = maximumWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (maximumWidth > 0 && width > maximumWidth) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maximumWidth,
                    mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
