/*
 * Smooth scroller whose snap distance is shifted by a caller-set offset, whose snap side follows
 * the scroll direction, and whose final approach uses the interpolator given at construction.
 * VRecyclerView creates one per scroll, sets the offset and reverse-layout flag, then hands it to
 * the layout manager.
 */
package com.torviria.widget.recyclerview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VDisplayUtils;

public class OffsetSmoothScroller extends LinearSmoothScroller {
    private int offset;

    private boolean reverseLayout;

    private Interpolator interpolator;

    public OffsetSmoothScroller(Context context,Interpolator interpolator) {
        super(context);
        this.interpolator = interpolator;
    }
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                int snapPreference) {
        final int baseFit = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd,
                snapPreference);
        // The view moves by the returned amount, so with SNAP_TO_START a view at 300 in a box
        // starting at 0 with offset 40 gets -300 - 40 = -340 and stops 40 px before the box start.
        return  baseFit - offset;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel, so at 480 dpi 1000 px costs about 208 ms before
        // calculateTimeForDeceleration scales it.
        return 100f / displayMetrics.densityDpi;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        // With no direction known yet, the side follows the text direction for horizontal lists
        // and reverseLayout for vertical ones.
        if (mTargetVector == null || mTargetVector.x == 0) {
            return VDisplayUtils.isRtl() ? SNAP_TO_END : SNAP_TO_START;
        }
        return mTargetVector.x > 0 ? SNAP_TO_END : SNAP_TO_START;
    }

    @Override
    public int getVerticalSnapPreference() {
        if (mTargetVector == null || mTargetVector.y == 0) {
            return reverseLayout ? SNAP_TO_END : SNAP_TO_START;
        }
        return mTargetVector.y > 0 ? SNAP_TO_END : SNAP_TO_START;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        // Diagonal length of the correction, so dx 30 and dy 40 give a 50 px distance for the
        // timing.
        final int distance = (int) Math.sqrt(dx * dx + dy * dy);
        final int time = calculateTimeForDeceleration(distance);

        // The deltas are negated because they say how far the view must move, and scrolling moves
        // content the opposite way; with no interpolator or zero time the action stays unchanged.
        if (time > 0 && interpolator != null) {
            action.update(
                    -dx,
                    -dy,
                    time,interpolator
            );
        }
    }

}
