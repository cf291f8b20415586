/*
 * Builds a list heading row: a title at the start, plus an optional summary, loading indicator,
 * arrow and end widget, all children of this view. The constructor reads styled attributes and
 * picks the end widget. Types 16 to 19 are built here by getWidgetView and handed to the base
 * class as type 4 with that view. onMeasure splits the free width between title and summary.
 * onLayout places the end-side views first, then the summary next to them, then the title clamped
 * against the summary or widget, and last the loading view. updateColor tints the blue arrow from
 * the system color callbacks.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

public class VListHeading extends VListBase {

    /**
     * Row height floor: 38 dp on a pad, 40 dp otherwise. It is used as the view's minimum height
     * and as the height of every widget getWidgetView builds.
     */
    private int mMinHeight = VPixelUtils.dp2Px(sIsPad ? 38 : 40);

    /**
     * Widget types this class builds itself; getWidgetView returns null for any other type, and
     * that type then goes to the base class unchanged.
     */
    public static final int ARROW_BLUE = 16;
    public static final int ARROW_UP = 17;
    public static final int ARROW_DOWN = 18;
    public static final int TEXT = 19;

    /**
     * The type last passed to getWidgetView, even one outside 16 to 19. layoutCustomWidget reads
     * it to shrink the end margin for the arrow types.
     */
    private int customWidgetType;//自定义view类型
    /**
     * Tint for the blue arrow when updateColor takes its default-color branch;
     * setArrowBlueWidgetColor replaces it.
     */
    private ColorStateList mDefaultArrowBlueWidgetColor;
    /**
     * Set only by the ARROW_BLUE case of getWidgetView; the color methods do nothing while it is
     * null.
     */
    private ImageView mArrowBlueImage;
    private View mTextWidget;

    public VListHeading(Context context) {
        this(context, null);
    }

    public VListHeading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The floor is applied before any attribute is read; onMeasure may later raise it to fit
        // the title, but never lowers it.
        setMinimumHeight(mMinHeight);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VListHeading, defStyleAttr, 0);
        if (ta.hasValue(R.styleable.VListHeading_title)) {
            CharSequence titleText = ta.getString(R.styleable.VListHeading_title);
            setTitle(titleText);
        }
        if (ta.hasValue(R.styleable.VListHeading_showLoading)) {
            boolean showLoading = ta.getBoolean(R.styleable.VListHeading_showLoading, false);
            setLoadingVisible(showLoading);
        }
        if (ta.hasValue(R.styleable.VListHeading_summary)) {
            CharSequence titleText = ta.getString(R.styleable.VListHeading_summary);
            setSummary(titleText);
        }
        if (ta.hasValue(R.styleable.VListHeading_headWidgetType)) {
            int widgetType = ta.getInt(R.styleable.VListHeading_headWidgetType, 1);
            // The TypedArray is passed on so a TEXT widget can read its button text. A non-null
            // view means one of types 16 to 19, which the base class receives as type 4 with that
            // view.
            View customView = getWidgetView(widgetType, ta);
            if (customView != null) {
                super.setWidgetType(4, customView);
            } else {
                // Type 4 from XML needs a widgetLayout resource; without one, no widget type is
                // set at all.
                if (widgetType == 4) {
                    if (ta.hasValue(R.styleable.VListHeading_widgetLayout)) {
                        int widgetLayout = ta.getResourceId(R.styleable.VListHeading_widgetLayout, 0);
                        super.setWidgetType(widgetType, widgetLayout);
                    }
                } else {
                    super.setWidgetType(widgetType);
                }
            }
        }
        mDefaultArrowBlueWidgetColor = VResUtils.getColorStateList(mContext, R.color.torviria_vlist_text_type_color_rom13_0);
        // Recycling must come after getWidgetView, which still reads from this TypedArray.
        ta.recycle();
    }

    @Override
    protected void initView() {
        // The global-theme flag is read first because both views created next use it to resolve
        // their color or icon. The summary and loading views are not created here; they are added
        // on demand.
        mIsGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
        addTitleView();
        addArrowView();
    }

    @Override
    protected void addSummaryView() {
        // Created once; later calls reuse the existing view. A disabled row disables the new child
        // at once so it matches.
        if (mSummaryView == null) {
            mSummaryView = new ClickableSpanTextView(mContext);
            mSummaryView.setId(R.id.summary);
            mSummaryView.setVisibility(GONE);
            if (!isEnabled()) {
                setSubViewEnable(mSummaryView, false);
            }
            mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // The color id comes from VGlobalThemeUtils, given the local resource, the named theme
            // color and mIsGlobalTheme.
            int summaryTextColor = VGlobalThemeUtils.getGlobalIdentifier(mContext,
                    R.color.torviria_vlistitem_summary_color_rom13_0, mIsGlobalTheme, "preference_summary_text_color",
                    "color", "vivo");
            mSummaryView.setTextColor(VResUtils.getColor(mContext, summaryTextColor));
            VTextWeightUtils.setTextWeight55(mSummaryView);
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            // A starting cap of 90 dp; onMeasure replaces it with a width from the title/summary
            // split on each pass.
            mSummaryView.setMaxWidth(VPixelUtils.dp2Px(90));
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(mSummaryView, lp);
        }
    }

    private void addLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = ListItemViewFactory.createProgressBar(mContext);
            mLoadingView.setId(R.id.loading);
            mLoadingView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setSubViewEnable(mLoadingView, false);
            }
            // Fixed 24 dp square, so its measured width feeds the loading term of onMeasure's
            // width budget.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(VPixelUtils.dp2Px(24), VPixelUtils.dp2Px(24));
            addView(mLoadingView, lp);
        }
    }

    private void addTitleView() {
        if (mTitleView == null) {
            mTitleView = new ClickableSpanTextView(mContext);
            mTitleView.setId(R.id.title);
            mTitleView.setVisibility(GONE);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sIsPad ? 12 : 13);
            if (!isEnabled()) {
                setSubViewEnable(mTitleView, false);
            }
            int titleTextColor = VGlobalThemeUtils.getGlobalIdentifier(mContext,
                    R.color.torviria_vlistitem_heading_title_color_rom13_0, mIsGlobalTheme, "vigour_text_color_primary_light",
                    "color", "vivo");
            mTitleView.setTextColor(VResUtils.getColor(mContext, titleTextColor));
            VTextWeightUtils.setTextWeight65(mTitleView);
            mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            // Zero width in the params; the title's real width comes from the max width onMeasure
            // sets and the bounds layoutTitleView gives it.
            lp.width = 0;
            addView(mTitleView, lp);
        }
    }

    private void addArrowView() {
        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(R.id.arrow);
            mArrowView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setSubViewEnable(mArrowView, false);
            }
            // The icon is chosen by the ROM 14 flag. isLower is passed to VGlobalThemeUtils as its
            // theme flag, so a global theme or a ROM below 13 takes the other resource route.
            int iconArrowDown = sIsRom14 ? R.drawable.torviria_vlistitem_heading_icon_arrow_right_rom14_0 :
                    R.drawable.torviria_vlistitem_icon_arrow_rom13_0;
            boolean isLower = mIsGlobalTheme || VRomVersionUtils.getMergedRomVersion(mContext) < 13;
            int iconArrowId = VGlobalThemeUtils.getGlobalIdentifier(mContext, iconArrowDown,
                    isLower, "vigour_ic_btn_arrow_light", "drawable", "vivo");
            mArrowView.setImageResource(iconArrowId);

            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(mArrowView, lp);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Order matters. The arrow and custom widget are placed first because layoutSummaryView
        // reads their edges. The summary comes before the title, which clamps against it. The
        // loading view comes after the title, because below ROM 14 it sits right after the title's
        // edge.
        if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
            layoutArrowView();
        }

        if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
            layoutCustomWidget();
        }

        if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
            layoutSummaryView();
        }

        if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
            layoutTitleView();
        }

        if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
            layoutLoadingView();
        }
    }

    /**
     * Left empty: the title's position is set wholly by layoutTitleView during onLayout.
     */
    @Override
    protected void updateTitlePosition() {

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires when an ancestor's visibility changes, so the arrow tint
        // is refreshed each time the row becomes shown again.
        if (visibility == View.VISIBLE) {
            updateColor();
        }
    }

    private void layoutArrowView() {
        // RTL puts the arrow on the left side and LTR on the right, each inset by padding plus the
        // item margin; it is centred vertically by layoutChild.
        if (isLayoutRtl()) {
            int l = getPaddingStart() + mItemMarginStartEnd;
            int r = l + mArrowView.getMeasuredWidth();
            layoutChild(mArrowView, l, r, getMeasuredHeight());
        } else {
            int r = getWidth() - getPaddingEnd() - mItemMarginStartEnd;
            int l = r - mArrowView.getMeasuredWidth();
            layoutChild(mArrowView, l, r, getMeasuredHeight());
        }
    }

    private void layoutCustomWidget() {
        if (isLayoutRtl()) {
            int l = getPaddingStart() + mItemMarginStartEnd;
            // The arrow types have a 46 dp wide box with the icon centred, so the margin is cut by
            // 14 dp for the blue arrow and 18 dp for up and down, never below 0. For example, a 60
            // px margin with 14 dp = 42 px leaves 18 px.
            if (customWidgetType == ARROW_BLUE) {
                int widgetMargin = mItemMarginStartEnd;
                widgetMargin = Math.max(0, widgetMargin - VPixelUtils.dp2Px(14));
                l = getPaddingStart() + widgetMargin;
            } else if (customWidgetType == ARROW_DOWN) {
                int widgetMargin = mItemMarginStartEnd;
                widgetMargin = Math.max(0, widgetMargin - VPixelUtils.dp2Px(18));
                l = getPaddingStart() + widgetMargin;
            } else if (customWidgetType == ARROW_UP) {
                int widgetMargin = mItemMarginStartEnd;
                widgetMargin = Math.max(0, widgetMargin - VPixelUtils.dp2Px(18));
                l = getPaddingStart() + widgetMargin;
            }
            // TEXT and any other type keep the full item margin computed above.
            int r = l + mCustomWidget.getMeasuredWidth();
            layoutChild(mCustomWidget, l, r, getMeasuredHeight());
        } else {
            int r = getWidth() - getPaddingEnd() - mItemMarginStartEnd;
            // Same margin cuts as the RTL branch, measured from the right edge: r = width -
            // paddingEnd - the reduced margin.
            if (customWidgetType == ARROW_BLUE) {
                int widgetMargin = mItemMarginStartEnd;
                widgetMargin = Math.max(0, widgetMargin - VPixelUtils.dp2Px(14));
                r = getWidth() - getPaddingEnd() - widgetMargin;
            } else if (customWidgetType == ARROW_DOWN) {
                int widgetMargin = mItemMarginStartEnd;
                widgetMargin = Math.max(0, widgetMargin - VPixelUtils.dp2Px(18));
                r = getWidth() - getPaddingEnd() - widgetMargin;
            } else if (customWidgetType == ARROW_UP) {
                int widgetMargin = mItemMarginStartEnd;
                widgetMargin = Math.max(0, widgetMargin - VPixelUtils.dp2Px(18));
                r = getWidth() - getPaddingEnd() - widgetMargin;
            }

            int l = r - mCustomWidget.getMeasuredWidth();
            layoutChild(mCustomWidget, l, r, getMeasuredHeight());
        }
    }

    private void layoutLoadingView() {
        if (isLayoutRtl()) {
            // Below ROM 14 the indicator follows the title, 10-margin past its left edge in RTL,
            // so mTitleView must already be laid out. From ROM 14 on it takes the start slot inset
            // by the item margin.
            if (VRomVersionUtils.getMergedRomVersion(mContext) < 14) {
                int r = mTitleView.getLeft() - SUMMARY_WIDGET_MARGIN_10;
                int l = r - mLoadingView.getMeasuredWidth();
                layoutChild(mLoadingView, l, r, getMeasuredHeight());
            } else {
                int l = getPaddingStart() + mItemMarginStartEnd;
                int r = l + mLoadingView.getMeasuredWidth();
                layoutChild(mLoadingView, l, r, getMeasuredHeight());
            }
        } else {
            if (VRomVersionUtils.getMergedRomVersion(mContext) < 14) {
                // The LTR mirror: the loading view starts 10-margin after the title's right edge,
                // or from ROM 14 sits at the end edge where the arrow would go.
                int l = mTitleView.getRight() + SUMMARY_WIDGET_MARGIN_10;
                int r = l + mLoadingView.getMeasuredWidth();
                layoutChild(mLoadingView, l, r, getMeasuredHeight());
            } else {
                int r = getWidth() - getPaddingEnd() - mItemMarginStartEnd;
                int l = r - mLoadingView.getMeasuredWidth();
                layoutChild(mLoadingView, l, r, getMeasuredHeight());
            }
        }
    }

    private void layoutSummaryView() {
        if (isLayoutRtl()) {
            int l = getPaddingStart();
            // The arrow takes precedence over the custom widget: the summary starts 10-margin past
            // whichever is visible, or at padding plus item margin when neither is.
            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                l = mArrowView.getRight() + SUMMARY_WIDGET_MARGIN_10;
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
                l = mCustomWidget.getRight() + SUMMARY_WIDGET_MARGIN_10;
            } else {
                l += mItemMarginStartEnd;
            }
            int r = l + mSummaryView.getMeasuredWidth();
            layoutChild(mSummaryView, l, r, getMeasuredHeight());

        } else {
            int r = getWidth() - getPaddingEnd();
            // The summary ends 10-margin before the arrow, else before the custom widget, else at
            // the end padding minus the item margin; its left is that edge minus its measured
            // width.
            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                r = mArrowView.getLeft() - SUMMARY_WIDGET_MARGIN_10;
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
                r = mCustomWidget.getLeft() - SUMMARY_WIDGET_MARGIN_10;
            } else {
                r -= mItemMarginStartEnd;
            }
            int l = r - mSummaryView.getMeasuredWidth();
            layoutChild(mSummaryView, l, r, getMeasuredHeight());
        }
    }

    private void layoutTitleView() {
        if (isLayoutRtl()) {
            // In RTL the title is right-aligned at padding plus margin. Its left edge is pushed
            // right so it keeps MIDDLE_MARGIN from the summary, or mMarginIconTitle12 from the
            // widget when no summary shows. Only the bounds shrink; it is not re-measured.
            int r = getWidth() - getPaddingEnd() - mItemMarginStartEnd;
            int l = r - mTitleView.getMeasuredWidth();
            if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
                if (l < mSummaryView.getRight() + MIDDLE_MARGIN) {
                    l = mSummaryView.getRight() + MIDDLE_MARGIN;
                }
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
                if (l < mCustomWidget.getRight() + mMarginIconTitle12) {
                    l = mCustomWidget.getRight() + mMarginIconTitle12;
                }
            }
            layoutChild(mTitleView, l, r, getMeasuredHeight());
        } else {
            // In LTR the title starts at padding plus margin, and its right edge is pulled in the
            // same way when it would overlap the summary or the widget.
            int l = getPaddingStart() + mItemMarginStartEnd;
            int r = l + mTitleView.getMeasuredWidth();
            if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
                if (r > mSummaryView.getLeft() - MIDDLE_MARGIN) {
                    r = mSummaryView.getLeft() - MIDDLE_MARGIN;
                }
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
                if (r > mCustomWidget.getLeft() - mMarginIconTitle12) {
                    r = mCustomWidget.getLeft() - mMarginIconTitle12;
                }
            }
            layoutChild(mTitleView, l, r, getMeasuredHeight());
        }
    }

    // Lays the child out between left and right, centred vertically in the given height.
    private int layoutChild(View view, int left, int right, int height) {
        int measuredHeight = view.getMeasuredHeight();
        int measuredWidth = view.getMeasuredWidth();
        // Integer division centres the child, rounding down: a 120 px row with a 41 px child gives
        // top 39.
        int top = (height - measuredHeight) / 2;
        view.layout(left, top, right, measuredHeight + top);
        return measuredWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base pass measures the row first. Each shown child is then measured again here
        // before the width split.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mSummaryView != null && mSummaryView.getVisibility() == VISIBLE) {
           childMeasure(mSummaryView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mArrowView != null && mArrowView.getVisibility() == VISIBLE) {
            childMeasure(mArrowView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
            childMeasure(mCustomWidget, widthMeasureSpec, heightMeasureSpec);
        }
        if (mLoadingView != null && mLoadingView.getVisibility() != GONE) {
            childMeasure(mLoadingView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mTitleView != null && mTitleView.getVisibility() != GONE) {
            childMeasure(mTitleView, widthMeasureSpec, heightMeasureSpec);
        }
        // The widgets' full text widths, truncated to int, as measureTextWidth returns them; both
        // stay 0 for a hidden view.
        int leftTextWidth = 0;
        int summaryWidth = 0;
        if (mTitleView != null && mTitleView.getVisibility() != GONE) {
            leftTextWidth = (int) measureTextWidth(mTitleView);
        }
        if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
            summaryWidth = (int) measureTextWidth(mSummaryView);
        }
        if (LIST_DEBUG) {
            VLogUtils.d("vlistitem_4.1.0.7", " leftTextWidth:" + leftTextWidth
                    + " summaryWidth:" + summaryWidth
                    + " text:" + mTitleView.getText());
        }
        int loadingWidth = 0;
        // Below ROM 14 the loading view follows the title with a 10-margin gap; from ROM 14 it
        // sits at the end and costs the item margin.
        if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            if (VRomVersionUtils.getMergedRomVersion(mContext) < 14) {
                loadingWidth = mLoadingView.getMeasuredWidth() + SUMMARY_WIDGET_MARGIN_10;
            } else {
                loadingWidth = mLoadingView.getMeasuredWidth() + mItemMarginStartEnd;
            }
        }
        // Everything that is not title or summary: the loading view, the start margin and the end
        // widget's width from getWidgetWidth.
        int extraContentWidth = loadingWidth + mItemMarginStartEnd + getWidgetWidth();

        //Determine whether there is summary
        if (mSummaryView != null && mSummaryView.getVisibility() == VISIBLE) {
            // Widget type 1 leaves the item margin after the summary; every other type leaves the
            // 10-margin gap.
            extraContentWidth += (mWidgetType == 1 ? mItemMarginStartEnd : SUMMARY_WIDGET_MARGIN_10);
        }

        int usedWidth = extraContentWidth + MIDDLE_MARGIN;
        // For example, a 1000 px row with no loading, a 60 px margin, a 100 px widget, a shown
        // summary, a 30 px gap and a 30 px MIDDLE_MARGIN leaves 1000 - 220 = 780 px for title and
        // summary.
        int availableWidth = getMeasuredWidth() - usedWidth;
        if (LIST_DEBUG) {
            VLogUtils.d("vlistitem_4.1.0.7", "usedWidth:" + usedWidth
                    + " listContentWidth:" + getMeasuredWidth()
                    + " availableWidth:" + availableWidth
                    + " text:" + mTitleView.getText());
        }

        // Calculate
        float percent = 0.35f;
        // The 35% cap applies in the two one-sided branches below; the first two branches reset it
        // to half.
        int maxLength = Math.round(percent * availableWidth);
        // This branch runs when both texts fit together, or when each fits alone. With 780 px,
        // title 500 and summary 200 sum to 700, so the summary keeps 200 and the title may take
        // 580. With title 600 and summary 500, each fits alone, so both get capped at 390.
        if (leftTextWidth + summaryWidth <= availableWidth || (leftTextWidth < availableWidth && summaryWidth < availableWidth)) {
            //Left and right display separately, and display the required length
            percent = 0.5f;
            // On a tie the title counts as the longer one. The shorter text is capped at half, or
            // at its own width if smaller, and the longer text gets the rest.
            boolean isTitleLayoutLonger = leftTextWidth >= summaryWidth;
            maxLength = Math.round(percent * availableWidth);
            if (isTitleLayoutLonger) {
                int title_maxWidth = availableWidth;
                if (summaryWidth > maxLength) {
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxLength);
                        measureTextView(mSummaryView, maxLength);
                    }
                    title_maxWidth = availableWidth - maxLength;
                } else {
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(summaryWidth);
                        measureTextView(mSummaryView, summaryWidth);
                    }
                    title_maxWidth = availableWidth - summaryWidth;
                }
                mTitleView.setMaxWidth(title_maxWidth);
                measureTextView(mTitleView, title_maxWidth);
                if (LIST_DEBUG) {
                    VLogUtils.d("vlistitem_4.1.0.7", "isTitleLayoutLonger summaryWidth:" + summaryWidth
                            + " maxLength:" + maxLength
                            + " maxWidth:" + title_maxWidth
                            + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0)
                            + " text:" + mTitleView.getText());
                }
            } else {

                int title_maxWidth = availableWidth;
                // Here the summary is longer, so the title gets at most half and the summary takes
                // what remains.
                if (leftTextWidth > maxLength) {
                    mTitleView.setMaxWidth(maxLength);
                    measureTextView(mTitleView, maxLength);
                    title_maxWidth = availableWidth - maxLength;
                } else {
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);
                    title_maxWidth = availableWidth - leftTextWidth;
                }
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(title_maxWidth);
                    measureTextView(mSummaryView,title_maxWidth);
                }
                if (LIST_DEBUG) {
                    VLogUtils.d("vlistitem_4.1.0.7", "TitleLayoutLess leftTextWidth:" + leftTextWidth
                            + " maxLength:" + maxLength
                            + " maxWidth:" + title_maxWidth
                            + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0)
                            + " text:" + mTitleView.getText()
                            + " titleWidth:" + mTitleView.getMeasuredWidth());
                }
            }
        } else if (leftTextWidth >= availableWidth && summaryWidth >= availableWidth) {
            //Both sides are split in half
            percent = 0.5f;
            // Both texts overflow on their own, so each gets exactly half: 390 px each for 780.
            maxLength = Math.round(percent * availableWidth);
            int title_maxWidth = Math.round(percent * availableWidth);
            mTitleView.setMaxWidth(title_maxWidth);
            measureTextView(mTitleView, title_maxWidth);
            if (mSummaryView != null) {
                mSummaryView.setMaxWidth(title_maxWidth);
                measureTextView(mSummaryView, title_maxWidth);
            }
            if (LIST_DEBUG) {
                VLogUtils.d("vlistitem_4.1.0.7", "divide equally:" + title_maxWidth
                        + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0)
                        + " text:" + mTitleView.getText());
            }
        } else if (leftTextWidth >= availableWidth) {
            //If the title exceeds the available width and the summary does not exceed the width, give the summary length first.
            int title_maxWidth = availableWidth - summaryWidth;
            // Reaching here means the title overflows and the summary does not, so title_maxWidth
            // is at least 1 and the division is safe. The check tests whether the title is wider
            // than twice its share, that is, would need more than two lines. With 780, title 2000
            // and summary 300: the share is 480 and the quotient is 4. The summary exceeds the 35%
            // cap of 273, so it is cut to 273 and the title gets 507.
            int line = leftTextWidth / title_maxWidth;
            int mod = leftTextWidth % title_maxWidth;
            if (line > 2 || (line == 2 && mod != 0)) {
                if (summaryWidth <= maxLength) {
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(summaryWidth);
                        measureTextView(mSummaryView, summaryWidth);
                    }
                } else {
                    title_maxWidth = availableWidth - maxLength;
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxLength);
                        measureTextView(mSummaryView, maxLength);
                    }
                }
            } else {
                // At two lines or fewer the summary keeps its full width and the title wraps
                // within what is left.
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(summaryWidth);
                    measureTextView(mSummaryView, summaryWidth);
                }
            }
            mTitleView.setMaxWidth(title_maxWidth);
            measureTextView(mTitleView, title_maxWidth);
            if (LIST_DEBUG) {
                VLogUtils.d("vlistitem_4.1.0.7", "leftTextWidth >= availableWidth line:" + line
                        + " mod:" + mod
                        + " summaryWidth:" + summaryWidth
                        + " maxLength:" + maxLength
                        + " maxWidth:" + title_maxWidth
                        + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0)
                        + " text:" + mTitleView.getText());
            }
        } else {
            // The mirror case: the summary overflows and the title fits. Here title_maxWidth holds
            // the summary's limit, and the title gives up width only when the summary would need
            // more than two lines and the title exceeds the 35% cap.
            int title_maxWidth = availableWidth - leftTextWidth;
            int line = summaryWidth / title_maxWidth;
            int mod = summaryWidth % title_maxWidth;
            if (line > 2 || (line == 2 && mod != 0)) {
                if (leftTextWidth <= maxLength) {
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);
                } else {
                    title_maxWidth = availableWidth - maxLength;
                    mTitleView.setMaxWidth(maxLength);
                    measureTextView(mTitleView, maxLength);
                }
            } else {
                mTitleView.setMaxWidth(leftTextWidth);
                measureTextView(mTitleView, leftTextWidth);
            }
            if (mSummaryView != null) {
                mSummaryView.setMaxWidth(title_maxWidth);
                measureTextView(mSummaryView, title_maxWidth);
            }
            if (LIST_DEBUG) {
                VLogUtils.d("vlistitem_4.1.0.7", "summaryWidth >= availableWidth line:" + line
                        + " mod:" + mod
                        + " summaryWidth:" + summaryWidth
                        + " maxLength:" + maxLength
                        + " maxWidth:" + title_maxWidth
                        + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0)
                        + " text:" + mTitleView.getText());
            }
        }
        if (mTitleView.getVisibility() != GONE) {
            // The row grows to fit a wrapped title plus vertical padding. The minimum height only
            // ratchets upward, so it never shrinks back after shorter text.
            int measureHeight = getPaddingTop() + mTitleView.getMeasuredHeight() + getPaddingBottom();
            if (getMinimumHeight() < measureHeight) {
                setMinimumHeight(measureHeight);
            }
        }
        // As a measure spec, -2 carries a mode that getDefaultSize matches to none of its cases.
        // The height is therefore the suggested minimum height: the larger of the minimum height
        // and the background's minimum. The width follows the given spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), -2));
    }

    public void setArrowBlueWidgetColor(ColorStateList colorStateList) {
        if (mArrowBlueImage != null) {
            // A null list restores the resource default. updateColor then applies it only when the
            // system-color helper takes its default branch.
            mDefaultArrowBlueWidgetColor = colorStateList == null ? VResUtils.getColorStateList(mContext, R.color.torviria_vlist_text_type_color_rom13_0)
                    : colorStateList;
            updateColor();
        }
    }

    public void setLoadingVisible(boolean status) {
        // The loading view is created only when first shown; hiding it before then does nothing.
        if (status) {
            addLoadingView();
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(status ? View.VISIBLE : View.GONE);
        }
    }

    public void setTextWidgetColor(ColorStateList colorStateList) {
        // Acts on whatever mCustomWidget holds now; the button calls fit the widget built for
        // TEXT.
        if (null != mCustomWidget) {
            ListItemViewFactory.setButtonTextColor(mCustomWidget, colorStateList);
        }
    }

    public void setTextWidgetStr(String buttonText) {
        if (null != mCustomWidget) {
            ListItemViewFactory.setButtonText(mCustomWidget, buttonText);
        }
    }

    @Override
    public void setWidgetType(int widgetType) {
        // Same mapping as the constructor, but with no TypedArray, so a TEXT widget gets no text
        // from attributes. Type 4 without a view goes to the base class as plain type 4.
        View customView = getWidgetView(widgetType, null);
        if (customView != null) {
            super.setWidgetType(4, customView);
        } else {
            super.setWidgetType(widgetType);
        }
    }


    private void updateArrowBlueWidgetColor(ColorStateList colorStateList) {
        if (mArrowBlueImage != null) {
            // The tinted result replaces the image's drawable, using SRC_IN so the icon's shape
            // keeps the new color.
            Drawable drawable = VViewUtils.tintDrawableColor(mArrowBlueImage.getDrawable(), colorStateList, PorterDuff.Mode.SRC_IN);
            mArrowBlueImage.setImageDrawable(drawable);
        }
    }

    // Creates the heading's own widget for the types 16 to 19, or returns null for any other type.
    private View getWidgetView(int widgetType, TypedArray ta) {
        View widget = null;
        ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
        // Recorded before the switch, so even a type this method does not build overwrites the
        // value layoutCustomWidget checks.
        customWidgetType = widgetType;
        switch (widgetType) {
            case ARROW_BLUE:
                // Kept in a field so setArrowBlueWidgetColor and updateColor can re-tint it later;
                // it also gets a touch click animation.
                mArrowBlueImage = new ImageView(mContext);
                int iconUpDown = sIsRom14 ? R.drawable.torviria_vlistitem_icon_arrow_right_blue_normal_rom14_0 :
                        R.drawable.torviria_vlistitem_icon_arrow_right_blue_normal_rom13_5;
                mArrowBlueImage.setImageResource(iconUpDown);
                mArrowBlueImage.setClickable(true);
                VViewUtils.setClickAnimByTouchListener(mArrowBlueImage);
                mArrowBlueImage.setScaleType(ImageView.ScaleType.CENTER);
                // Each arrow box is 46 dp wide and row height tall, with the icon centred, which
                // is why layoutCustomWidget trims the end margin for these types.
                lp.height = mMinHeight;
                lp.width = VPixelUtils.dp2Px(46);
                mArrowBlueImage.setLayoutParams(lp);
                widget = mArrowBlueImage;
                break;
            case ARROW_UP:
                widget = new ImageView(mContext);
                // iconUpDown was declared in the ARROW_BLUE case; switch cases share one scope, so
                // each later case assigns it again before use.
                iconUpDown = sIsRom14 ? R.drawable.torviria_vlistitem_icon_arrow_up_rom14_0 :
                        R.drawable.torviria_vlistitem_icon_arrow_up_rom13_5;
                ((ImageView) widget).setImageResource(iconUpDown);
                widget.setClickable(true);
                ((ImageView) widget).setScaleType(ImageView.ScaleType.CENTER);
                lp.height = mMinHeight;
                lp.width = VPixelUtils.dp2Px(46);
                widget.setLayoutParams(lp);
                break;
            case ARROW_DOWN:
                widget = new ImageView(mContext);
                widget.setClickable(true);
                ((ImageView) widget).setScaleType(ImageView.ScaleType.CENTER);
                iconUpDown = sIsRom14 ? R.drawable.torviria_vlistitem_icon_arrow_down_rom14_0 :
                        R.drawable.torviria_vlistitem_icon_arrow_down_rom13_5;
                ((ImageView) widget).setImageResource(iconUpDown);
                lp.height = mMinHeight;
                lp.width = VPixelUtils.dp2Px(46);
                widget.setLayoutParams(lp);
                break;
            case TEXT:
                mTextWidget = ListItemViewFactory.createButton(mContext);
                mTextWidget.setClickable(true);
                // Button text comes only from XML, when a TypedArray is given; otherwise
                // setTextWidgetStr sets it later.
                if (ta != null && ta.hasValue(R.styleable.VListHeading_textWidgetStr)) {
                    ListItemViewFactory.setButtonText(mTextWidget, ta.getString(R.styleable.VListHeading_textWidgetStr));
                }
                // Only the height is forced; the width stays as generateDefaultLayoutParams gives
                // it.
                lp.height = mMinHeight;
                mTextWidget.setLayoutParams(lp);
                widget = mTextWidget;
                break;
            default:
                break;
        }
        return widget;
    }


    private ColorStateList getSystemColorStateList(int color) {
        // The first matching state set wins, so the empty set, which matches every state, must
        // stay last. An enabled, pressed arrow uses the color at alpha 77 of 255, about 30%; every
        // other state uses it opaque.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{},
        };
        final int[] colors = new int[]{
                VResUtils.setAlphaComponent(color, 77),
                color};
        ColorStateList myList = new ColorStateList(states, colors);
        return myList;
    }

    @Override
    protected void updateColor() {
        // VThemeIconUtils picks one of the four callbacks from mFollowSystemColor and the system
        // state. Night mode uses entry 1 of the system color list and day mode entry 2. Each
        // callback goes through updateArrowBlueWidgetColor, so nothing changes without a blue
        // arrow.
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {

            @Override
            public void setSystemColorRom13AndLess(float sysVersion) {
                updateArrowBlueWidgetColor(getSystemColorStateList(VThemeIconUtils.getSystemPrimaryColor()));
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColorList) {
                updateArrowBlueWidgetColor(getSystemColorStateList(systemColorList[1]));
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColorList) {
                updateArrowBlueWidgetColor(getSystemColorStateList(systemColorList[2]));
            }

            @Override
            public void setViewDefaultColor() {
                updateArrowBlueWidgetColor(mDefaultArrowBlueWidgetColor);
            }
        });

    }

    @Override
    public void setWidgetType(int widgetType, View customView) {
        // Passes straight to the base class, skipping the 16-to-19 mapping that the one-argument
        // setWidgetType applies.
        super.setWidgetType(widgetType, customView);
    }
}
