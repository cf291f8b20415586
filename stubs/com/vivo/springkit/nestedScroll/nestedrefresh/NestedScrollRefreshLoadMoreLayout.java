// Stand-in for the vendor spring-scroll refresh container
// com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout (not on Maven
// Central). A FrameLayout around one scrolling child; it keeps whether the top may over-scroll.
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NestedScrollRefreshLoadMoreLayout extends FrameLayout {
    private boolean topOverScrollEnable = true;

    public NestedScrollRefreshLoadMoreLayout(Context context) {
        this(context, null);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTopOverScrollEnable(boolean enable) {
        topOverScrollEnable = enable;
        setOverScrollMode(enable ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    public boolean isTopOverScrollEnable() {
        return topOverScrollEnable;
    }
}
