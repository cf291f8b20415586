// Stand-in for the vendor scroll-bar library's scroll view with a fast-scroll bar
// com.torviria.widget.scrollbar.VFastScrollView (not on Maven Central): a ScrollView whose vertical
// scroll bar can be switched on and shown on request.
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VFastScrollView extends ScrollView {

    public VFastScrollView(Context context) {
        super(context);
    }

    public VFastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollBarEnabled(boolean enabled) {
        setVerticalScrollBarEnabled(enabled);
    }

    /** Shows the scroll bar now (it fades out again after the usual delay). */
    public void setScrollBarShow(boolean show) {
        if (show) {
            awakenScrollBars();
        }
    }
}
