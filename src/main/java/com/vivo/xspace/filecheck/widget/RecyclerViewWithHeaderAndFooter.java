/*
 * A RecyclerView variant of the pull check: it refuses in edit state, on an empty view, or when
 * the touch hits the visible fast-scroll thumb, and otherwise allows a pull only when the content
 * is at the top. The scroller comes from setVFastScroller, and the edit state from setEditState.
 */
package com.vivo.xspace.filecheck.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.scrollbar.VFastScroller;
import com.vivo.xspace.common.data.utils.ReflectionUtils;
import com.vivo.xspace.filecheck.widget.refresh.Pullable;

import java.lang.reflect.Method;

import vivo.util.VLog;

public class RecyclerViewWithHeaderAndFooter extends VRecyclerView implements Pullable {

    public RecyclerViewWithHeaderAndFooter(@NonNull Context context) {
        super(context);
    }
    public RecyclerViewWithHeaderAndFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public RecyclerViewWithHeaderAndFooter(@NonNull Context context, @Nullable AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
    }
    private VFastScroller mFastScrollRef;
    private View mFastThumbViewRef;
    private Method isInViewTouchTargetMethod;

    /**
     * Set by callers through setEditState; while true no pull is allowed.
     */
    private boolean mIsEditState = false;

    public void setEditState(boolean isEdit){
        mIsEditState = isEdit;
    }

    @Override
    public boolean canPullDown(float x, float y) {
        if(mIsEditState){
            return false;
        }
        if (getChildCount() == 0)
            return false;

        try {
            // The thumb view and hit-test method are read once from the scroller passed to
            // setVFastScroller and then cached.
            if (mFastThumbViewRef == null) {
                mFastThumbViewRef = (View) ReflectionUtils.getFieldValue(VFastScroller.class, mFastScrollRef,"mFastThumbView");
            }
            int scrollerDefaultValue = VFastScroller.DEFAULT_VALUE;
            if (isInViewTouchTargetMethod == null) {
                isInViewTouchTargetMethod = VFastScroller.class.getDeclaredMethod("isInViewTouchTarget", View.class, float.class, float.class);
                isInViewTouchTargetMethod.setAccessible(true);
            }
            boolean isInFastScrollView = (boolean) isInViewTouchTargetMethod.invoke(mFastScrollRef, mFastThumbViewRef, x, y);

            // a touch on the visible fast-scroll thumb must not start a pull
            if (mFastThumbViewRef.getAlpha() > 0.0f && isInFastScrollView) {
                return false;
            }
        }catch (Exception e){
            VLog.e("","canPullDown error :" + e.getMessage());
        }
        View child = getChildAt(0);
        // The first attached child must have its top at or below the view's top. A
        // GridLayoutManager must also report position 0 as first completely visible; other layout
        // managers rely on the top test alone.
        if (child != null && child.getTop() >= 0
                && (!(getLayoutManager() instanceof GridLayoutManager)
                || ((GridLayoutManager) getLayoutManager())
                .findFirstCompletelyVisibleItemPosition() == 0)) {
            return true;
        }
        return false;
    }

    public boolean canPullUp() {
        return false;
    }

    public void setVFastScroller(VFastScroller fastScroller){
        mFastScrollRef = fastScroller;
    }

}
