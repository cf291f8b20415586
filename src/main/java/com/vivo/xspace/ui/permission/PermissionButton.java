/*
 * A CheckBox whose click listener is driven by touch handling rather than by View:
 * setOnClickListener only stores the listener, and onTouchEvent calls it on a finger lift inside
 * the bounds, before the normal CheckBox handling toggles the state. State is not saved across
 * recreation, so owners set it again, typically with setCheckedNoAnim.
 */
package com.vivo.xspace.ui.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

import app.compat.util.UiUtils;

@SuppressLint("AppCompatCustomView")
public class PermissionButton extends CheckBox {
    /**
     * Never passed to super, so a performClick that does not come from a touch, such as from a
     * keyboard, does not reach it.
     */
    private OnClickListener mOnClickListener;

    public PermissionButton(Context context) {
        super(context);
        init(context, null);
    } public PermissionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    } public PermissionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        UiUtils.disableNightMode(this);
        setSaveEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        // This fires on an ACTION_UP inside the view before super sees the event, even when the
        // view is disabled.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight()) {
            if (mOnClickListener != null) {
                // Runs before super.onTouchEvent toggles the box, so isChecked() here still
                // returns the old state.
                mOnClickListener.onClick(this);
            }
        }

        result = super.onTouchEvent(event);

        return result;
    }

    /**
     * 设置勾选状态（无动画）
     */
    public void setCheckedNoAnim(boolean checked) {
        Drawable animDrawable = getButtonDrawable();
        setChecked(checked);
        if (animDrawable != null) {
            // Snaps the drawable's state animation to its end frame so the change shows without
            // the transition.
            animDrawable.jumpToCurrentState();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setAlpha(1f);
        } else if (UiUtils.isDarkMode(getContext())) {
            setAlpha(0.7f);
        } else {
            setAlpha(0.5f);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }
}
