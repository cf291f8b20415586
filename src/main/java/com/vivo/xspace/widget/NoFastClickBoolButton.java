/*
 * A switch button that refuses a whole touch gesture when CommonUtils.isFastClick returns true at
 * the moment of the press.
 */
package com.vivo.xspace.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torviria.widget.components.switches.VMoveBoolButton;
import com.vivo.xspace.utils.CommonUtils;

public class NoFastClickBoolButton extends VMoveBoolButton {

    public NoFastClickBoolButton(Context context) {
        super(context);
    }

    public NoFastClickBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFastClickBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press is checked. Returning false for ACTION_DOWN means this view does not
        // claim the gesture, so the move and up events that follow are not delivered to it either.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (CommonUtils.isFastClick()) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
