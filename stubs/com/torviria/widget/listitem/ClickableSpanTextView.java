// Stand-in for the vendor list row's text view com.torviria.widget.listitem.ClickableSpanTextView
// (not on Maven Central): a TextView whose clickable spans (links) take taps.
package com.torviria.widget.listitem;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class ClickableSpanTextView extends TextView {
    private boolean followSystemColor;

    public ClickableSpanTextView(Context context) {
        super(context);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Links get the link movement method; plain text keeps the row's own click handling.
        if (text instanceof Spanned
                && ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length > 0) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** Whether the links take the system theme colour. */
    public void enableFollowSystemColor(boolean enable) {
        followSystemColor = enable;
        if (enable) {
            setLinkTextColor(com.torviria.core.utils.VThemeIconUtils.getSystemPrimaryColor());
        }
    }
}
