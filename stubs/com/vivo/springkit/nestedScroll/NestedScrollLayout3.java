// Stand-in for the vendor spring-scroll container com.vivo.springkit.nestedScroll.NestedScrollLayout3
// (not on Maven Central): the layout's newer variant, the same container here.
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;

public class NestedScrollLayout3 extends NestedScrollLayout {
    public NestedScrollLayout3(Context context) {
        super(context);
    }

    public NestedScrollLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollLayout3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
