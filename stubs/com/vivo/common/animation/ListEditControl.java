// Stand-in for the vendor framework's com.vivo.common.animation.ListEditControl (device framework, not
// on Maven Central): the per-row part of a list's edit mode. Of its child views, the first (the check
// box) shows in edit mode, with its margins, and hides in normal mode; the others (the description)
// keep their visibility and give way to it.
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

    /** Shows the check box (the first child) in edit mode and hides it otherwise. */
    void applyState(boolean editing) {
        if (animateChildViews.isEmpty()) {
            return;
        }
        View checkBox = animateChildViews.get(0);
        checkBox.setVisibility(editing && visible == View.VISIBLE ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = checkBox.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams && editing) {
            ((ViewGroup.MarginLayoutParams) params).setMarginStart(checkMarginLeft);
            ((ViewGroup.MarginLayoutParams) params).setMarginEnd(checkMarginRight);
        }
    }

    View getRow() {
        return row;
    }
}
