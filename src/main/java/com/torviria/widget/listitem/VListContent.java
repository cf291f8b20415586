/*
 * Builds and positions the pieces of one list row: an optional start icon, a title with an
 * optional badge dot, an optional subtitle stacked under the title, a summary text, and an
 * end-side arrow, switch or custom widget. Child views are created lazily, either from styled
 * attributes in the constructor or by the setters. onMeasure measures the visible children, works
 * out how much width is left for text, splits that width between the title column and the summary,
 * and then picks the vertical padding and minimum height. onLayout places the end-side widgets
 * first and the icon at the start, then anchors the summary, title, subtitle and badge to those
 * edges. Both passes depend on mTitleView existing, since several steps use it without a null
 * check.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VTextWeightUtils;

import ui.clickdrawable.ClickDrawable;

/**
 * 列表项内容布局：图标、标题、副标题、摘要以及右侧的箭头、开关或自定义控件 <br/>
 * List item content layout: icon, title, subtitle, summary and the arrow, switch or custom widget on the end side
 */
public class VListContent extends VListBase {
    /**
     * Icon edge lengths in dp, of the kind setIconSize takes. setIconSize converts its argument
     * from dp to pixels itself, so these must not be converted before they are passed in.
     */
    public static final int ICON_SIZE_24 = 24;
    public static final int ICON_SIZE_28 = 28;
    public static final int ICON_SIZE_30 = 30;
    public static final int ICON_SIZE_36 = 36;
    public static final int ICON_SIZE_48 = 48;
    public static final int ICON_SIZE_64 = 64;
    /**
     * When true, onMeasure forces the measured height to mFixedItemHeight instead of the height
     * chosen by adjustHeight.
     */
    private boolean mDisableHeightAdjust = false;
    /**
     * Height snapshot taken by disableHeightAdjust(true) from getMeasuredHeight(). A call made
     * before the first measure pass therefore captures 0. It is reset to 0 when adjustment is
     * enabled again.
     */
    private int mFixedItemHeight = 0;
    /**
     * When true, adjustHeight still computes the padding and uses it in its height sums, but
     * leaves the view's own top and bottom padding untouched.
     */
    private boolean mDisablePaddingTopAndBottom = false;
    /**
     * When true, adjustHeight computes a height but never passes it to setMinimumHeight. The
     * height onMeasure falls back on then stays at whatever minimum was set before.
     */
    private boolean mDisableMinHeight = false;
    /**
     * Kept as a field so onConfigurationChanged can ask the same drawable to reapply its system
     * color.
     */
    private ClickDrawable mVListItemSelectorDrawable;

    /**
     * Each shorter constructor forwards to the next one with null attributes or zero style values,
     * ending in the four-argument constructor.
     */
    public VListContent(Context context) {
        this(context, null);
    }

    public VListContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // Attributes are resolved against defStyle only; defStyleRes reaches the superclass but is
        // not used for this lookup. The array must be recycled at the end of the constructor.
        TypedArray custom = context.obtainStyledAttributes(attrs, R.styleable.VListContent, defStyle, 0);
        // The attribute is read as a resource id. setIcon creates the icon view and shows it only
        // when the resolved drawable is not null.
        if (custom.hasValue(R.styleable.VListContent_icon)) {
            int id = custom.getResourceId(R.styleable.VListContent_icon, 0);
            this.setIcon(VResUtils.getDrawable(mContext, id));
        }
        if (custom.hasValue(R.styleable.VListContent_icon_size)) {
            // The size is read as a plain integer of dp, not as a dimension. The -1 default and
            // the > 0 check mean that zero or negative values keep the icon's default layout size.
            int id = custom.getInt(R.styleable.VListContent_icon_size, -1);
            if (id > 0) {
                this.setIconSize(id);
            }
        }

        if (custom.hasValue(R.styleable.VListContent_title)) {
            this.setTitle(custom.getText(R.styleable.VListContent_title));
        }

        if (custom.hasValue(R.styleable.VListContent_subtitle)) {
            this.setSubtitle(custom.getText(R.styleable.VListContent_subtitle));
        }
        // This runs whether or not the attribute is present. With the default false,
        // setBadgeVisible creates no badge view.
        this.setBadgeVisible(custom.getBoolean(R.styleable.VListContent_showBadge, false));
        if (custom.hasValue(R.styleable.VListContent_summary)) {
            this.setSummary(custom.getText(R.styleable.VListContent_summary));
        }

