/*
 * Compound toggle that draws an inflated PermissionButton over a background panel whose color
 * animates between an on and an off color. Panel taps go through setStateSilentWithAnim, which
 * flips the checked state, animates the panel and reports to the OnPermissionButtonClickListener.
 * setStateSilent changes state without animation or callback. The two enable methods dim the view
 * and cut the panel's click handler; setEnabledWithDisable also gives the disabled inner button
 * its own click listener.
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

public class SettingPermissionButton extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Static and therefore common to every instance; each init reloads both values from that
     * instance's resources.
     */
    private static int BG_ON_COLOR;
    private static int BG_OFF_COLOR;
    private OnPermissionButtonClickListener mButtonClick;
    private String mDesc;
    private PermissionButton mButton;
    private Drawable mButtonIcon;
    private RelativeLayout mBg;
    private View mView;
    private OnClickListener mOnClickListener;
    /**
     * Tweens the panel's backgroundColor from the on color to the off color. start goes on-to-off
     * and reverse goes off-to-on.
     */
    private ValueAnimator mOnToOff;
    /**
     * Placed on the inner button only while it is disabled through setEnabledWithDisable.
     */
    private OnClickListener mOnClickListenerWithDisable;

    public interface OnPermissionButtonClickListener {
        void onButtonClick(SettingPermissionButton view, boolean isChecked);
    }

    public SettingPermissionButton(Context context) {
        super(context);
        init(context, null);
    }

    private void initViewTalkBack() {
        AccessibilityUtils.setDescription(mButton, mDesc);
    }

    public SettingPermissionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingPermissionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SettingPermissionButton(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingPermissionButton);
        mButtonIcon = a.getDrawable(R.styleable.SettingPermissionButton_setting_permission_icon);
        // Without the attribute the id is -1, matching none of the three icons, so mDesc remains
        // null. Each recognized icon maps to its own description string.
        int resId = a.getResourceId(R.styleable.SettingPermissionButton_setting_permission_icon, -1);
        if (resId == R.drawable.vivo_xspace_icon_permission_listen_tag_promot){
            mDesc = context.getString(R.string.soundrecord_permission_prompt);
        } else if (resId == R.drawable.vivo_xspace_icon_permission_listen_tag_block){
            mDesc = context.getString(R.string.soundrecord_permission_block);
        } else if (resId == R.drawable.vivo_xspace_icon_permission_listen_tag_wl){
            mDesc = context.getString(R.string.soundrecord_permission_whiteList);
        }
        mView = LayoutInflater.from(context).inflate(R.layout.setting_permission_btn_layout, this, true);
        mBg = (RelativeLayout) mView.findViewById(R.id.button_bg);
        mButton = (PermissionButton) mView.findViewById(R.id.setting_permission_btn);
        mButton.setButtonDrawable(mButtonIcon);
        // A panel click requests the opposite of the button's current checked state.
        mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setStateSilentWithAnim( !mButton.isChecked() );
            }
        };
        mBg.setOnClickListener(mOnClickListener);
        BG_ON_COLOR = getResources().getColor(R.color.setting_item_bg_orange);
        BG_OFF_COLOR = getResources().getColor(R.color.setting_permission_bg_off);
        // ArgbEvaluator interpolates each color channel on its own, so the fade passes only
        // through blends of the two colors.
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
     * Like setEnabled, except that while disabled the inner button receives
     * mOnClickListenerWithDisable, and enabling removes it. That listener must be set beforehand,
     * or null is attached.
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

    public void setOnPermissionButtonClick(OnPermissionButtonClickListener listener) {
        mButtonClick = listener;
    }

    /**
     * The listener is removed during the change so no animation or callback happens. The panel
     * color is set directly to the end color.
     */
    public void setStateSilent(boolean state) {
        mButton.setOnCheckedChangeListener(null);
        mButton.setCheckedNoAnim(state);
        mButton.setOnCheckedChangeListener(this);
        mBg.setBackgroundColor(state? BG_ON_COLOR : BG_OFF_COLOR);
    }

    /**
     * Removing the listener stops onCheckedChanged from running as well, which would animate and
     * notify twice; this method does each once itself. Example: tapping the panel of a checked
     * button passes false, start() fades toward the off color, and the listener receives false.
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
