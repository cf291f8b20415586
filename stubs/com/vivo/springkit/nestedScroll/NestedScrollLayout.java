// Stand-in for the vendor spring-scroll container com.vivo.springkit.nestedScroll.NestedScrollLayout
// (not on Maven Central). A FrameLayout around one scrolling child; it keeps whether the child is
// a pager and the pager's snap helper (attached to the pager, that helper does the page snapping).
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.VivoPagerSnapHelper;

public class NestedScrollLayout extends FrameLayout {
    private boolean isViewPager;
    private VivoPagerSnapHelper snapHelper;

    public NestedScrollLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsViewPager(boolean isViewPager) {
        this.isViewPager = isViewPager;
    }

    public boolean isViewPager() {
        return isViewPager;
    }

    public void setVivoPagerSnapHelper(VivoPagerSnapHelper snapHelper) {
        this.snapHelper = snapHelper;
    }

    public VivoPagerSnapHelper getVivoPagerSnapHelper() {
        return snapHelper;
    }
}
