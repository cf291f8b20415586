// Stand-in for the vendor widget library's switch com.torviria.widget.components.switches.VMoveBoolButton (not on Maven Central).
package com.torviria.widget.components.switches;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * An on/off switch. Changes of the checked state are reported to an OnBBKCheckedChangeListener.
 */
public class VMoveBoolButton extends Switch {

    /** Told of every change of the checked state (by the user or by code). */
    public interface OnBBKCheckedChangeListener {
        void a(VMoveBoolButton button, boolean checked);
    }

    private OnBBKCheckedChangeListener mBBKListener;
    private int mCallbackType;
    private boolean mFollowSystemColor;
    private boolean mSilent;

    public VMoveBoolButton(Context context) {
        super(context);
        init();
    }

    public VMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mBBKListener != null && !mSilent) {
                    mBBKListener.a(VMoveBoolButton.this, isChecked);
                }
            }
        });
    }

    public void setOnBBKCheckedChangeListener(OnBBKCheckedChangeListener listener) {
        mBBKListener = listener;
    }

    /** Sets the state at once, without the thumb animation and without telling the listener. */
    public void setCheckedDirectly(boolean checked) {
        mSilent = true;
        try {
            setChecked(checked);
        } finally {
            mSilent = false;
        }
        jumpDrawablesToCurrentState();
    }

    public void setCallbackType(int type) {
        mCallbackType = type;
    }

    public int getCallbackType() {
        return mCallbackType;
    }

    public void enableFollowSystemColor(boolean follow) {
        mFollowSystemColor = follow;
    }

    public boolean isFollowSystemColor() {
        return mFollowSystemColor;
    }

    /**
     * Colours of the switch parts: the "on" and "off" bar, the inner fill when on and when off,
     * the outline and the outer fill.
     */
    public void setSwitchColors(ColorStateList barOn, ColorStateList barOff, ColorStateList fillInOn,
                                ColorStateList fillInOff, ColorStateList stroke, ColorStateList fillOutside) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        setTrackTintList(new ColorStateList(states, new int[]{barOn.getDefaultColor(), barOff.getDefaultColor()}));
        setThumbTintList(new ColorStateList(states, new int[]{fillInOn.getDefaultColor(), fillInOff.getDefaultColor()}));
    }
}
