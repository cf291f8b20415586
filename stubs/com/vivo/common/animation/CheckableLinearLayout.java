// Stand-in for the vendor framework's com.vivo.common.animation.CheckableLinearLayout (device framework,
// not on Maven Central): a list row that carries the checked state of a multiple-choice ListView.
package com.vivo.common.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private boolean checked;
    private ListEditControl listEditControl;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setActivated(checked);
        updateCheckViews(this);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /** The row's edit control (made by ListAnimatorManager.updateControlList). */
    public ListEditControl getListEditControl() {
        return listEditControl;
    }

    void setListEditControl(ListEditControl control) {
        listEditControl = control;
    }

    private void updateCheckViews(View view) {
        if (view != this && view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                updateCheckViews(group.getChildAt(i));
            }
        }
    }
}
