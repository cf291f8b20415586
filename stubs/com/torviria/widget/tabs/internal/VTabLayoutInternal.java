// Stand-in for the vendor tab strip base class com.torviria.widget.tabs.internal.VTabLayoutInternal (not
// on Maven Central). The vendor class is a fork of Material's TabLayout, and the app hands its
// VTabLayout to Material's TabLayoutMediator, so this stand-in extends TabLayout: its Tab and TabView
// are Material's, and it adds the members VTabLayout uses (sizes and colours of the tab texts,
// indicator offset/height/colour, tab animation switch, heights and insets, scrolling to a tab).
package com.torviria.widget.tabs.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.widget.tabs.R;
import com.vivo.widget.hover.HoverEffect;

public class VTabLayoutInternal extends TabLayout {
    /** 10 is the standard title tab strip. */
    protected int mTabLayoutType = 10;
    protected float mNormalSize;
    protected float mSelectSize;
    protected int mNormalColor;
    protected int mSelectColor;
    protected int mDefaultIndicatorColor;
    protected boolean mIsGlobalTheme;
    /** Set once the subclass adds tabs with its own custom views. */
    protected boolean isUseVivoCustom;
    /** Set once the subclass styles the tab texts itself. */
    protected boolean isCustomStyle;
    /** Set by the subclass after it adds a custom tab; kept for it, not read here. */
    protected boolean skipInLayout;
    protected int tabSelectedIndicatorColor;
    protected int tabIndicatorHeight;
    protected int tabIndicatorAnimationDuration = 300;
    /** How far the indicator sits above the strip's bottom edge, in pixels. */
    protected int tabOffsetY;
    private boolean tabAnimEnabled = true;
    /** The pointer hover effect of the strip (tablets), or null. */
    protected HoverEffect mHoverEffect;
    private int defaultHeight = -1;

    public VTabLayoutInternal(Context context) {
        this(context, null);
    }

    public VTabLayoutInternal(Context context, AttributeSet attrs) {
        this(context, attrs, com.google.android.material.R.attr.tabStyle);
    }

    public VTabLayoutInternal(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VTabLayoutInternal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        mIsGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        mNormalColor = context.getColor(R.color.torviria_vtablayout_item_normal_color_rom13_0);
        mSelectColor = context.getColor(R.color.torviria_vtablayout_item_select_color_rom13_0);
        setTabTextColors(createColorStateList(mNormalColor, mSelectColor));
        mDefaultIndicatorColor = context.getColor(R.color.torviria_vtablayout_item_indicator_color_rom13_0);
        setSelectedTabIndicatorColor(mDefaultIndicatorColor);
        setSelectedTabIndicatorHeight(context.getResources().getDimensionPixelSize(R.dimen.torviria_vtablayout_item_indicator_height_rom13_0));
    }

    /** Colours for the selected state and all others. */
    protected static ColorStateList createColorStateList(int defaultColor, int selectedColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedColor, defaultColor});
    }

    @Override
    public void setSelectedTabIndicatorColor(int color) {
        tabSelectedIndicatorColor = color;
        super.setSelectedTabIndicatorColor(color);
    }

    @Override
    public void setSelectedTabIndicatorHeight(int height) {
        tabIndicatorHeight = height;
        super.setSelectedTabIndicatorHeight(height);
    }

    /** Switches the selection animations of the tabs on or off. */
    public void enableTabAnim(boolean enable) {
        tabAnimEnabled = enable;
    }

    public boolean isEnableTabAnim() {
        return tabAnimEnabled;
    }

    /** The text's width at the selected size and at the normal size, in that order. */
    protected float[] getTextWidth(TextView textView, float normalSize, float selectSize) {
        CharSequence text = textView.getText();
        String value = text == null ? "" : text.toString();
        Paint paint = new Paint(textView.getPaint());
        paint.setTextSize(selectSize);
        float selectWidth = paint.measureText(value);
        paint.setTextSize(normalSize);
        float normalWidth = paint.measureText(value);
        return new float[]{selectWidth, normalWidth};
    }

    protected boolean isTextRtl(TextView textView) {
        return VStringUtils.isTextRtl(textView);
    }

    /** The strip's end inset in pixels; a negative value keeps the current one. */
    public void setContentInsetEnd(int inset) {
        View strip = getChildAt(0);
        if (inset >= 0 && strip != null) {
            strip.setPaddingRelative(strip.getPaddingStart(), strip.getPaddingTop(), inset, strip.getPaddingBottom());
        }
    }

    /** The strip's height in dp; it is measured at exactly this height. */
    public void setDefaultHeight(int heightDp) {
        defaultHeight = Math.round(heightDp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    public void setHoverEffect(HoverEffect hoverEffect) {
        mHoverEffect = hoverEffect;
    }

    public void setTabLayoutPaddingEnd(int paddingEnd) {
        setPaddingRelative(getPaddingStart(), getPaddingTop(), paddingEnd, getPaddingBottom());
    }

    /** How long the strip takes to scroll to a newly selected tab, in milliseconds. */
    public long getScrollDuration() {
        return tabIndicatorAnimationDuration;
    }

    /** Hook for subclasses, called when the scroll duration changes. */
    protected void dispatchScrollDurationChange() {
    }

    /** Scrolls the strip so that the tab at position is centred, without selecting it. */
    public void scrollToPosition(int position) {
        Tab tab = getTabAt(position);
        if (tab == null) {
            return;
        }
        View tabView = tab.view;
        smoothScrollTo(tabView.getLeft() + tabView.getWidth() / 2 - getWidth() / 2, 0);
    }

    /** The text view of a Material tab view (its first TextView child), or null. */
    protected static TextView getTextView(TabView tabView) {
        for (int i = 0; tabView != null && i < tabView.getChildCount(); i++) {
            if (tabView.getChildAt(i) instanceof TextView) {
                return (TextView) tabView.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View strip = getChildAt(0);
        if (strip != null && strip.getPaddingBottom() != tabOffsetY) {
            strip.setPaddingRelative(strip.getPaddingStart(), strip.getPaddingTop(), strip.getPaddingEnd(), tabOffsetY);
        }
        if (defaultHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** A tab listener with Material's three callbacks. */
    public interface TabSelectionListener extends OnTabSelectedListener {
    }
}
