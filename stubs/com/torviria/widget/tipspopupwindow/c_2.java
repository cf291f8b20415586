// Stand-in for the content holder com.torviria.widget.tipspopupwindow.c_2 of the vendor tips popup
// (obfuscated name; not on Maven Central).
package com.torviria.widget.tipspopupwindow;

import android.view.View;
import android.widget.TextView;

public class c_2 {
    private final View content;
    private final TextView textView;

    c_2(View content, TextView textView) {
        this.content = content;
        this.textView = textView;
    }

    /** The tip's text view. */
    public TextView e() {
        return textView;
    }

    /** Horizontal room the popup takes beside the text (its paddings). */
    public int f() {
        return content.getPaddingLeft() + content.getPaddingRight();
    }
}
