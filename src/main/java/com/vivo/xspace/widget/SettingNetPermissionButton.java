/*
 * Compound toggle made of an inflated PermissionButton over a background panel whose color
 * animates between an on and an off color as the checked state changes. Taps on the panel flip the
 * state through setStateSilentWithAnim, which animates and reports the new state to the
 * OnNetPermissionButtonClickListener. setStateSilent sets the state with neither animation nor
 * callback. The enable methods dim the view and detach the panel's click handler;
 * setEnabledWithDisable also puts a separate listener on the inner button while it is disabled.
 */
package com.vivo.xspace.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.vivo.xspace.R;
import com.vivo.xspace.ui.permission.PermissionButton;

import app.compat.util.AccessibilityUtils;
import app.compat.util.UiUtils;

public class SettingNetPermissionButton extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Static, so every instance shares both colors; each init overwrites them from that instance's
     * resources.
     */
    private static int BG_ON_COLOR;
    private static int BG_OFF_COLOR;
    private OnNetPermissionButtonClickListener mButtonClick;
    private String mDesc;
    private PermissionButton mButton;
    private Drawable mButtonIcon;
    private RelativeLayout mBg;
    private View mView;
    private OnClickListener mOnClickListener;
    /**
     * Animates the panel's backgroundColor from the on color to the off color. start plays
     * on-to-off and reverse plays off-to-on.
     */
    private ValueAnimator mOnToOff;
    /**
     * Attached to the inner button only while it is disabled through setEnabledWithDisable.
     */
    private OnClickListener mOnClickListenerWithDisable;

    public interface OnNetPermissionButtonClickListener {
        void onButtonClick(SettingNetPermissionButton view, boolean isChecked);
    }

    public SettingNetPermissionButton(Context context) {
        super(context);
        init(context, null);
    }

    private void initViewTalkBack() {
        AccessibilityUtils.setDescription(mButton, mDesc);
    }

    public SettingNetPermissionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingNetPermissionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SettingNetPermissionButton(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingNetPermissionButton);
        mButtonIcon = a.getDrawable(R.styleable.SettingNetPermissionButton_setting_net_permission_icon);
        // A missing attribute gives -1, which matches neither icon, so mDesc stays null. Only the
        // two listed icons get an accessibility description.
        int resId = a.getResourceId(R.styleable.SettingNetPermissionButton_setting_net_permission_icon, -1);
        if (resId == R.drawable.vivo_xspace_icon_permission_net_tag_promot){
            mDesc = context.getString(R.string.net_permission_prompt);
        } else if (resId == R.drawable.vivo_xspace_icon_permission_net_tag_wifi){
            mDesc = context.getString(R.string.net_permission_wifi);
        }
        mView = LayoutInflater.from(context).inflate(R.layout.setting_net_permission_btn_layout, this, true);
        mBg = (RelativeLayout) mView.findViewById(R.id.button_bg);
        mButton = (PermissionButton) mView.findViewById(R.id.setting_permission_btn);
        mButton.setButtonDrawable(mButtonIcon);
        // A panel click sets the inverse of the button's current checked state.
        mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStateSilentWithAnim( !mButton.isChecked() );
            }
        };
        mBg.setOnClickListener(mOnClickListener);
        BG_ON_COLOR = getResources().getColor(R.color.setting_item_bg_blue);
        BG_OFF_COLOR = getResources().getColor(R.color.setting_item_bg_grey);
        // ArgbEvaluator blends each color channel separately; a plain int animator would step
        // through the packed value as a number and pass through unrelated colors.
        mOnToOff = ObjectAnimator.ofInt(mBg, "backgroundColor", new int[]{BG_ON_COLOR, BG_OFF_COLOR});
        mOnToOff.setDuration(350);
        mOnToOff.setEvaluator(new ArgbEvaluator());
        mOnToOff.setInterpolator(new PathInterpolator(0.39f, 0.21f, 0.2f, 1.0f));
        initViewTalkBack();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked){
            mOnToOff.reverse();
        } else {
            mOnToOff.start();
        }
        mButtonClick.onButtonClick(this, isChecked);
    }

    @Override
    public void setEnabled(boolean ensable) {
        super.setEnabled(ensable);
        mButton.setEnabled(ensable);
        if ( true == ensable ) {
            this.setAlpha(1.0f);
            mBg.setOnClickListener(mOnClickListener);
        } else {
            mBg.setOnClickListener(null);
            if (UiUtils.isDarkMode(getContext())) {
                this.setAlpha(0.7f);
            } else {
                this.setAlpha(0.5f);
            }
        }
    }

    /**
     * Works like setEnabled, but while disabled the inner button carries
     * mOnClickListenerWithDisable, and enabling clears it again. Set that listener beforehand, or
     * null is what gets attached.
     */
    public void setEnabledWithDisable(boolean ensable) {
        super.setEnabled(ensable);
        mButton.setEnabled(ensable);
        if ( true == ensable ) {
            this.setAlpha(1.0f);
            mBg.setOnClickListener(mOnClickListener);
            mButton.setOnClickListener(null);
        } else {
            mBg.setOnClickListener(null);
            mButton.setOnClickListener(mOnClickListenerWithDisable);
            if (UiUtils.isDarkMode(getContext())) {
                this.setAlpha(0.7f);
            } else {
                this.setAlpha(0.5f);
            }
        }
    }

    public void setOnClickListenerWithDisable(OnClickListener listener) {
        mOnClickListenerWithDisable = listener;
    }

    public void setOnNetPermissionButtonClick(OnNetPermissionButtonClickListener listener) {
        mButtonClick = listener;
    }

    /**
     * The checked-change listener is detached around the change, so onCheckedChanged neither
     * animates nor notifies. The background then jumps straight to the final color.
     */
    public void setStateSilent(boolean state) {
        mButton.setOnCheckedChangeListener(null);
        mButton.setCheckedNoAnim(state);
        mButton.setOnCheckedChangeListener(this);
        mBg.setBackgroundColor(state? BG_ON_COLOR : BG_OFF_COLOR);
    }

    /**
     * Detaching the listener keeps onCheckedChanged from also running, which would play the
     * animation and notify a second time; this method does both once itself. Example: a panel tap
     * on an unchecked button passes true, so reverse() fades toward the on color and the listener
     * receives true.
     */
    public void setStateSilentWithAnim(boolean state) {
        mButton.setOnCheckedChangeListener(null);
        mButton.setChecked(state);
        mButton.setOnCheckedChangeListener(this);
        if (state){
            mOnToOff.reverse();
        } else {
            mOnToOff.start();
        }
        mButtonClick.onButtonClick(this, mButton.isChecked() );
    }
}
