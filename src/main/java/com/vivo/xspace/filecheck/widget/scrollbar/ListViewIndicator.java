package com.vivo.xspace.filecheck.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Bubble beside a ScrollBarLayout's handle: shows the list position under the handle (1-based) and
 * follows the handle's travel.
 */
public class ListViewIndicator extends FrameLayout {
    private final TextView textView;

    public ListViewIndicator(Context context) {
        this(context, null);
    }

    public ListViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /** Shows the list position (0-based) as its 1-based number. */
    public void setText(int position) {
        textView.setText(String.valueOf(position + 1));
    }

    /** Moves the bubble to the handle's offset within the bar. */
    public void setScroll(float y) {
        setTranslationY(y);
    }

    /** Detaches from the bar: hidden until the bar shows it again. */
    public void unlinkToScrollBar(ScrollBarLayout scrollBarLayout) {
        animate().cancel();
        setVisibility(GONE);
    }
}
