// Stand-in for the vendor framework's com.vivo.common.animation.HoldingLayout (device framework, not on
// Maven Central): a container that holds a list and its header while it is pulled.
package com.vivo.common.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HoldingLayout extends FrameLayout {
    public HoldingLayout(Context context) {
        super(context);
    }

    public HoldingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
