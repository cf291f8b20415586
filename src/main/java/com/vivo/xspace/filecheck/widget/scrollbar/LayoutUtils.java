/*
 * Forces an immediate measure and layout of a view tree instead of waiting for the next layout
 * pass. The public entry point hands the group to measureGroup, which builds measure specs from
 * the group's current size and measures it. layoutToMeasuredSize then walks the tree recursively,
 * moving each laid-out view's right and bottom edges to match its new measured size. Finally a
 * normal layout is requested so the framework's own pass follows.
 */
package com.vivo.xspace.filecheck.widget.scrollbar;

import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {
    /**
     * Keeps each view's left and top and moves only right and bottom. Only WRAP_CONTENT dimensions
     * change unless forceUpdate is set, and a measured size of 0 leaves that edge alone. GONE
     * views return at once, so their whole subtree is skipped.
     */
    private static void layoutToMeasuredSize(View view, boolean forceUpdate) {
        if (view.getVisibility() == View.GONE) {
            return;
        }

        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        boolean needLayoutWidth = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || forceUpdate;
        boolean needLayoutHeight = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT || forceUpdate;

        if (needLayoutWidth || needLayoutHeight) {
            int right = view.getRight();
            int bottom = view.getBottom();

            boolean needLayout = false;
            if (needLayoutWidth && view.getMeasuredWidth() > 0) {
                // Example: left 10 and measured width 50 give right 60.
                right = view.getLeft() + view.getMeasuredWidth();
                needLayout = true;
            }

            if (needLayoutHeight && view.getMeasuredHeight() > 0) {
                bottom = view.getTop() + view.getMeasuredHeight();
                needLayout = true;
            }

            if (needLayout) {
                view.layout(view.getLeft(), view.getTop(), right, bottom);
            }
        }

        // Children are visited even when this view itself needed no new bounds.
        if (view instanceof android.view.ViewGroup) {
            final ViewGroup grp = (ViewGroup) view;
            for (int i = 0; i < grp.getChildCount(); i++) {
                layoutToMeasuredSize(grp.getChildAt(i), forceUpdate);
            }
        }
    }

    public static void remeasureAndLayout(ViewGroup viewGroup) {
        // Default specs of 0 are an UNSPECIFIED spec of size 0, since UNSPECIFIED is mode 0.
        measureGroup(viewGroup, false, 0, 0);
    }

    private static void measureGroup(ViewGroup grp, boolean forceUpdate, int defaultWidth, int defaultHeight) {
        if (grp == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = grp.getLayoutParams();

        final int widthSpec;
        // A fixed-size group that has already been laid out keeps its width as an EXACTLY spec.
        // For example, width 300 gives EXACTLY 300; WRAP_CONTENT or an unlaid group falls back to
        // the default.
        if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && grp.getWidth() > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(grp.getWidth(), View.MeasureSpec.EXACTLY);
        } else {
            widthSpec = defaultWidth;
        }

        final int heightSpec;
        if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && grp.getHeight() > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(grp.getHeight(), View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = defaultHeight;
        }
        grp.measure(widthSpec, heightSpec);
        layoutToMeasuredSize(grp, forceUpdate);
        grp.requestLayout();
    }

}
