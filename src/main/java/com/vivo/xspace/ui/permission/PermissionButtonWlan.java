/*
 * Same switch row as the mobile variant, inflating the same layout but with the WLAN switch
 * drawable, the WLAN on colour and a bordered disabled drawable. init builds an on-to-off animator
 * on the background layout's colour. setCheckedNoAnim sets state and colour directly, and
 * setStateSilentWithAnim fades between them.
 */
package com.vivo.xspace.ui.permission;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.xspace.R;

import app.compat.util.UiUtils;

@SuppressLint("AppCompatCustomView")
public class PermissionButtonWlan extends RelativeLayout {
    private RelativeLayout mBg;
    /**
     * Static and shared by all instances of this class. Each init overwrites them, and
     * setCheckedNoAnim uses the latest values, while each animator holds those from its own
     * construction.
     */
    private static int BG_ON_COLOR;
    private static int BG_OFF_COLOR;

    private ValueAnimator mOnToOff;

    private CheckBox mButton;
    private View mView;
    Drawable switchAnim;

    public PermissionButtonWlan(Context context) {
        super(context);
        init(context, null);
    } public PermissionButtonWlan(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    } public PermissionButtonWlan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Uses the mobile layout, which must provide the button_bg and permission ids.
        mView = LayoutInflater.from(context).inflate(R.layout.view_permission_button_mobile, this, true);
        mBg = (RelativeLayout) mView.findViewById(R.id.button_bg);
        switchAnim = context.getDrawable(R.drawable.switch_anim_wlan);

        mButton = (CheckBox) mView.findViewById(R.id.permission);
        mButton.setButtonDrawable(switchAnim);

        // Overridden under system colour mode: dark mode takes list entry 1, light mode takes
        // entry 2, and a null list falls back to the primary colour.
        BG_ON_COLOR = getResources().getColor(R.color.break_checkbox_btn_bg_wlan_color);
        if (VThemeIconUtils.isSystemColorModeEnable()) {
            int[] systemColorList = VThemeIconUtils.getSystemColorList();
            int systemColor = VThemeIconUtils.getSystemPrimaryColor();
            if (systemColorList != null) {
                if (UiUtils.isDarkMode(context)) {
                    BG_ON_COLOR = systemColorList[1];
                } else {
                    BG_ON_COLOR = systemColorList[2];
                }
            } else {
                BG_ON_COLOR = systemColor;
            }
        }
        BG_OFF_COLOR = getResources().getColor(R.color.break_checkbox_btn_unbg_color);

        // Animates mBg through setBackgroundColor; the ArgbEvaluator set below makes each frame a
        // per-channel blend rather than a step between packed ints.
        mOnToOff = ObjectAnimator.ofInt(mBg, "backgroundColor", BG_ON_COLOR, BG_OFF_COLOR);
        //获得一个颜色差值器
        mOnToOff.setDuration(350);
        mOnToOff.setEvaluator(new ArgbEvaluator());
        mOnToOff.setInterpolator(new PathInterpolator(0.39f, 0.21f, 0.2f, 1.0f));
    }

    public CheckBox getButton() {
        return mButton;
    }

    /**
     * 设置勾选状态（无动画）
     */
    public void setCheckedNoAnim(boolean checked) {
        mButton.setChecked(checked);
        mBg.setBackgroundColor(checked ? BG_ON_COLOR : BG_OFF_COLOR);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            Drawable btnDrawable = mButton.getButtonDrawable();
            // Identity check: after disabling, the button holds a freshly loaded disabled
            // drawable, so switchAnim is restored.
            if (btnDrawable != switchAnim) {
                mButton.setButtonDrawable(switchAnim);
            }

        } else {
            mButton.setButtonDrawable(R.drawable.button_disable_border_bg);
        }
    }

    /**
     * 设置勾选状态（有动画）
     */
    public void setStateSilentWithAnim(boolean checked) {
        mButton.setChecked(checked);
        if (checked) {
            // From idle, reverse() gives off to on and start() gives on to off; reverse() also
            // turns a running fade around from its current colour.
            mOnToOff.reverse();
        } else {
            mOnToOff.start();
        }
    }
}
