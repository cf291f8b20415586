/*
 * Switch row made of an inflated CheckBox over a background layout whose tint follows the checked
 * state. init picks the switch drawable and the on colour from the view's style attribute and the
 * system colour mode, then builds one colour animator from on to off. setCheckedNoAnim sets state
 * and tint at once; setStateSilentWithAnim plays that animator forward or backward. As in
 * PermissionButton, the click listener is only stored, and onTouchEvent calls it on a lift inside
 * the bounds.
 */
package com.vivo.xspace.ui.permission;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.xspace.R;

import app.compat.util.UiUtils;

@SuppressLint("AppCompatCustomView")
public class PermissionButtonLauncher extends RelativeLayout {
    private RelativeLayout mBg;
    /**
     * Set only in the three matching style branches or by system colour mode; otherwise it stays
     * 0.
     */
    private int BG_ON_COLOR;
    private int BG_OFF_COLOR;

    private ValueAnimator mOnToOff;

    private CheckBox mButton;
    private View mView;
    private OnClickListener mOnClickListener;

    Drawable switchAnim;

    public PermissionButtonLauncher(Context context) {
        super(context);
        init(context, null);
    } public PermissionButtonLauncher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    } public PermissionButtonLauncher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setSaveEnabled(false);

        mView = LayoutInflater.from(context).inflate(R.layout.view_permission_button_launcher, this, true);
        mBg = (RelativeLayout) mView.findViewById(R.id.button_bg);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingPermissionButton);
        // Index 0 of the SettingPermissionButton styleable names the switch drawable; it is -1
        // when absent, which matches no branch and leaves switchAnim null.
        int switchStyle = typedArray.getResourceId(0, -1);
        if (switchStyle == R.drawable.switch_anim_market) {

            BG_ON_COLOR = getResources().getColor(R.color.switch_on_market_color);
            if (VThemeIconUtils.isSystemColorModeEnable()) {
                switchAnim = context.getDrawable(R.drawable.switch_anim_new_theme_anim_drawable);
            } else {
                switchAnim = context.getDrawable(R.drawable.switch_anim_market);
            }

        } else if (switchStyle == R.drawable.switch_anim_file) {

            BG_ON_COLOR = getResources().getColor(R.color.switch_on_file_color);
            if (VThemeIconUtils.isSystemColorModeEnable()) {
                switchAnim = context.getDrawable(R.drawable.switch_anim_new_theme_file_anim_drawable);
            } else {
                switchAnim = context.getDrawable(R.drawable.switch_anim_file);
            }

        } else if (switchStyle == R.drawable.switch_anim_common) {

            BG_ON_COLOR = getResources().getColor(R.color.switch_on_common_color);
            if (VThemeIconUtils.isSystemColorModeEnable()) {
                switchAnim = context.getDrawable(R.drawable.switch_anim_new_theme_common_anim_drawable);
            } else {
                switchAnim = context.getDrawable(R.drawable.switch_anim_common);
            }

        }

        // System colour mode overrides the style's on colour: entry 1 of the system list in dark
        // mode, entry 2 in light mode, or the primary colour when there is no list.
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

        // The off colour is the same resource for every style.
        BG_OFF_COLOR = getResources().getColor(R.color.switch_off_bg_color);

        mButton = (CheckBox) mView.findViewById(R.id.permission);
        mButton.setButtonDrawable(switchAnim);

        // Runs from on to off; start() fades the background towards off and reverse() fades it
        // back to on, each over 350 ms.
        mOnToOff = ValueAnimator.ofObject(new ArgbEvaluator(), BG_ON_COLOR, BG_OFF_COLOR);
        mOnToOff.setDuration(350);
        // Cubic Bézier with control points (0.39, 0.21) and (0.2, 1.0): a slow start and a long
        // ease into the end colour.
        mOnToOff.setInterpolator(new PathInterpolator(0.39f, 0.21f, 0.2f, 1.0f));
        mOnToOff.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int color = (Integer)valueAnimator.getAnimatedValue();
                // Frames are applied as an SRC_IN colour filter on the background drawable.
                // setCheckedNoAnim stops the animator and clears the filter before its setTint.
                mBg.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        });
    }

    public CheckBox getButton() {
        return mButton;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        // This fires on an ACTION_UP inside the view before super handles the event.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight()) {
            if (mOnClickListener != null) {
                // The listener receives this layout, not the inner CheckBox.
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
        mButton.setChecked(checked);
        // Without the cancel, a fade still running would set a new filter over the tint on its
        // later frames.
        mOnToOff.cancel();
        mBg.getBackground().clearColorFilter();
        if (checked) {
            mBg.getBackground().setTint(BG_ON_COLOR);
        } else {
            mBg.getBackground().setTint(BG_OFF_COLOR);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only alpha changes here; the inner CheckBox keeps its own enabled state. Disabled is 0.7
        // in dark mode and 0.5 in light mode.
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

    /**
     * 设置勾选状态（有动画）
     */
    public void setStateSilentWithAnim(boolean checked) {
        mButton.setChecked(checked);
        if (checked) {
            // Checked plays off to on by running the on-to-off animator backwards, and unchecked
            // runs it forwards. If a fade is running, reverse() turns it around from its current
            // colour. The fade ends with the target colour held as a filter, which a later
            // setCheckedNoAnim clears.
            mOnToOff.reverse();
        } else {
            mOnToOff.start();
        }
    }
}
