/*
 * Tab layout that can be locked: setCanScroll(false) dims it to half alpha and drops every touch,
 * and setCanScroll(true) restores full alpha and normal handling.
 */
package com.vivo.xspace.filecheck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torviria.widget.tabs.VTabLayout;

public class ScrollVTabLayout extends VTabLayout {
    private static final String TAG = "com.vivo.xspace.filecheck.ScrollVTabLayout";

    private boolean mCanScroll = true;

    public ScrollVTabLayout(Context context) {
        super(context);
    }

    public ScrollVTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollVTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false before super means no touch reaches the tabs or their scrolling, and the
        // parent sees the event as unhandled.
        if (!mCanScroll) return false;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Passes through unchanged.
        return super.onInterceptTouchEvent(event);
    }

    public void setCanScroll(boolean mCanScroll) {
        this.mCanScroll = mCanScroll;

        if(mCanScroll){
            setAlpha(1.0f);
        }else{
            setAlpha(0.5f);
        }
    }
}
