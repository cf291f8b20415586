/*
 * A fast-scrolling list that tells the pull-to-refresh container whether a downward pull may start
 * at a touch point. It refuses during choice mode, on an empty list, and when the touch lands on
 * the visible fast-scroll thumb. Otherwise it allows the pull only when the list is scrolled fully
 * to the top.
 */
package com.vivo.xspace.filecheck.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.widget.scrollbar.VFastListView;
import com.torviria.widget.scrollbar.VFastScroller;
import com.vivo.xspace.common.data.utils.ReflectionUtils;
import com.vivo.xspace.filecheck.widget.refresh.Pullable;

import java.lang.reflect.Method;

import vivo.util.VLog;

public class LkListViewWithHeaderAndFooter extends VFastListView implements Pullable {
    private static final String TAG = LkListViewWithHeaderAndFooter.class.getSimpleName() + " ";

    public LkListViewWithHeaderAndFooter(@NonNull Context context) {
        super(context);
    }

    public LkListViewWithHeaderAndFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LkListViewWithHeaderAndFooter(@NonNull Context context, @Nullable AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
    }

    /**
     * Scroller, thumb view and hit-test method are looked up by reflection once and cached for
     * later calls.
     */
    private VFastScroller mFastScrollRef;
    private View mFastThumbViewRef;
    private Method isInViewTouchTargetMethod;

    @Override
    public boolean canPullDown(float x, float y) {

        if (getChoiceMode() != ListView.CHOICE_MODE_NONE)
            return false;

        if (getChildCount() == 0)
            return false;

        try {
            if (mFastScrollRef == null) {
                mFastScrollRef = (VFastScroller) ReflectionUtils.getFieldValue(com.torviria.widget.scrollbar.VFastListView.class, this,"mFastScroll");
            }
            if (mFastThumbViewRef == null) {
                mFastThumbViewRef = (View) ReflectionUtils.getFieldValue(VFastScroller.class, mFastScrollRef,"mFastThumbView");
            }
            int scrollerDefaultValue = VFastScroller.DEFAULT_VALUE;
            if (isInViewTouchTargetMethod == null) {
                isInViewTouchTargetMethod = VFastScroller.class.getDeclaredMethod("isInViewTouchTarget", View.class, float.class, float.class);
                isInViewTouchTargetMethod.setAccessible(true);
            }
            // Hit-tests the touch point against the thumb using the scroller's own non-public
            // method.
            boolean isInFastScrollView = (boolean) isInViewTouchTargetMethod.invoke(mFastScrollRef, mFastThumbViewRef, x, y);

            // a touch on the visible fast-scroll thumb must not start a pull
            if (mFastThumbViewRef.getAlpha() > 0.0f && isInFastScrollView) {
                return false;
            }
        }catch (Exception e){
            VLog.e("","canPullDown error :" + e.getMessage());
        }

        // Example: first visible position 0 with the first child's top at 0 allows a pull, while a
        // top of -12 means the list is partly scrolled and refuses it.
        if (getFirstVisiblePosition() == 0) {
            View child = getChildAt(0);
            if (child != null && child.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }

    public boolean canPullUp() {
        return false;
    }
}