        if (custom.hasValue(R.styleable.VListContent_contentWidgetType)) {
            // Type 4 also needs widgetLayout. If type 4 is given without it, no widget type is set
            // at all. Every other value goes to the one-argument setWidgetType.
            int type = custom.getInt(R.styleable.VListContent_contentWidgetType, 1);
            if (type == 4) {
                if (custom.hasValue(R.styleable.VListContent_widgetLayout)) {
                    int layoutRes = custom.getResourceId(R.styleable.VListContent_widgetLayout, 0);
                    this.setWidgetType(type, layoutRes);
                }
            } else {
                this.setWidgetType(type);
            }
        }
        if (custom.hasValue(R.styleable.VListContent_showItemSelector)) {
            boolean showListItemSelector = custom.getBoolean(R.styleable.VListContent_showItemSelector, false);
            // A true value installs the selector drawable with its default color. A false value
            // leaves the current background as it is.
            if (showListItemSelector) {
                showListItemSelector();
            }
        }
        if (custom.hasValue(R.styleable.VListContent_showItemSelectorColor)) {
            // This runs after the showItemSelector block, so when both attributes are present the
            // colored drawable replaces the default one. A color whose int value is -1 matches the
            // sentinel in showListItemSelector(int) and produces the default drawable.
            int color = custom.getColor(R.styleable.VListContent_showItemSelectorColor, -1);
            showListItemSelector(color);
        }
        // This must come after the last read from the array; reading from a recycled TypedArray is
        // not allowed.
        custom.recycle();
    }

    /**
     * 日志标签
     */
    private static final String TAG = "vlistitem_4.1.0.7";
    /**
     * These are instance fields converted from dp to pixels when the object is created. sIsPad
     * picks the tablet values; for example, the single-line padding is 15dp on a pad and 19dp
     * otherwise.
     */
    private int MULTI_LINE_PADDING_12 = VPixelUtils.dp2Px(12);
    /**
     * Top and bottom padding used when a subtitle is shown on one line and the text does not
     * overflow.
     */
    private int SINGLE_LINE_PADDING = VPixelUtils.dp2Px(sIsPad ? 15 : 19);
    private int SINGLE_LINE_HEIGHT = VPixelUtils.dp2Px(sIsPad ? 48 : 46);
    /**
     * Phone height for a row without a subtitle, used unless there is no icon and the widget type
     * is 1 or 2 (see adjustHeight).
     */
    private int SINGLE_LINE_WITH_ICON_HEIGHT_50 = VPixelUtils.dp2Px(50);
    /**
     * Starting height when a subtitle is visible. adjustHeight later replaces it with the summed
     * title and subtitle heights plus padding.
     */
    private int MULTI_LINE_HEIGHT = VPixelUtils.dp2Px(sIsPad ? 64 : 74);

    /**
     * 禁止调整高度，禁止后高度固定为当前测量高度
     * disable auto adjust height
     *
     * @param disable true:disable adjust height
     */
    public void disableHeightAdjust(boolean disable) {
        this.mDisableHeightAdjust = disable;
        // The snapshot is only as current as the last measure pass. Calling this before layout
        // stores 0.
        this.mFixedItemHeight = disable ? this.getMeasuredHeight() : 0;
    }

    /**
     * 禁止设置最小高度
     * whether to disable min height
     */
    public void disableMinHeight(boolean disable) {
        this.mDisableMinHeight = disable;
    }

    /**
     * 设置图片 <br/>
     * setting icon
     */
    public void setIcon(Drawable drawable) {
        addIconView();
        // A null drawable hides the view with GONE, so measure, layout and calcAvailableWidth all
        // skip the icon and give its space to the title.
        mIconView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        this.mIconView.setImageDrawable(drawable);
    }

    /**
     * 增加图片icon控件
     * 设置后，图片的起始位置与标题起始位置有margin，该属性未设置top/bottom外边距
     */
    @Override
    protected void addIconView() {
        // The view is created once and starts out GONE. It copies a disabled state that is already
        // in force, because it is created after setEnabled may have run. The framework id
        // android.R.id.icon lets callers find it with findViewById.
        if (mIconView == null) {
            mIconView = new ImageView(mContext);
            mIconView.setId(android.R.id.icon);
            mIconView.setVisibility(GONE);
            if (!this.isEnabled()) {
                setSubViewEnable(mIconView, false);
            }
            ViewGroup.LayoutParams iconParam = generateDefaultLayoutParams();
            addView(mIconView, iconParam);
        }
    }

    /**
     * 设置图片size <br/>
     * set size of icon
     */
    public void setIconSize(int size) {
        // addIconView guarantees the view exists, so the null check always passes here. Width and
        // height both get the converted size; for example, setIconSize(24) gives a square of
        // dp2Px(24) pixels. FIT_CENTER scales the drawable to fit that square and keeps its aspect
        // ratio.
        addIconView();
        if (mIconView != null) {
            ViewGroup.LayoutParams layoutParams = mIconView.getLayoutParams();
            int dp2Px = VResUtils.dp2Px(size);
            layoutParams.width = layoutParams.height = dp2Px;
            mIconView.setLayoutParams(layoutParams);
            mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * 增加箭头控件
     * 箭头图标右起始位置与控件右起始位置有margin，该属性未设置top/bottom外边距
     */
    private void addArrowView() {
        // The view is created once, hidden until a widget type shows it. The default arrow
        // drawable depends on sIsRom14.
        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(R.id.arrow);
            mArrowView.setVisibility(GONE);
            if (!this.isEnabled()) {
                setSubViewEnable(mArrowView, false);
            }
            int defaultArrowIconRes = sIsRom14 ? R.drawable.torviria_vlistitem_content_icon_arrow_right_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_rom13_0;
            String globalArrowIconNameBeforeRom = "vigour_ic_btn_arrow_light";
            // The flag passed to getGlobalIdentifier is true under a global theme or whenever
            // sIsRom14 is false. The title, subtitle and summary lookups pass mIsGlobalTheme
            // alone. The returned id is the image the arrow shows.
            int originIconRes = VGlobalThemeUtils.getGlobalIdentifier(mContext, defaultArrowIconRes, mIsGlobalTheme || !sIsRom14, globalArrowIconNameBeforeRom, "drawable", "vivo");
            mArrowView.setImageResource(originIconRes);
            ViewGroup.LayoutParams arrowParams = generateDefaultLayoutParams();
            addView(mArrowView, arrowParams);
        }
    }

    /**
     * 增加标题控件
     * 标题部分，默认与图片控件相距margin，该属性未设置top/bottom外边距
     */
    private void addTitleView() {
        // The title is a ClickableSpanTextView, starts out GONE, and is styled at 15sp on a pad or
        // 16sp otherwise. Its color resource is chosen by sIsPad or sIsRom14 and passed through
        // the same global-theme lookup as the arrow.
        if (mTitleView == null) {
            mTitleView = new ClickableSpanTextView(mContext);
            mTitleView.setId(R.id.title);
            mTitleView.setVisibility(GONE);
            if (!this.isEnabled()) {
                setSubViewEnable(mTitleView, false);
            }
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sIsPad ? 15 : 16);
            int titleDefaultColorRes = (sIsPad || sIsRom14) ? R.color.torviria_vlistitem_content_title_color_rom14_0 : R.color.torviria_vlistitem_content_title_color_rom13_0;
            String globalTitleColorNameBeforeRom = "vigour_text_color_primary_light";
            int originTitleDefaultColorRes = VGlobalThemeUtils.getGlobalIdentifier(mContext, titleDefaultColorRes, mIsGlobalTheme, globalTitleColorNameBeforeRom, "color", "vivo");
            mTitleView.setTextColor(VResUtils.getColor(mContext, originTitleDefaultColorRes));
            VTextWeightUtils.setTextWeight60(mTitleView);
            mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            ViewGroup.LayoutParams titleParams = generateDefaultLayoutParams();
            addView(mTitleView, titleParams);
        }
    }

    @Override
    protected void initView() {
        // mIsGlobalTheme must be set before the title and arrow are created, because their color
        // and drawable lookups read it.
        mIsGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
        addTitleView();
        addArrowView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The order of these calls matters. The icon, arrow, custom widget and switch are placed
        // first because the summary, title and subtitle read their edges. The summary comes before
        // the subtitle, which clamps against it. The title comes before the subtitle, which moves
        // it. The badge comes last because it follows the title's final position.
        if (mIconView != null && mIconView.getVisibility() != GONE) {
            layoutIconView();
        }

        if (mArrowView != null && mArrowView.getVisibility() != GONE) {
            layoutArrowView();
        }
        if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
            layoutCustomWidget();
        }

        if (mSwitchView != null && mSwitchView.getVisibility() != GONE) {
            layoutSwitchView();
        }
        if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
            layoutSummaryView();
        }

        if (mTitleView != null && mTitleView.getVisibility() != GONE) {
            layoutTitleView();
        }

        if (mSubtitleView != null && mSubtitleView.getVisibility() != GONE) {
            layoutSubtitleView();
        }

        if (mBadgeView != null && mBadgeView.getVisibility() != GONE) {
            layoutBadgeView();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that getMeasuredWidth(), which calcAvailableWidth reads,
        // already holds this row's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureAllChildView(widthMeasureSpec, heightMeasureSpec);
        int badgeWidth = 0;
        if (mBadgeView != null && mBadgeView.getVisibility() == VISIBLE) {
            // The 8dp added here is the same gap layoutBadgeView leaves between the title's end
            // edge and the badge.
            badgeWidth += mBadgeView.getMeasuredWidth() + VPixelUtils.dp2Px(8);
        }
        int titleAndBadgeWidth = 0;
        int titleWidth = 0;
        if (mTitleView != null && mTitleView.getVisibility() == VISIBLE) {
            titleWidth = (int) measureTextWidth(mTitleView);
            titleAndBadgeWidth = titleWidth + badgeWidth;
        }
        int subtitleWidth = 0;
        if (mSubtitleView != null && mSubtitleView.getVisibility() == VISIBLE) {
            subtitleWidth = (int) measureTextWidth(mSubtitleView);
        }
        int summaryWidth = 0;
        if (mSummaryView != null && mSummaryView.getVisibility() == VISIBLE) {
            summaryWidth = (int) measureTextWidth(mSummaryView);
        }
        // The title and subtitle are stacked, so the left column needs the wider of the two. For
        // example, a title of 300 plus a badge of 40 next to a subtitle of 320 gives 340.
        int leftTextWidth = Math.max(titleAndBadgeWidth, subtitleWidth);

        if (LIST_DEBUG) {
            VLogUtils.d(TAG, "badgeWidth:" + badgeWidth
                    + " titleAndBadgeWidth:" + titleAndBadgeWidth + " subtitleWidth:" + subtitleWidth + " summaryWidth:" + summaryWidth
                    + " leftTextWidth:" + leftTextWidth + " text:" + mTitleView.getText());
        }
        // The order is fixed. The available width drives allocationSpace, which sets max widths
        // and measures the texts again. adjustHeight then compares the natural widths with those
        // max widths and reads the new measured heights.
        int availableWidth = calcAvailableWidth();
        allocationSpace(availableWidth, leftTextWidth, summaryWidth);
        adjustHeight(availableWidth, leftTextWidth, summaryWidth, titleWidth);
        int measureHeightSpec = 0;
        // The fixed height is applied only when it differs from the height measured so far.
        if (mDisableHeightAdjust) {
            int currentHeight = this.getMeasuredHeight();
            if (currentHeight != mFixedItemHeight) {
                measureHeightSpec = MeasureSpec.makeMeasureSpec(mFixedItemHeight, MeasureSpec.EXACTLY);
            }
            if (LIST_DEBUG) {
                VLogUtils.i(TAG, "getminHeight:" + getMinimumHeight() + " mDisableHeightAdjust:" + mDisableHeightAdjust + " fixItemHeight:" + mFixedItemHeight + " currentHeight:" + currentHeight + " title:" + mTitleView.getText());
            }
        }
        // Width follows the parent's spec. Without a fixed height, the height comes from
        // getSuggestedMinimumHeight, so the minimum height set in adjustHeight is what decides the
        // row's height.
        setMeasuredDimension(getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec), measureHeightSpec == 0 ? getDefaultSize(getSuggestedMinimumHeight(), ViewGroup.LayoutParams.WRAP_CONTENT) : measureHeightSpec);
    }

    /**
     * Only VISIBLE children are measured here, while onLayout places any child that is not GONE.
     * An INVISIBLE child is therefore laid out with its last measured size.
     */
    private void measureAllChildView(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSummaryView != null && mSummaryView.getVisibility() == View.VISIBLE) {
            childMeasure(mSummaryView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mArrowView != null && mArrowView.getVisibility() == View.VISIBLE) {
            childMeasure(mArrowView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mSwitchView != null && mSwitchView.getVisibility() == View.VISIBLE) {
            childMeasure(mSwitchView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mCustomWidget != null && mCustomWidget.getVisibility() == VISIBLE) {
            childMeasure(mCustomWidget, widthMeasureSpec, heightMeasureSpec);
        }
        if (mIconView != null && mIconView.getVisibility() == View.VISIBLE) {
            childMeasure(mIconView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mBadgeView != null && mBadgeView.getVisibility() == VISIBLE) {
            childMeasure(mBadgeView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mTitleView != null && mTitleView.getVisibility() == View.VISIBLE) {
            childMeasure(mTitleView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE) {
            childMeasure(mSubtitleView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 空间分配，在左边控件（title与subtitle）和右侧控件（summary）之间分配可用宽度，长者优先
     */
    private void allocationSpace(int availableWidth, int leftTextWidth, int summaryWidth) {
        // dynamicSpace, 35% of the available width, is the most the shorter side may keep once the
        // longer side would need more than two lines. For example, 600 pixels of space gives 210.
        // The method assumes mTitleView is not null; the subtitle and summary views may be absent.
        int dynamicSpace = Math.round(0.35f * availableWidth); //动态长者的最大值
        // This branch is taken when the texts do not fit side by side and at least one of them
        // alone is as wide as the whole space. Otherwise both are below the available width, and
        // the else branch gives the longer one priority.
        if (leftTextWidth + summaryWidth > availableWidth && (leftTextWidth >= availableWidth || summaryWidth >= availableWidth)) {
            if (leftTextWidth >= availableWidth && summaryWidth >= availableWidth) {
                // When both sides overflow, each gets half. For example, 600 pixels gives 300 to
                // the title, subtitle and summary, and each then wraps inside that width.
                int equally = Math.round(0.5f * availableWidth);
                mTitleView.setMaxWidth(equally);
                measureTextView(mTitleView, equally);
                if (mSubtitleView != null) {
                    mSubtitleView.setMaxWidth(equally);
                    measureTextView(mSubtitleView, equally);
                }
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(equally);
                    measureTextView(mSummaryView, equally);
                }
                if (LIST_DEBUG) {
                    VLogUtils.d(TAG, "divide equally:" + equally + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else {
                int maxWidth;
                if (leftTextWidth >= availableWidth) {
                    maxWidth = availableWidth - summaryWidth;
                    int line = leftTextWidth / maxWidth;
                    int mod = leftTextWidth % maxWidth;
                    if (line <= 2 && (line != 2 || mod == 0)) {
                        if (mSummaryView != null) {
                            mSummaryView.setMaxWidth(summaryWidth);
                            measureTextView(mSummaryView, summaryWidth);
                        }
                    } else {
                        // When the title would need more than two lines, a wide summary is capped
                        // at 35%. For example, with a title of 1200 and a summary of 300 in 600
                        // pixels, the summary gets 210 and the title gets 390.
                        if (summaryWidth > dynamicSpace) {
                            if (mSummaryView != null) {
                                mSummaryView.setMaxWidth(dynamicSpace);
                                measureTextView(mSummaryView, dynamicSpace);
                            }
                            maxWidth = availableWidth - dynamicSpace;
                        } else {
                            if (mSummaryView != null) {
                                mSummaryView.setMaxWidth(summaryWidth);
                                measureTextView(mSummaryView, summaryWidth);
                            }
                        }
                    }
                    mTitleView.setMaxWidth(maxWidth);
                    measureTextView(mTitleView, maxWidth);
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(maxWidth);
                        measureTextView(mSubtitleView, maxWidth);
                    }
                    if (LIST_DEBUG) {
                        VLogUtils.d(TAG, "leftTextWidth >= availableWidth" + " line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:" + dynamicSpace + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                    }
                } else {
                    // This mirrors the branch above with the roles swapped: the summary is the
                    // side that overflows. Its max width is whatever the left column leaves. If it
                    // would take more than two lines there, the left column is cut to 35% when it
                    // is wider than that.
                    maxWidth = availableWidth - leftTextWidth;
                    int line = summaryWidth / maxWidth;
                    int mod = summaryWidth % maxWidth;
                    if (line <= 2 && (line != 2 || mod == 0)) {
                        mTitleView.setMaxWidth(leftTextWidth);
                        measureTextView(mTitleView, leftTextWidth);
                        if (mSubtitleView != null) {
                            mSubtitleView.setMaxWidth(leftTextWidth);
                            measureTextView(mSubtitleView, leftTextWidth);
                        }
                    } else {
                        if (leftTextWidth > dynamicSpace) {
                            mTitleView.setMaxWidth(dynamicSpace);
                            measureTextView(mTitleView, dynamicSpace);
                            if (mSubtitleView != null) {
                                mSubtitleView.setMaxWidth(dynamicSpace);
                                measureTextView(mSubtitleView, dynamicSpace);
                            }
                            maxWidth = availableWidth - dynamicSpace;
                        } else {
                            mTitleView.setMaxWidth(leftTextWidth);
                            measureTextView(mTitleView, leftTextWidth);
                            if (mSubtitleView != null) {
                                mSubtitleView.setMaxWidth(leftTextWidth);
                                measureTextView(mSubtitleView, leftTextWidth);
                            }
                        }
                    }
                    // The summary's final max width is set after the left column has been settled,
                    // so it picks up the width freed when the column was capped.
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxWidth);
                        measureTextView(mSummaryView, maxWidth);
                    }
                    if (LIST_DEBUG) {
                        VLogUtils.d(TAG, "summaryWidth >= availableWidth" + " line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:" + dynamicSpace + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                    }
                }
            }
        } else {
            // Both texts are narrower than the space here, though their sum may still overflow.
            // For example, with 600 available, a title of 400 and a summary of 350, the title is
            // longer, the summary is capped at the 300 half, and the title gets 300.
            boolean isTitleLayoutLonger = leftTextWidth >= summaryWidth;
            int maxLength = Math.round(0.5f * availableWidth);
            if (isTitleLayoutLonger) { //标题长
                int maxWidth;
                if (summaryWidth >= maxLength) {//标题长且其他文本超过maxLength，则均分份额
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxLength);
                        measureTextView(mSummaryView, maxLength);
                    }
                    maxWidth = availableWidth - maxLength;
                } else {
                    // When the summary is under half, it keeps its natural width and the title
                    // gets the rest. For example, with 600 available and a summary of 100, the
                    // title may use 500.
                    maxWidth = availableWidth - summaryWidth;
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(summaryWidth);
                        measureTextView(mSummaryView, summaryWidth);
                    }
                }
                mTitleView.setMaxWidth(maxWidth);
                measureTextView(mTitleView, maxWidth);
                if (mSubtitleView != null) {
                    mSubtitleView.setMaxWidth(maxWidth);
                    measureTextView(mSubtitleView, maxWidth);
                }
                if (LIST_DEBUG) {
                    VLogUtils.d(TAG, "isTitleLayoutLonger" + " summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else {//其他文本长
                int maxWidth;
                // This mirrors the title-longer case: a left column wider than half is capped at
                // half, and the summary gets whatever width the column leaves.
                if (leftTextWidth > maxLength) {
                    mTitleView.setMaxWidth(maxLength);
                    measureTextView(mTitleView, maxLength);
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(maxLength);
                        measureTextView(mSubtitleView, maxLength);
                    }
                    maxWidth = availableWidth - maxLength;
                } else {
                    mTitleView.setMaxWidth(leftTextWidth);
                    measureTextView(mTitleView, leftTextWidth);
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(leftTextWidth);
                        measureTextView(mSubtitleView, leftTextWidth);
                    }
                    maxWidth = availableWidth - leftTextWidth;
                }
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureTextView(mSummaryView, maxWidth);
                }
                if (LIST_DEBUG) {
                    VLogUtils.d(TAG, "TitleLayoutLess" + " leftTextWidth:" + leftTextWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            }
        }
    }

    /**
     * 设置上下内边距和最小高度，容纳所有子控件
     */
    private void adjustHeight(int availableWidth, int leftTextWidth, int summaryWidth, int titleWidth) {
        // noIconWithWidget is true only when no icon is shown and the widget type is 1 or 2. On a
        // phone it keeps the 46dp base height instead of 50dp.
        boolean noIconWithWidget = false;
        if (mIconView == null || mIconView.getVisibility() == GONE) {
            if (mWidgetType == 1 || mWidgetType == 2) {
                noIconWithWidget = true;
            }
        }
        int padding = 0;
        int height = SINGLE_LINE_HEIGHT;
        // With a subtitle, the padding is 12dp when the texts overflow side by side or the
        // subtitle contains a line break, and the single-line padding otherwise.
        if (mSubtitleView != null && mSubtitleView.getVisibility() == VISIBLE) {
            height = MULTI_LINE_HEIGHT;
            if (leftTextWidth + summaryWidth >= availableWidth) {
                padding = MULTI_LINE_PADDING_12;
            } else {
                if (mSubtitleView.getVisibility() == VISIBLE) {
                    if (mSubtitleView.getText().toString().contains("\n")) {
                        padding = MULTI_LINE_PADDING_12;
                    } else {
                        padding = SINGLE_LINE_PADDING;
                    }
                }
            }
        } else {
            // Without a subtitle, a pad always starts from SINGLE_LINE_HEIGHT. A phone uses 50dp
            // unless noIconWithWidget holds, and always uses 50dp when height adjustment is
            // disabled.
            if (sIsPad) {
                height = SINGLE_LINE_HEIGHT;
            } else {
                if (!noIconWithWidget || mDisableHeightAdjust) {
                    height = SINGLE_LINE_WITH_ICON_HEIGHT_50;
                }
            }
            boolean hasMultiLine = false;
            // The text wraps when its natural width exceeds the max width set by allocationSpace.
            // Only then does the row get 12dp of vertical padding; otherwise the padding stays 0.
            if (titleWidth > mTitleView.getMaxWidth() || (mSummaryView != null && summaryWidth > mSummaryView.getMaxWidth())) {
                hasMultiLine = true;
            }
            if (LIST_DEBUG) {
                VLogUtils.i(TAG, "titleWidth:" + titleWidth + " title max:" + mTitleView.getMaxWidth() + " summaryWidth:" + summaryWidth + " summary max:" + (mSummaryView != null ? mSummaryView.getMaxWidth() : 0) + " hasMultiLine:" + hasMultiLine);
            }
            if (hasMultiLine) {
                padding = MULTI_LINE_PADDING_12;
            }
        }
        if (!mDisablePaddingTopAndBottom) {
            // The same padding goes on top and bottom. The start and end padding are kept, so
            // calcAvailableWidth is not affected.
            this.setPaddingRelative(this.getPaddingStart(), padding, this.getPaddingEnd(), padding);
        }
        // For a title alone, the height grows only when the title plus padding on both sides is
        // taller than the base height. For example, a base of 150 with a title of 60 and no
        // padding keeps 150.
        if (mTitleView.getVisibility() != GONE && (mSubtitleView == null || (mSubtitleView != null && mSubtitleView.getVisibility() == GONE))) {
            int titleHeight = mTitleView.getMeasuredHeight() + padding + padding;
            if (height < titleHeight) {
                height = titleHeight;
            }
        }
        if (mSubtitleView != null && mSubtitleView.getVisibility() != GONE) {
            // With a subtitle, the height is replaced, not compared. For example, a title of 60, a
            // subtitle of 40 and a padding of 36 give 172, whatever MULTI_LINE_HEIGHT was.
            height = mTitleView.getMeasuredHeight() + mSubtitleView.getMeasuredHeight() + padding + padding;
        }
        // The summary, icon and custom widget can each only raise the height, each with padding on
        // both sides. The arrow and switch heights are not counted.
        if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
            int summaryHeight = mSummaryView.getMeasuredHeight() + padding + padding;
            if (height < summaryHeight) {
                height = summaryHeight;
            }
        }
        if (mIconView != null && mIconView.getVisibility() != GONE) {
            int iconHeight = mIconView.getMeasuredHeight() + padding + padding;
            if (height < iconHeight) {
                height = iconHeight;
            }
        }
        if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
            int widgetHeight = mCustomWidget.getMeasuredHeight() + padding + padding;
            if (height < widgetHeight) {
                height = widgetHeight;
            }
        }
        // The minimum height set here is what getSuggestedMinimumHeight returns in onMeasure, so
        // it becomes the row height unless a fixed height applies.
        if (!mDisableMinHeight) {
            this.setMinimumHeight(height);
        }
    }

    /**
     * 计算文本控件可用的宽度
     */
    private int calcAvailableWidth() {
        // The text width is the measured width minus the padding and minus every fixed piece on
        // the row: the icon with its start margin, the gap before the title, the widget width, the
        // gap after the summary, and the end margin. For example, pieces of 0, 50, 40, 30 and 20
        // in a 1000-pixel row with no padding leave 860.
        int left = 0;
        int marginEnd = MIDDLE_MARGIN;
        if (mIconView != null && mIconView.getVisibility() == VISIBLE) {
            left += mItemMarginStartEnd + mIconView.getMeasuredWidth();
        }
        // The icon's width counts only when it is VISIBLE, but the shorter icon-to-title gap is
        // used whenever the icon is not GONE.
        int marginIconTitle = (mIconView != null && mIconView.getVisibility() != GONE) ? mMarginIconTitle12 : mItemMarginStartEnd;
        int widgetWidth = getWidgetWidth();
        int summaryMarginEnd = 0;
        if (mSummaryView != null && mSummaryView.getVisibility() == VISIBLE) {
            // The gap after the summary depends on the widget type. With no summary and type 1,
            // the trailing margin becomes mItemMarginStartEnd instead of MIDDLE_MARGIN.
            summaryMarginEnd = mWidgetType == 1 ? mItemMarginStartEnd : SUMMARY_WIDGET_MARGIN_10;
        } else {
            if (mWidgetType == 1) {
                marginEnd = mItemMarginStartEnd;
            }
        }
        int textWidth = left + marginIconTitle + widgetWidth + summaryMarginEnd + marginEnd;
        int availableWidth = getMeasuredWidth() - textWidth - getPaddingStart() - getPaddingEnd();
        if (LIST_DEBUG) {
            VLogUtils.d(TAG, "" + "iconWidth:" + left + " titleMarginStart:" + marginIconTitle + " widgetWidth:" + widgetWidth + " summaryMarginEnd:" + summaryMarginEnd + " listContentWidth:" + getMeasuredWidth() + " availableWidth:" + availableWidth + " text:" + mTitleView.getText());
        }
        return availableWidth;
    }


    /**
     * 设置箭头控件位置
     */
    private void layoutArrowView() {
        // In RTL the row's end is on the left, so the arrow starts at the end padding plus the
        // margin. In LTR its right edge sits that far from the right border. Both branches center
        // it vertically through layoutChild.
        if (isLayoutRtl()) {
            int right = getPaddingEnd() + mItemMarginStartEnd;
            layoutChild(mArrowView, right, right + mArrowView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int right = getWidth() - getPaddingEnd() - mItemMarginStartEnd;
            layoutChild(mArrowView, right - mArrowView.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * The badge is sized by its own layout params, which addBadgeView sets, rather than by a
     * measured size. It sits 8dp past the title's end edge and is centered on the title. For
     * example, a title with top 40 and height 60 and a badge of 24 gives a badge top of 58.
     * Nothing is placed without a visible title.
     */
    private void layoutBadgeView() {
        if (isLayoutRtl()) {
            ViewGroup.LayoutParams badgeLayoutParams = mBadgeView.getLayoutParams();
            if (mTitleView == null || mTitleView.getVisibility() == GONE) {
                return;
            }
            int right = mTitleView.getLeft() - VPixelUtils.dp2Px(8);
            int top = mTitleView.getTop() + (mTitleView.getMeasuredHeight() - badgeLayoutParams.height) / 2;
            mBadgeView.layout(right - badgeLayoutParams.width, top, right, top + badgeLayoutParams.height);
        } else {
            ViewGroup.LayoutParams badgeLayoutParams = mBadgeView.getLayoutParams();
            if (mTitleView == null || mTitleView.getVisibility() == GONE) {
                return;
            }
            int left = mTitleView.getRight() + VPixelUtils.dp2Px(8);
            int top = mTitleView.getTop() + (mTitleView.getMeasuredHeight() - badgeLayoutParams.height) / 2;
            mBadgeView.layout(left, top, left + badgeLayoutParams.width, top + badgeLayoutParams.height);
        }
    }

    /**
     * 按给定的左右边界布局子控件，并在父控件高度内垂直居中
     */
    private int layoutChild(View childView, int left, int right, int height) {
        // For example, a row of 150 and a child of 60 give a top of 45. A child taller than the
        // row gets a negative top. The returned width is not used by any caller here.
        int childHeight = childView.getMeasuredHeight();
        int childWidth = childView.getMeasuredWidth();
        int childTop = (height - childHeight) / 2;
        //暂未考虑标题高度加剩下按钮等大于布局高度的情况
        childView.layout(left, childTop, right, childTop + childHeight);
        return childWidth;
    }

    /**
     * 设置自定义控件位置
     */
    private void layoutCustomWidget() {
        // The custom widget takes the same end slot as the arrow, so the summary and subtitle
        // clamp against whichever of them is shown.
        if (isLayoutRtl()) {
            int right = getPaddingEnd() + mItemMarginStartEnd;
            layoutChild(mCustomWidget, right, right + mCustomWidget.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int right = getWidth() - getPaddingEnd() - mItemMarginStartEnd;
            layoutChild(mCustomWidget, right - mCustomWidget.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * 设置icon控件位置
     */
    private void layoutIconView() {
        // The icon is placed the start padding plus mItemMarginStartEnd from the start edge: on
        // the right in RTL and on the left in LTR.
        if (isLayoutRtl()) {
            int left = getWidth() - getPaddingStart() - mItemMarginStartEnd;
            layoutChild(mIconView, left - mIconView.getMeasuredWidth(), left, getMeasuredHeight());
        } else {
            int left = getPaddingStart() + mItemMarginStartEnd;
            layoutChild(mIconView, left, left + mIconView.getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * 设置副标题控件位置
     */
    private void layoutSubtitleView() {
        // When a title is shown, it is moved again so that the title and subtitle are centered as
        // one block. The subtitle then starts at the title's bottom. For example, a row of 200
        // with a title of 60 and a subtitle of 40 puts the title at 50 to 110 and the subtitle at
        // 110 to 150.
        if (isLayoutRtl()) {
            int minLeft = getPaddingEnd() + mItemMarginStartEnd;
            int right;
            int top;
            if (mTitleView != null && mTitleView.getVisibility() != GONE) {//标题存在
                right = mTitleView.getRight();
                //标题和副标题整体垂直居中
                int titleHeight = mTitleView.getMeasuredHeight();
                int summaryHeight = mSubtitleView.getMeasuredHeight();
                top = (getMeasuredHeight() - titleHeight - summaryHeight) / 2;
                mTitleView.layout(mTitleView.getLeft(), top, right, top + mTitleView.getMeasuredHeight());
                top = mTitleView.getBottom();
            } else {
                // Without a title, the subtitle takes the title's usual start edge and is centered
                // alone in the row.
                int left = getWidth() - getPaddingStart();
                if (mIconView != null && mIconView.getVisibility() != GONE) {
                    left = mIconView.getLeft();
                    left -= mMarginIconTitle12;
                } else {
                    left -= mItemMarginStartEnd;
                }
                right = left;
                int summaryHeight = mSubtitleView.getMeasuredHeight();
                top = (getMeasuredHeight() - summaryHeight) / 2;
            }
            //layout自己，左边界不越过右侧的辅助控件
            int left = right - mSubtitleView.getMeasuredWidth();
            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                int successLast = mArrowView.getRight() + MIDDLE_MARGIN;
                left = left < successLast ? successLast : left;
            }
            if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
                int successLast = mCustomWidget.getRight() + MIDDLE_MARGIN;
                left = left < successLast ? successLast : left;
            }

            if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
                int successLast = mSummaryView.getRight() + MIDDLE_MARGIN;
                left = left < successLast ? successLast : left;
            }
            if (mSwitchView != null && mSwitchView.getVisibility() != GONE) {
                int successLast = mSwitchView.getRight() + MIDDLE_MARGIN;
                left = left < successLast ? successLast : left;
            }
            left = Math.max(left, minLeft); //左边界不小于内边距加边距
            mSubtitleView.layout(left, top, right, top + mSubtitleView.getMeasuredHeight());
        } else {
            int right = getPaddingEnd() + mItemMarginStartEnd;
            int left;
            int top;
            if (mTitleView != null && mTitleView.getVisibility() != GONE) {//标题存在
                // This mirrors the RTL branch. For example, a title left of 100, a subtitle of 700
                // and a summary starting at 600, with a margin of 20, end the subtitle at 580.
                left = mTitleView.getLeft();
                //标题和副标题整体垂直居中
                int titleHeight = mTitleView.getMeasuredHeight();
                int summaryHeight = mSubtitleView.getMeasuredHeight();
                top = (getMeasuredHeight() - titleHeight - summaryHeight) / 2;
                mTitleView.layout(left, top, mTitleView.getRight(), top + mTitleView.getMeasuredHeight());
                top = mTitleView.getBottom();
            } else {
                left = getPaddingStart();
                if (mIconView != null && mIconView.getVisibility() != GONE) {
                    left = mIconView.getRight();
                    left += mMarginIconTitle12;
                } else {
                    left += mItemMarginStartEnd;
                }
                int summaryHeight = mSubtitleView.getMeasuredHeight();
                top = (getMeasuredHeight() - summaryHeight) / 2;
            }
            //layout自己，右边界不越过右侧的辅助控件
            int right2 = left + mSubtitleView.getMeasuredWidth();
            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                int successLast = mArrowView.getLeft() - MIDDLE_MARGIN;
                right2 = right2 > successLast ? successLast : right2;
            }

            if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
                int successLast = mCustomWidget.getLeft() - MIDDLE_MARGIN;
                right2 = right2 > successLast ? successLast : right2;
            }

            if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
                int successLast = mSummaryView.getLeft() - MIDDLE_MARGIN;
                right2 = right2 > successLast ? successLast : right2;
            }

            if (mSwitchView != null && mSwitchView.getVisibility() != GONE) {
                int successLast = mSwitchView.getLeft() - MIDDLE_MARGIN;
                right2 = right2 > successLast ? successLast : right2;
            }

            // The last clamp keeps the right edge within the width minus the end padding minus
            // mItemMarginStartEnd, even when no end-side view is shown.
            if (right2 > getWidth() - right) { //如果计算之后的右坐标超出，那么用最大值
                int widthMax = getWidth() - right;
                right2 = widthMax;
            }
            mSubtitleView.layout(left, top, right2, top + mSubtitleView.getMeasuredHeight());
        }

    }

    /**
     * 设置summary控件位置
     */
    private void layoutSummaryView() {
        // The summary is anchored to the first visible view among the arrow, custom widget and
        // switch, in that order, with SUMMARY_WIDGET_MARGIN_10 between them. With none of them, it
        // keeps mItemMarginStartEnd from the padded edge. It is centered vertically across the
        // whole row.
        if (isLayoutRtl()) {
            int left = getPaddingEnd();
            int marginEnd = mItemMarginStartEnd;
            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                left = mArrowView.getRight();
                marginEnd = SUMMARY_WIDGET_MARGIN_10;
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
                left = mCustomWidget.getRight();
                marginEnd = SUMMARY_WIDGET_MARGIN_10;
            } else if (mSwitchView != null && mSwitchView.getVisibility() != GONE) {
                left = mSwitchView.getRight();
                marginEnd = SUMMARY_WIDGET_MARGIN_10;
            }
            left += marginEnd;
            layoutChild(mSummaryView, left, left + mSummaryView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int right = getWidth() - getPaddingEnd();
            int marginEnd = mItemMarginStartEnd;
            if (mArrowView != null && mArrowView.getVisibility() != GONE) {
                right = mArrowView.getLeft();
                marginEnd = SUMMARY_WIDGET_MARGIN_10;
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
                right = mCustomWidget.getLeft();
                marginEnd = SUMMARY_WIDGET_MARGIN_10;
            } else if (mSwitchView != null && mSwitchView.getVisibility() != GONE) {
                right = mSwitchView.getLeft();
                marginEnd = SUMMARY_WIDGET_MARGIN_10;
            }
            right -= marginEnd;
            layoutChild(mSummaryView, right - mSummaryView.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * 设置switch控件位置
     */
    private void layoutSwitchView() {
        // The switch uses its own mSwitchMarginStartEnd instead of the item margin, but it is
        // otherwise placed like the arrow.
        if (isLayoutRtl()) {
            int right = getPaddingEnd() + mSwitchMarginStartEnd;
            layoutChild(mSwitchView, right, right + mSwitchView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int right = getWidth() - getPaddingEnd() - mSwitchMarginStartEnd;
            layoutChild(mSwitchView, right - mSwitchView.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * 设置标题控件位置
     */
    private void layoutTitleView() {
        // The title starts after the icon plus mMarginIconTitle12, or after the start padding plus
        // mItemMarginStartEnd. It is centered on its own here, and layoutSubtitleView moves it
        // when a subtitle is shown.
        if (isLayoutRtl()) {
            int right = getWidth() - getPaddingStart();
            int marginWidth = mItemMarginStartEnd;

            if (mIconView != null && mIconView.getVisibility() != GONE) {
                right = mIconView.getLeft();
                marginWidth = mMarginIconTitle12;
            }
            right -= marginWidth;
            layoutChild(mTitleView, right - mTitleView.getMeasuredWidth(), right, getMeasuredHeight());
        } else {
            int left = getPaddingStart();
            int marginWidth = mItemMarginStartEnd;

            if (mIconView != null && mIconView.getVisibility() != GONE) {
                left = mIconView.getRight();
                marginWidth = mMarginIconTitle12;
            }
            left += marginWidth;
            layoutChild(mTitleView, left, left + mTitleView.getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * 标题与副标题同时显示时，去掉标题的字体内边距并在其底部留出间距
     */
    @Override
    protected void updateTitlePosition() {
        // This applies only when both views are visible. Turning off the font padding and adding
        // 2dp at the bottom brings the stacked texts together.
        if (mTitleView != null && mSubtitleView != null && (mTitleView.getVisibility() == VISIBLE && mSubtitleView.getVisibility() == VISIBLE)) {
            mTitleView.setIncludeFontPadding(false);
            mTitleView.setPadding(0, 0, 0, VPixelUtils.dp2Px(2));
        }
    }

    /**
     * 增加副标题控件
     */
    @Override
    protected void addSubtitleView() {
        // The subtitle is created once, starts out GONE, and is styled at 11sp with weight 55. Its
        // default color goes through the same global-theme lookup as the title.
        if (mSubtitleView == null) {
            mSubtitleView = new ClickableSpanTextView(mContext);
            mSubtitleView.setId(R.id.subtitle);
            mSubtitleView.setVisibility(GONE);
            if (!this.isEnabled()) {
                setSubViewEnable(mSubtitleView, false);
            }
            mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            int subtitleDefaultColorRes = R.color.torviria_vlistitem_subtitle_color_rom13_0;
            String globalSubtitleColorNameBeforeRom = "vigour_text_color_secondary_light";
            int originSubtitleDefaultColorRes = VGlobalThemeUtils.getGlobalIdentifier(mContext, subtitleDefaultColorRes, mIsGlobalTheme, globalSubtitleColorNameBeforeRom, "color", "vivo");
            mSubtitleView.setTextColor(VResUtils.getColor(mContext, originSubtitleDefaultColorRes));
            VTextWeightUtils.setTextWeight55(mSubtitleView);
            mSubtitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            ViewGroup.LayoutParams subTitleParams = generateDefaultLayoutParams();
            addView(mSubtitleView, subTitleParams);
        }
    }

    /**
     * 增加摘要控件
     */
    @Override
    protected void addSummaryView() {
        if (mSummaryView == null) {
            mSummaryView = new ClickableSpanTextView(mContext);
            mSummaryView.setId(R.id.summary);
            mSummaryView.setVisibility(GONE);
            if (!this.isEnabled()) {
                setSubViewEnable(mSummaryView, false);
            }

            // END gravity pushes the summary text toward the widget side when the text is narrower
            // than its max width.
            mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sIsPad ? 12 : 13);
            int summaryDefaultColorRes = sIsPad ? R.color.torviria_vlistitem_summary_color_pad_rom13_0 : R.color.torviria_vlistitem_summary_color_rom13_0;
            String globalSummaryColorNameBeforeRom = "preference_summary_text_color";
            int originSummaryDefaultColorRes = VGlobalThemeUtils.getGlobalIdentifier(mContext, summaryDefaultColorRes, mIsGlobalTheme, globalSummaryColorNameBeforeRom, "color", "vivo");
            mSummaryView.setTextColor(VResUtils.getColor(mContext, originSummaryDefaultColorRes));
            VTextWeightUtils.setTextWeight55(mSummaryView);
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams summaryParams = generateDefaultLayoutParams();
            addView(mSummaryView, summaryParams);
        }
    }

    /**
     * 禁止设置上下的padding
     * disable padding top and bottom
     *
     * @param disable ture:disable padding top and bottom
     */
    public void disablePaddingTopAndBottom(boolean disable) {
        this.mDisablePaddingTopAndBottom = disable;
    }

    public void setSubtitle(CharSequence text) {
        // The view is created only for non-empty text. Empty or null text hides a subtitle that
        // already exists, or does nothing if none was ever created. updateTitlePosition runs after
        // the visibility change because it checks visibility.
        if (!TextUtils.isEmpty(text)) {
            addSubtitleView();
        }
        if (mSubtitleView != null) {
            mSubtitleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            mSubtitleView.setText(text);
            updateTitlePosition();
        }
    }

    /**
     * 按压item的时候是否有动效反馈，使用默认颜色
     * Whether there is feedback when press item
     */
    public void showListItemSelector() {
        // -1 is the sentinel that showListItemSelector(int) maps to the drawable's default color.
        showListItemSelector(-1);
    }

    /**
     * 按压item的时候是否有动效反馈
     * Whether there is feedback when press item
     */
    public void showListItemSelector(int featureColor) {
        // The view is made clickable so it receives pressed states. The new drawable replaces any
        // background that was there and is stored for onConfigurationChanged.
        this.setClickable(true);
        mVListItemSelectorDrawable = featureColor == -1 ? new ClickDrawable(mContext) : new ClickDrawable(mContext, featureColor);
        this.setBackground(mVListItemSelectorDrawable);
    }

    /**
     * 设置是否需要省略显示，如果设置了省略显示，
     * 那么MaxLines也只能设置成1行
     * <p>
     * set whether need ellipsize;
     * set MaxLines to 1 if set ellipsize;
     *
     * @see TextView#setEllipsize(TextUtils.TruncateAt)
     */
    public void setTitleViewEllipsize(TextUtils.TruncateAt where) {
        // This does nothing until the title view exists. Otherwise it always forces a single line,
        // whatever value is passed.
        if (mTitleView != null) {
            mTitleView.setMaxLines(1);
            mTitleView.setEllipsize(where);
        }
    }

    public void setCustomIconView(ImageView iconView) {
        // addIconView runs first so there is always an old icon view to remove. The replacement
        // keeps its own id unless it has none. It is always shown and gets fresh default params,
        // so a size set earlier through setIconSize does not carry over.
        addIconView();
        if (mIconView != null) {
            removeView(mIconView);
            mIconView = iconView;
            iconView.setId(iconView.getId() == View.NO_ID ? android.R.id.icon : iconView.getId());
            mIconView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = generateDefaultLayoutParams();
            addView(mIconView, params);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This does nothing unless showListItemSelector has installed a drawable.
        if (mVListItemSelectorDrawable != null) {
            mVListItemSelectorDrawable.applySystemColor(mContext);
        }
    }

    /**
     * 暴露Switch控件
     *
     * @return Switch View
     */
    public View getSwitchView() {
        // Returns null until a widget type that creates the switch has been set.
        return mSwitchView;
    }

    public void setBadgeVisible(boolean visible) {
        // The view is created only when it is to be shown. Hiding it never creates one.
        if (visible) {
            addBadgeView();
        }
        if (mBadgeView != null) {
            mBadgeView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    protected void addBadgeView() {
        if (mBadgeView == null) {
            mBadgeView = new ImageView(mContext);
            mBadgeView.setId(R.id.badge);
            mBadgeView.setVisibility(GONE);
            if (!this.isEnabled()) {
                setSubViewEnable(mBadgeView, false);
            }
            mBadgeView.setImageResource(R.drawable.torviria_vlistitem_badge_background_rom13_0);
            // The fixed 8dp square set in these params is what layoutBadgeView reads for the
            // badge's size and vertical centering.
            ViewGroup.LayoutParams badgeParams = new ViewGroup.LayoutParams(VPixelUtils.dp2Px(8), VPixelUtils.dp2Px(8));
            addView(mBadgeView, badgeParams);
        }
    }
}
