// Stand-in for the vendor framework's com.vivo.common.animation.ListEditControl (device framework, not
// on Maven Central): the per-row part of a list's edit mode; its child views (check box, description)
// are shown in edit mode and hidden in normal mode.
package com.vivo.common.animation;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ListEditControl {
    private final View row;
    private final List<View> animateChildViews = new ArrayList<>();
    private int visible = View.GONE;
    private int checkMarginLeft;
    private int checkMarginRight;

    public ListEditControl(View row) {
        this.row = row;
    }

    public void addAnimateChildView(View view) {
        if (!animateChildViews.contains(view)) {
            animateChildViews.add(view);
        }
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getVisible() {
        return visible;
    }

    public void setCheckMarginLeft(int margin) {
        checkMarginLeft = margin;
    }

    public void setCheckMarginRight(int margin) {
        checkMarginRight = margin;
    }

    /** Shows the child views in edit mode, hides them otherwise. */
    void applyState(boolean editing) {
        for (View child : animateChildViews) {
            child.setVisibility(editing && visible == View.VISIBLE ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams && editing) {
                ((ViewGroup.MarginLayoutParams) params).setMarginStart(checkMarginLeft);
                ((ViewGroup.MarginLayoutParams) params).setMarginEnd(checkMarginRight);
            }
        }
    }

    View getRow() {
        return row;
    }
}
