/*
 * Shows one item as stacked texts: a top label, with a bottom value beside a unit text, inflated
 * and styled from XML attributes in the constructor like the horizontal row. Each text gets its
 * own font-size limit, and the unit's limit depends on VDeviceUtils.isFlip().
 * setTopTextViewGravity can later replace the three views' constraints with an end-aligned
 * arrangement; the remaining setters only change text or height. Accessibility reads the three
 * texts as one description.
 */
package com.vivo.xspace.filecheck.space;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.R;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.xspace.widget.HanyiTextView;

import app.compat.util.FontSizeLimitUtils;

public class SpaceManagerItemVerticalLayout extends ConstraintLayout {
    private static final String TAG = "XSpaceManagerItemVerticalLayout";

    private HanyiTextView mTopTextView;
    private HanyiTextView mBottomTextView;
    private HanyiTextView mUnitTextView;

    public SpaceManagerItemVerticalLayout(Context context) {
        this(context, null);
    }

    public SpaceManagerItemVerticalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceManagerItemVerticalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_space_manager_item_vertical, this);
        mTopTextView = findViewById(R.id.top);
        mBottomTextView = findViewById(R.id.bottom);
        mUnitTextView = findViewById(com.vivo.xspace.R.id.unit);

        // Attributes are read by index: 4, 0 and 8 are the top, bottom and unit texts, 5, 1 and 9
        // the text appearances with style defaults, and the pairs 6/7, 2/3 and 10/11 are weight
        // and family for each text.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.vivo.xspace.R.styleable.XSpaceManagerItemVerticalLayout);
        String text;
        text = ta.getString(4);
        setTopText(text);
        text = ta.getString(0);
        setBottomText(text);
        text = ta.getString(8);
        setUnitText(text);

        // Appearances come before the font weights so the weight-based typeface is what stays on
        // each view.
        setTopTextAppearance(ta.getResourceId(5, R.style.TextAppearance_SpaceManager_VerticalTop));
        setBottomTextAppearance(ta.getResourceId(1, R.style.TextAppearance_SpaceManager_VerticalBottom));
        setUnitTextAppearance(ta.getResourceId(9, R.style.TextAppearance_SpaceManager_VerticalUnit));
        setTopViewFontWeight(ta.getInteger(6, 0), ta.getInteger(7, 0));
        setBottomViewFontWeight(ta.getInteger(2, 0), ta.getInteger(3, 0));
        setUnitViewFontWeight(ta.getInteger(10, 0), ta.getInteger(11, 0));
        // Each view gets its own limit: bottom 5, unit 3 when VDeviceUtils.isFlip() is true and 2
        // otherwise, top 6.
        FontSizeLimitUtils.limitTextView(getContext(), mBottomTextView, 5);
        if (VDeviceUtils.isFlip()) {
            FontSizeLimitUtils.limitTextView(getContext(), mUnitTextView, 3);
        } else {
            FontSizeLimitUtils.limitTextView(getContext(), mUnitTextView, 2);
        }

        FontSizeLimitUtils.limitTextView(getContext(), mTopTextView, 6);
        // Recycled only after every attribute has been read.
        ta.recycle();
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    private void setTopTextAppearance(@StyleRes int resId) {
        if (mTopTextView != null) {
            mTopTextView.setTextAppearance(resId);
        }
    }

    private void setTopViewFontWeight(int fontWeight, int fontFamily) {
        if (mTopTextView != null) {
            // A family of 0, the default when the attribute is absent, passes false as the last
            // argument.
            mTopTextView.setTypeface(VTextWeightUtils.setHanYiTypeface(fontFamily, fontWeight, true, fontFamily > 0));
        }
    }

    private void setBottomTextAppearance(@StyleRes int resId) {
        if (mBottomTextView != null) {
            mBottomTextView.setTextAppearance(resId);
        }
    }

    private void setBottomViewFontWeight(int fontWeight, int fontFamily) {
        if (mBottomTextView != null) {
            mBottomTextView.setTypeface(VTextWeightUtils.setHanYiTypeface(fontFamily, fontWeight, true, fontFamily > 0));
        }
    }

    private void setUnitTextAppearance(@StyleRes int resId) {
        if (mUnitTextView != null) {
            mUnitTextView.setTextAppearance(resId);
        }
    }

    private void setUnitViewFontWeight(int fontWeight, int fontFamily) {
        if (mUnitTextView != null) {
            mUnitTextView.setTypeface(VTextWeightUtils.setHanYiTypeface(fontFamily, fontWeight, true, fontFamily > 0));
        }
    }

    /**
     * @return TextView
     */
    public HanyiTextView getTopTextView() {
        if (mTopTextView != null) {
            return mTopTextView;
        }
        return null;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Unlike the setters, this dereferences all three views without null checks.
        info.setContentDescription(mTopTextView.getText() + " " + mBottomTextView.getText() + " " + mUnitTextView.getText());
    }

    public void setBottomText(String text) {
        if (mBottomTextView != null) {
            mBottomTextView.setText(text);
        }
    }

    public void setTopText(String text) {
        if (mTopTextView != null) {
            mTopTextView.setText(text);
        }
    }

    /**
     * set ConstraintLayout params for mTopTextView, mUnitTextView and mBottomTextView
     */
    public void setTopTextViewGravity() {
        // Builds fresh LayoutParams rather than editing the current ones, so any constraints and
        // margins from the inflated layout are discarded for all three views.
        ConstraintLayout.LayoutParams topParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topParams.endToEnd = ConstraintSet.PARENT_ID;
        topParams.topToTop = ConstraintSet.PARENT_ID;
        mTopTextView.setLayoutParams(topParams);

        ConstraintLayout.LayoutParams unitParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        unitParams.endToEnd = ConstraintSet.PARENT_ID;
        // The unit sits below the top text, aligned to the parent's end, offset by the
        // space_unit_margin_top dimension.
        unitParams.topToBottom = mTopTextView.getId();
        unitParams.topMargin = getResources().getDimensionPixelSize(R.dimen.space_unit_margin_top);
        mUnitTextView.setLayoutParams(unitParams);

        ConstraintLayout.LayoutParams bottomParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Constraining both top and bottom to the unit's edges centers the bottom text vertically
        // on the unit, and endToStart keeps it just before the unit.
        bottomParams.endToStart = mUnitTextView.getId();
        bottomParams.topToTop = mUnitTextView.getId();
        bottomParams.bottomToBottom = mUnitTextView.getId();
        mBottomTextView.setLayoutParams(bottomParams);
    }

    /**
     * TextView.setHeight fixes the exact height, overriding wrap_content measurement of the top
     * text.
     */
    public void setTopTextViewHeight(int height) {
        if (mTopTextView != null) {
            mTopTextView.setHeight(height);
        }
    }

    /**
     * Forces left-to-right direction so the unit keeps its reading order in RTL locales.
     */
    public void setUnitText(String text) {
        if (mUnitTextView != null) {
            mUnitTextView.setText(text);
            mUnitTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }
}
