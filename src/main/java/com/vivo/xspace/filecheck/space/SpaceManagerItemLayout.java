/*
 * Shows one horizontal row made of a left label, a right value and a unit text, inflated from a
 * layout and configured from XML styled attributes in the constructor. Left and right drawables
 * move to the end side and take RTL direction in right-to-left locales. Accessibility exposes the
 * row as one node whose description joins the three texts.
 */
package com.vivo.xspace.filecheck.space;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RelativeLayout;

import androidx.annotation.StyleRes;

import com.bumptech.glide.R;
import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.xspace.utils.CommonUtils;
import com.vivo.xspace.widget.HanyiTextView;

import app.compat.util.FontSizeLimitUtils;
import app.compat.util.ReflectionUtils;

public class SpaceManagerItemLayout extends RelativeLayout {
    private static final String TAG = "XSpaceManagerItemLayout";
    private HanyiTextView leftView;
    private HanyiTextView rightView;
    private HanyiTextView mUnitTv;

    public SpaceManagerItemLayout(Context context) {
        this(context, null);
    }

    public SpaceManagerItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceManagerItemLayout(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the children, so the findViewById calls below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_space_manager_item, this);
        leftView = findViewById(R.id.left);
        rightView = findViewById(R.id.right);
        mUnitTv = findViewById(com.vivo.xspace.R.id.unit);

        // Attributes are read by index: 1, 6 and 10 are the three texts, 0 and 5 the drawables, 2,
        // 7 and 11 the text appearances with style defaults, and the pairs 3/4, 8/9 and 12/13 are
        // weight and family for each text.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.vivo.xspace.R.styleable.XSpaceManagerItemLayout);
        String text;
        Drawable drawable;
        text = ta.getString(1);
        setLeftText(text);
        text = ta.getString(6);
        setRightText(text);
        text = ta.getString(10);
        setUnitText(text);

        drawable = ta.getDrawable(0);
        setLeftDrawable(drawable);
        drawable = ta.getDrawable(5);
        setRightDrawable(drawable);
        // Appearances are applied before the font weights so that the typeface chosen from the
        // weight attributes is not replaced by the style's typeface.
        setLeftTextAppearance(ta.getResourceId(2, R.style.TextAppearance_SpaceManager_ItemLeft));
        setRightTextAppearance(ta.getResourceId(7, R.style.TextAppearance_SpaceManager_ItemRight));
        setUnitTextAppearance(ta.getResourceId(11, R.style.TextAppearance_SpaceManager_ItemUnit));
        setLeftViewFontWeight(ta.getInteger(3, 0), ta.getInteger(4, 0));
        setRightViewFontWeight(ta.getInteger(8, 0), ta.getInteger(9, 0));
        setUnitViewFontWeight(ta.getInteger(12, 0), ta.getInteger(13, 0));
        FontSizeLimitUtils.limitTextView(getContext(), leftView, 7);
        FontSizeLimitUtils.limitTextView(getContext(), rightView, 7);
        FontSizeLimitUtils.limitTextView(getContext(), mUnitTv, 7);
        // Recycled only after every attribute has been read; reading from the array after this is
        // not allowed.
        ta.recycle();
        // Lets the row be focused as a single node, whose description is filled in by
        // onInitializeAccessibilityNodeInfo.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public static boolean getNightModeStatus(Context context) {
        // Masks out the night bits of uiMode; only UI_MODE_NIGHT_YES returns true, so an undefined
        // night mode counts as day.
        int uiModeFlag = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiModeFlag == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        }
        return false;
    }

    private void setLeftTextAppearance(@StyleRes int resId) {
        if (leftView != null) {
            leftView.setTextAppearance(resId);
        }
    }

    private void setLeftViewFontWeight(int fontWeight, int fontFamily) {
        if (leftView != null) {
            // A family of 0, the default when the attribute is absent, passes false as the last
            // argument.
            leftView.setTypeface(VTextWeightUtils.setHanYiTypeface(fontFamily, fontWeight, true, fontFamily > 0));
        }
    }

    private void setRightTextAppearance(@StyleRes int resId) {
        if (rightView != null) {
            rightView.setTextAppearance(resId);
        }
    }

    private void setRightViewFontWeight(int fontWeight, int fontFamily) {
        if (rightView != null) {
            rightView.setTypeface(VTextWeightUtils.setHanYiTypeface(fontFamily, fontWeight, true, fontFamily > 0));
        }
    }

    private void setUnitTextAppearance(@StyleRes int resId) {
        if (mUnitTv != null) {
            mUnitTv.setTextAppearance(resId);
        }
    }

    private void setUnitViewFontWeight(int fontWeight, int fontFamily) {
        if (mUnitTv != null) {
            mUnitTv.setTypeface(VTextWeightUtils.setHanYiTypeface(fontFamily, fontWeight, true, fontFamily > 0));
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setContentDescription(leftView.getText() + " " + rightView.getText() + " " + mUnitTv.getText());
    }

    /**
     * setCompoundDrawables uses the drawable's current bounds, so they are set from the minimum
     * size first or the drawable would not show.
     */
    public void setLeftDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        if (CommonUtils.isRtl() && drawable != null) {
            drawable.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // In RTL the drawable goes into the right slot, otherwise into the left; passing null
        // clears both slots.
        leftView.setCompoundDrawables(CommonUtils.isRtl() ? null : drawable, null, CommonUtils.isRtl() ? drawable : null, null);
    }

    /**
     * Does nothing outside night mode, so calling it in day mode leaves the current color in
     * place.
     */
    public void setLeftNightMode() {
        if (leftView != null && getNightModeStatus(getContext())) {
            ReflectionUtils.setViewNightMode(leftView, 0);
            leftView.setTextColor(getResources().getColor(R.color.space_item_left_text_night));
        }
    }

    public void setLeftText(String text) {
        leftView.setText(text);
    }

    public void setRightDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        if (CommonUtils.isRtl() && drawable != null) {
            drawable.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        rightView.setCompoundDrawables(CommonUtils.isRtl() ? null : drawable, null, CommonUtils.isRtl() ? drawable : null, null);
    }

    public void setRightText(String text) {
        rightView.setText(text);
    }

    /**
     * Forces left-to-right direction so the unit keeps its reading order in RTL locales.
     */
    public void setUnitText(String text) {
        if (mUnitTv != null) {
            mUnitTv.setText(text);
            mUnitTv.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }
}
