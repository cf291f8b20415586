/*
 * Draws a scrollbar thumb, a draggable fast-scroll thumb and a text popup over a preview view. All
 * four are plain views added to the content overlay that a FastScrollViewHelper supplies. The
 * helper's scroll callback runs onScrollChanged, which checks whether the content overflows, shows
 * the thumbs through the FastScrollAnimationHelper, reschedules auto-hide and lays the views out
 * in onPreDraw. The helper's touch callback runs onTouchEvent: a down inside the enlarged
 * fast-thumb target starts a drag, and moves are turned into helper scroll calls by
 * scrollToThumbOffset. Layout reads shared state throughout: the last thumb tops, the sign of the
 * last scroll delta, drayDistanceY (which shrinks the thumbs), getPadding and the extra insets
 * from setScrollbarPadding.
 */
package com.torviria.widget.scrollbar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.IntProperty;
import android.util.Property;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.Objects;

public class VFastScroller {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Duration in milliseconds of the preview bounds animation when the popup text changes;
     * layoutDragPopupView drops it to 0 when the text grows by more than
     * popupPreViewAnimationDelta characters.
     */
    private static final int DURATION_RESIZE = 100;
    /**
     * Last vertical scroll value passed to onScrollChanged(int, int); only its sign is used. When
     * positive, the thumbs may not move above their previous top; when negative, they may not move
     * below it.
     */
    private int mScrollVerticalDis;
    private int mScrollHorizontalDis;
    /**
     * True while either axis has a scroll range larger than its extent; only updateScrollbarState
     * writes it. It gates onPreDraw layout and all touch handling.
     */
    private boolean mScrollbarShow;
    /**
     * Returns the laid-out height of the fast thumb, which stays 0 until layoutView has placed it.
     * Contrast with mFastThumbHeight, the drawable's intrinsic height, which is fixed at
     * construction.
     */
    public int getFastThumbHeight() {
        return mFastThumbView != null ? mFastThumbView.getHeight() : 0;
    }
    /**
     * Returns the extra top inset set through setScrollbarPadding; this is separate from the rect
     * returned by getPadding.
     */
    public int getScrollbarPaddingTop() {
        return mTopPadding;
    }
    public int getScrollbarPaddingBottom() {
        return mBottomPadding;
    }
    /**
     * Smallest hit length in pixels on each axis; isInTouchTarget widens any thumb edge shorter
     * than this.
     */
    private final int mMinTouchTargetSize;
    private final ViewGroup mView;
    private final FastScrollViewHelper mViewHelper;
    /**
     * When non-null, replaces the view's own padding in getPadding; either setPadding overload can
     * set it, and only the Rect overload can clear it.
     */
    @Nullable
    private Rect mUserPadding;
    /**
     * Reused by getPadding, so the rect it returns is overwritten by the next call and must not be
     * kept.
     */
    private final Rect mTempRect = new Rect();
    private final View mThumbView;
    /**
     * The fast thumb's background is not set in the constructor; postFastThumbDrawable sets it on
     * the first scroll that shows it.
     */
    private final View mFastThumbView;
    private Drawable mThumbDrawable;
    private Drawable mFastThumbDrawable;
    private int mThumbWidth;
    private int mThumbHeight;
    /**
     * Equals the thumb width and serves as the lower bound for every shrunken thumb length,
     * including horizontal thumb widths.
     */
    private int mThumbMinHeight;
    private final int mFastThumbWidth;
    private final int mFastThumbHeight;
    /**
     * True from an ACTION_DOWN on the fast thumb until ACTION_UP or ACTION_CANCEL; while set,
     * autoHideScrollbar does nothing.
     */
    private boolean mDragging;
    /**
     * Coordinates of the last ACTION_DOWN, checked again during ACTION_MOVE.
     */
    private float mDownX;
    private float mDownY;
    /**
     * The y of the previous touch event, recorded at the end of every onTouchEvent call.
     */
    private float mLastY;
    /**
     * Reference y for drag deltas. It advances on every move, so each move scrolls by the distance
     * since the previous event rather than since the down.
     */
    private float mDragStartY;
    private int mDragStartThumbOffset;
    private final int mTouchSlop;
    /**
     * Extra insets at the two ends of the vertical track, added on top of getPadding; they shrink
     * the track in every vertical layout and drag mapping.
     */
    private int mTopPadding;
    private int mBottomPadding;
    /**
     * Posted with the helper's delay by postAutoHideScrollbar and removed by
     * cancelAutoHideScrollbar; because it is a single instance, removeCallbacks can find it.
     */
    private final Runnable mAutoHideScrollbarRunnable = new Runnable() {
        @Override
        public void run() {
            autoHideScrollbar();
        }
    };
    /**
     * mPopupView shows the section text; mPopupPreView sits behind it. The preview is sized from
     * the popup plus its own paddings and is animated when the text changes.
     */
    private final TextView mPopupView;
    private final TextView mPopupPreView;
    private final FastScrollAnimationHelper mAnimationHelper;
    /**
     * Color handed to CacheFileIo.h whenever the thumb drawable is rebuilt, either for RTL in
     * postThumbDrawable or in setScrollBarColor.
     */
    private int mThumbDrawableColor;
    /**
     * Top of the fast thumb from the previous layout, or -1 before any layout. It feeds the
     * direction lock and is copied as the drag start offset.
     */
    private int mLastDragThumbOffset = -1;
    /**
     * Top of the scrollbar thumb from the previous vertical layout, or -1 before any; it serves
     * the same direction lock in layoutVerticalThumbView.
     */
    private int mLastThumbOffset = -1;
    /**
     * Thumb length captured on the first vertical layout after the track height changes;
     * layoutVerticalThumbView resets it to 0 whenever the track height differs from
     * mViewLastHeight.
     */
    private int mSrollThumbHeight = 0;
    /**
     * Set to true by layoutThumbView and never set back to false in this class, so once either
     * axis has overflowed, its mode persists.
     */
    boolean mNeedVerticalScrollbar = false;
    boolean mNeedHorizontalScrollbar = false;
    private boolean mEnableFastScroller = false;
    private boolean mEnableScrollBar = true;
    /**
     * When true together with a RecyclerViewFastHelper, drags map to adapter positions and
     * onPreDraw stops laying out the fast thumb from the scroll offset during a drag.
     */
    private boolean mEnableRecyClerViewFastByPosition = false;
    private boolean mEnableRecyclerViewFastByCustom = false;
    private boolean mEnableTextPopupView = false;
    /**
     * The running preview bounds animation; it is cancelled before a new one starts so that two
     * animations never drive the same edges.
     */
    private AnimatorSet mPreviewAnimation;
    private int popupPreViewAnimationDuration;
    /**
     * Each flag makes its background assignment run once. The layout direction seen on the first
     * scroll decides the drawable from then on.
     */
    private boolean isFastThumbBackgroudInit = false;
    private boolean isThumbViewBackgroudInit = false;
    /**
     * Track height seen by the previous vertical layout. The initial -1 guarantees that
     * mSrollThumbHeight is captured on the first pass.
     */
    private int mViewLastHeight = -1;
    /**
     * Set by onScrollChanged(float) to 15% of the drag distance. A positive value shortens the
     * thumbs while keeping their offset. A negative value shortens them and pushes them down by
     * the same amount. It keeps its value until that method runs again.
     */
    private int drayDistanceY;
    private String TAG = "VFastScroller";
    /**
     * Reused by getVerticalRange; it always holds 0 and the view height after that call.
     */
    private final int[] mVerticalRange = new int[2];
    /**
     * Character-count threshold: when new popup text is longer than the old text by more than
     * this, the preview bounds change with zero duration. With 5, going from "Ab" to "Abcdefgh"
     * (+6) jumps instead of animating.
     */
    private int popupPreViewAnimationDelta = 5;
    /**
     * False until the preview has been laid out once. After that, layoutDragPopupView moves it
     * with translationY and animates its bounds instead of calling layout again.
     */
    boolean preViewTranslationFlag;

    /**
     * Every drawable, the view, the helper and the consumer are dereferenced here, so none may be
     * null. The fast thumb drawable must report a non-negative intrinsic width and height.
     */
    public VFastScroller(ViewGroup view, FastScrollViewHelper viewHelper, @Nullable Rect padding,
            Drawable scrollBarDrawable, Drawable fastThumbDrawable, Consumer<TextView> previewViewPropsConfig,
            FastScrollAnimationHelper fastScrollAnimationHelper) {
        VLogUtils.d(TAG, "vscrollbar_4.1.0.2");
        mMinTouchTargetSize =
                view.getResources().getDimensionPixelSize(R.dimen.vfastscroll_min_touch_target_size);
        Context context = view.getContext();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mView = view;
        mViewHelper = viewHelper;
        mUserPadding = padding;
        mAnimationHelper = fastScrollAnimationHelper;
        // Initialize thumb view.
        mThumbDrawable = scrollBarDrawable;
        mThumbView = new View(context);
        VReflectionUtils.setNightMode(mThumbView, 0);
        mThumbWidth = mThumbDrawable.getIntrinsicWidth();
        mThumbHeight = mThumbDrawable.getIntrinsicHeight();
        mThumbView.setBackground(mThumbDrawable);
        // A drawable with no intrinsic height reports -1; the thumb then falls back to a square of
        // its width.
        if (mThumbHeight < 0) mThumbHeight = mThumbWidth;
        mThumbMinHeight = mThumbWidth;
        // Initialize drag thumb view and validate dimensions.
        mFastThumbWidth = requireNonNegative(fastThumbDrawable.getIntrinsicWidth(),
                "dragThumbDrawable.getIntrinsicWidth() < 0");
        mFastThumbHeight = requireNonNegative(fastThumbDrawable.getIntrinsicHeight(),
                "dragThumbDrawable.getIntrinsicHeight() < 0");
        mFastThumbView = new View(context);

        mFastThumbDrawable = fastThumbDrawable;
        mPopupView = createPopupView(context);
        VReflectionUtils.setNightMode(mPopupView, 0);
        mThumbDrawableColor = context.getResources().getColor(R.color.torviria_vscrollbar_thumbDrawable_color_rom13_5);

        // Initialize preview text view;
        mPopupPreView = new TextView(context);
        VReflectionUtils.setNightMode(mPopupPreView, 0);
        mPopupPreView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The caller styles the preview here. Its paddings are read later in layoutDragPopupView
        // to place both the popup and the preview around the text.
        previewViewPropsConfig.accept(mPopupPreView);
        preViewTranslationFlag = false;
        // Add the views to the overlay.
        final ViewGroupOverlay overlay = viewHelper.getContentOverlay();
        overlay.add(mThumbView);
        overlay.add(mFastThumbView);
        overlay.add(mPopupPreView);
        overlay.add(mPopupView);
        // The hide is scheduled immediately so that the thumbs fade out even if no scroll ever
        // happens.
        postAutoHideScrollbar();
        // Both popups start transparent and become visible only through showPopupViews when a drag
        // begins.
        mPopupView.setAlpha(0);
        mPopupPreView.setAlpha(0);

        // Attach listeners.
        viewHelper.addOnScrollListener(this::onScrollChanged);
        viewHelper.addOnTouchListener(this::onTouchEvent);
        if (viewHelper instanceof RecyclerViewFastHelper) {
            ((RecyclerViewFastHelper) viewHelper).attachFastScroller(this);
        }
        // Posted so that it runs after the current message, when any enable flags the caller sets
        // right after construction are already in place.
        view.post(() -> {
            if (mEnableScrollBar) {
                mAnimationHelper.hideThumb(mThumbView);
            }
            if (mEnableFastScroller) {
                mAnimationHelper.hideFastThumb(mFastThumbView);
            }
        });
    }

    /**
     * Builds one animator over all four layout edges. The properties below call setLeft and the
     * other edge setters directly, so the bounds change without a layout pass.
     */
    private static Animator animateBounds(View view, Rect newBounds) {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofInt(LEFT, newBounds.left),
                PropertyValuesHolder.ofInt(TOP, newBounds.top),
                PropertyValuesHolder.ofInt(RIGHT, newBounds.right),
                PropertyValuesHolder.ofInt(BOTTOM, newBounds.bottom));
    }

    /**
     * Integer property that reads and writes a view's left edge for animateBounds. TOP, RIGHT and
     * BOTTOM below do the same for their edges.
     */
    private static Property<View, Integer> LEFT =
            new IntProperty<View>("left") {
                @Override
                public Integer get(View object) {
                    return object.getLeft();
                }

                @Override
                public void setValue(View object, int value) {
                    object.setLeft(value);
                }
            };

    private static Property<View, Integer> TOP =
            new IntProperty<View>("top") {
                @Override
                public Integer get(View object) {
                    return object.getTop();
                }

                @Override
                public void setValue(View object, int value) {
                    object.setTop(value);
                }
            };

    private static Property<View, Integer> RIGHT =
            new IntProperty<View>("right") {
                @Override
                public Integer get(View object) {
                    return object.getRight();
                }

                @Override
                public void setValue(View object, int value) {
                    object.setRight(value);
                }
            };

    private static Property<View, Integer> BOTTOM =
            new IntProperty<View>("bottom") {
                @Override
                public Integer get(View object) {
                    return object.getBottom();
                }

                @Override
                public void setValue(View object, int value) {
                    object.setBottom(value);
                }
            };

    /**
     * Hides the scrollbar thumb and drag thumb, as long as user is not dragging the thumb.
     */
    private void autoHideScrollbar() {
        if (mDragging) {
            return;
        }
        // The popups are not touched here; they are hidden only when a drag ends, in setDragging.
        if (mEnableScrollBar) {
            mAnimationHelper.hideThumb(mThumbView);
        }
        if (mEnableFastScroller) {
            mAnimationHelper.hideFastThumb(mFastThumbView);
        }
    }

    /**
     * Cancels delayed auto-hide scrollbar action.
     */
    private void cancelAutoHideScrollbar() {
        mView.removeCallbacks(mAutoHideScrollbarRunnable);
    }

    /**
     * Creates a single-line, right-aligned popup that ellipsizes in the middle. It takes its text
     * color from a theme key with a resource fallback, then lets the system-color callbacks below
     * override that color.
     */
    private TextView createPopupView(Context context) {
        final TextView popupView = new TextView(context);
        popupView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popupView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        popupView.setGravity(Gravity.RIGHT);
        popupView.setIncludeFontPadding(false);
        popupView.setSingleLine(true);
        popupView.setTextColor(VThemeIconUtils.getThemeColor(context, "torviria.scrollbar.popupview.text_color", context.getResources().getColor(R.color.torviria_vscrollbar_popupView_text_color_rom13_5)));
        // VThemeIconUtils decides which callback runs. Each branch either keeps the theme color
        // set above or replaces it.
        VThemeIconUtils.setSystemColorOS4(popupView.getContext(), true, new VThemeIconUtils.ISystemColorRom14() {

            @Override
            public void setSystemColorRom13AndLess(float mIconVersion) {
                // Below icon version 13, the theme color is kept.
                if (mIconVersion < 13) {
                    return;
                }
                boolean mIsSystemColorEnable = VThemeIconUtils.isSystemColorModeEnable();
                int mSystemColor = VThemeIconUtils.getSystemPrimaryColor();
                // The theme color is kept unless system color mode is on, a primary color is
                // available (not -1) and CacheFileIo.i(color, 70) returns true.
                if (!mIsSystemColorEnable || mSystemColor == -1 || !CacheFileIo.i(mSystemColor, 70)) {
                    return;
                }
                if (VThemeIconUtils.isNightMode(popupView.getContext())) {
                    return;
                }
                // -1 as an ARGB int is opaque white, applied only in day mode.
                popupView.setTextColor(-1);
            }

            @Override
            public void setViewDefaultColor() {
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColor) {
                popupView.setTextColor(context.getResources().getColor(R.color.torviria_vscrollbar_popupView_text_color_rom14_0));
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColor) {
                popupView.setTextColor(context.getResources().getColor(R.color.torviria_vscrollbar_popupView_text_color_rom14_0));
                // In night mode, a black system color switches the popup text to black instead of
                // the resource color.
                if (VThemeIconUtils.isBlackSystemColor(systemColor)) {
                    popupView.setTextColor(Color.BLACK);
                }
            }
        });
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension's pixel size is applied
        // unchanged.
        popupView.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.vfastscroll_popupview_text_size));
        VTextWeightUtils.setTextWeight70(popupView);
        return popupView;
    }

    /**
     * Returns the scrollbar padding.
     */
    @NonNull
    private Rect getPadding() {
        // User padding, when present, wins over the view's own padding; both are copied into the
        // shared mTempRect.
        if (mUserPadding != null) {
            mTempRect.set(mUserPadding);
        } else {
            mTempRect.set(mView.getPaddingLeft(), mView.getPaddingTop(), mView.getPaddingRight(),
                    mView.getPaddingBottom());
        }
        return mTempRect;
    }

    /**
     * Returns the scroll offset range.
     */
    private int getScrollOffsetRange() {
        // Content range minus the view's own height. For example, a range of 3000 with a height of
        // 1000 gives 2000.
        return mViewHelper.getVerticalScrollRange() - mView.getHeight();
    }

    /**
     * Returns the thumb offset range.
     */
    private int getThumbOffsetRange() {
        final Rect padding = getPadding();
        // The distance the fast thumb's top can travel inside the padding. For example, a height
        // of 1000 with no padding and a 100 px thumb gives 900.
        return mView.getHeight() - padding.top - padding.bottom - mFastThumbHeight;
    }

    @NonNull
    private int[] getVerticalRange() {
        // Fills the shared array with the drag bounds, 0 up to the view height; callers must read
        // it before the next call.
        mVerticalRange[0] = 0;
        mVerticalRange[1] = mView.getHeight();
        return mVerticalRange;
    }

    /**
     * Accepts the coordinate inside [start, end), widening spans shorter than mMinTouchTargetSize
     * around their centre and keeping them within [min, max]. With a 48 px minimum and a span of
     * 100..120, the nudge is 14, giving 86..134. With max 110 instead, the end clamps to 110 and
     * the start becomes 62.
     */
    private boolean isInTouchTarget(float coordinate, int start, int end, int min, int max) {
        if ((end - start) >= mMinTouchTargetSize) {
            return coordinate >= start && coordinate < end;
        }
        int nudge = (mMinTouchTargetSize - (end - start)) / 2;
        start = start - nudge;
        if (start < min) {
            start = min;
        }
        end = start + mMinTouchTargetSize;
        if (end > max) {
            end = max;
            start = max - mMinTouchTargetSize;
            if (start < min) {
                start = min;
            }
        }
        return coordinate >= start && coordinate < end;
    }

    /**
     * Subtracts the view's scroll because layoutView adds it when placing overlay children.
     */
    private boolean isInView(@NonNull View child, float x, float y) {
        final int offsetX = mView.getScrollX();
        final int offsetY = mView.getScrollY();
        return (x >= child.getLeft() - offsetX) && (x < child.getRight() - offsetX)
                && (y >= child.getTop() - offsetY) && (y < child.getBottom() - offsetY);
    }

    /**
     * Tests both axes with the widened target, clamped to the view's own width and height.
     */
    private boolean isInViewTouchTarget(@NonNull View child, float x, float y) {
        final int offsetX = mView.getScrollX();
        final int offsetY = mView.getScrollY();
        return isInTouchTarget(x, child.getLeft() - offsetX, child.getRight() - offsetX, 0, mView.getWidth())
                && isInTouchTarget(y, child.getTop() - offsetY, child.getBottom() - offsetY, 0, mView.getHeight());
    }

    /**
     * Places the popup beside the fast thumb whose top is given: to its left in LTR, to its right
     * in RTL, vertically centred on it. The preview wraps the popup with its paddings and spans
     * the fast thumb's height. Null or empty text leaves both views where they were.
     */
    private void layoutDragPopupView(int top) {
        final CharSequence sectionName = mViewHelper.getPopupText();
        final Rect padding = getPadding();
        final boolean isLayoutRtl = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The two booleans differ exactly when layout direction and ownership of the overlay
        // disagree. offsetX then moves the coordinates into the overlay's space: subtracting the
        // view's left in LTR when the overlay is the view's own, adding it in RTL when the overlay
        // belongs to an ancestor. This matches the test in layoutDragThumbView, written inverted.
        final boolean isOverlayRtl = isLayoutRtl != (mViewHelper.getContentOverlay() == mView.getOverlay());
        final int offsetX = isOverlayRtl ? mView.getLeft() : 0;
        final int viewWidth = mView.getWidth();
        final int viewHeight = mView.getHeight();
        boolean isTextChanged = !mPopupView.getText().equals(sectionName);
        if (!TextUtils.isEmpty(sectionName)) {
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPopupView.getLayoutParams();

            if (!Objects.equals(mPopupView.getText(), sectionName)) {
                popupPreViewAnimationDuration = DURATION_RESIZE;
                // Growth beyond popupPreViewAnimationDelta characters makes the preview snap to
                // its new width; smaller changes animate over DURATION_RESIZE.
                if (sectionName != null && mPopupView.getText() != null && (sectionName.length() - mPopupView.getText().length()) > popupPreViewAnimationDelta) {
                    popupPreViewAnimationDuration = 0;
                }
                mPopupView.setText(sectionName);
                // Remeasuring happens only when the text changed. The available width is the view
                // minus the fast thumb, less padding, thumb width and margins. WRAP_CONTENT in the
                // params turns these specs into AT_MOST limits.
                final int spec0 = View.MeasureSpec.makeMeasureSpec(viewWidth - mFastThumbView.getWidth(), View.MeasureSpec.EXACTLY);
                final int spec1 = ViewGroup.getChildMeasureSpec(spec0, padding.left + padding.right + mFastThumbWidth
                        + params.leftMargin + params.rightMargin, params.width);
                final int spec2 = View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY);
                final int spec3 = ViewGroup.getChildMeasureSpec(spec2, padding.top + padding.bottom
                        + params.topMargin + params.bottomMargin, params.height);
                mPopupView.measure(spec1, spec3);
            }

            final int width = mPopupView.getMeasuredWidth();
            final int height = mPopupView.getMeasuredHeight();
            final int addX;
            // In RTL, the popup starts just past the left padding and the thumb. In LTR, its right
            // edge stops at the view's right minus padding, thumb width, margin and the preview's
            // left padding.
            if (isLayoutRtl) {
                addX = padding.left + offsetX + mFastThumbWidth + params.leftMargin + mPopupPreView.getPaddingRight();
            } else {
                addX = mView.getRight() - padding.right - offsetX - mFastThumbWidth - params.rightMargin - width - mPopupPreView.getPaddingLeft();
            }
            // Centres the popup on the thumb: a 100 px thumb at top 300 with a 40 px popup gives
            // 330.
            int popupViewOffsetV = top + ((mFastThumbHeight - height) / 2);
            layoutView(mPopupView, addX, popupViewOffsetV, addX + width, popupViewOffsetV + height + mPopupPreView.getPaddingTop());
            int previewViewOffsetV = top;
            int previewViewOffstH = addX - mPopupPreView.getPaddingRight();
            int previewViewRight = previewViewOffstH + width + mPopupPreView.getPaddingRight() + mPopupPreView.getPaddingLeft();
            int previewViewBottom = previewViewOffsetV + mFastThumbHeight;
            // From the second layout on, only translationY follows the thumb, measured from the
            // preview's laid-out top. The width animates only when the text changed, keeping the
            // current top and bottom.
            if (preViewTranslationFlag) {
                float translationY = previewViewOffsetV - mPopupPreView.getTop();
                mPopupPreView.setTranslationY(translationY);
                if (isTextChanged) {
                    Rect rect = new Rect(previewViewOffstH, mPopupPreView.getTop(), previewViewRight, mPopupPreView.getBottom());
                    transitionPreviewLayout(rect);
                }
            } else {
                layoutView(mPopupPreView, previewViewOffstH, previewViewOffsetV, previewViewRight, previewViewBottom);
                preViewTranslationFlag = true;
            }
        }
    }

    /**
     * 用于支持可拖拽的区域
     *
     */
    private int layoutDragThumbView() {
        // Lays out the fast thumb from the scroll offset and returns its new top, which the caller
        // passes to layoutDragPopupView.
        final int scrollRange = mViewHelper.getVerticalScrollRange();
        final int scrollOffset = mViewHelper.getVerticalScrollOffset();
        final boolean isLayoutRtl = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        final Rect padding = getPadding();
        final boolean isOverlayRtl = isLayoutRtl == (mViewHelper.getContentOverlay() == mView.getOverlay());
        final int offsetX = isOverlayRtl ? 0 : mView.getLeft();
        final int addX = isLayoutRtl ? padding.left + offsetX : mView.getRight() - padding.right - offsetX - mFastThumbWidth;
        //可拖拽区域高度所占总内容高度的比例
        int extent = (mView.getHeight() - mBottomPadding - mTopPadding) * mViewHelper.getVerticalScrollExtent() / scrollRange;
        int srollHeight = extent;
        int thumbOffset;
        //用于计算拖动中，从新计算滚动条的高度
        if (drayDistanceY > 0) {
            // The cast to long keeps track × offset from overflowing int before the integer
            // division.
            thumbOffset = Math.round(((long) (mView.getHeight() - mBottomPadding - mTopPadding) * scrollOffset) / scrollRange);
            int tomDayTemp = extent - drayDistanceY;
            srollHeight = tomDayTemp;
            if (srollHeight < mThumbMinHeight) {
                srollHeight = mThumbMinHeight;
            }
        } else {
            int temphei = extent + drayDistanceY;
            srollHeight = temphei;
            if (srollHeight < mThumbMinHeight) {
                srollHeight = mThumbMinHeight;
            }
            thumbOffset = Math.round(((long) (mView.getHeight() - mBottomPadding - mTopPadding) * scrollOffset) / scrollRange) - drayDistanceY;
            if (thumbOffset > mView.getHeight() - srollHeight - mBottomPadding - mTopPadding) {
                thumbOffset = mView.getHeight() - srollHeight - mBottomPadding - mTopPadding;
            }
        }
        // Rescales the offset computed for a bar of srollHeight onto the fixed fast thumb height,
        // so both reach the track ends together. No rescale is applied if the bar fills the whole
        // track.
        int dragThumbAvailableOffset = mView.getHeight() - srollHeight - mBottomPadding - mTopPadding;
        // Example: a 1000 px track, a 250 px bar and a 100 px fast thumb give 750 available. At
        // offset 375, tomDay is 150×375/750 = 75, so the top is 450. At offset 750, the top is
        // 900, and the fast thumb ends exactly at the track end.
        int tomDay = dragThumbAvailableOffset == 0 ? 0 : (srollHeight - mFastThumbHeight) * thumbOffset / dragThumbAvailableOffset;
        int thumbTop = padding.top + thumbOffset + tomDay + mTopPadding;
        int thumbTopMin = mTopPadding;
        int thumbTopMax = mView.getHeight() - mFastThumbHeight - mBottomPadding;
        // Keeps the fast thumb inside the insets regardless of drayDistanceY.
        if (thumbTop < thumbTopMin) {
            thumbTop = thumbTopMin;
        } else if (thumbTop > thumbTopMax) {
            thumbTop = thumbTopMax;
        }

        // The direction lock runs after the clamp. While the last scroll delta is positive, the
        // thumb cannot rise above its previous top; while negative, it cannot drop below it.
        if (mScrollVerticalDis > 0) {
            if (thumbTop < mLastDragThumbOffset) {
                thumbTop = mLastDragThumbOffset;
            }
        } else if (mScrollVerticalDis < 0) {
            if (thumbTop > mLastDragThumbOffset) {
                thumbTop = mLastDragThumbOffset;
            }
        }

        CacheFileIo.l(TAG, "layoutDragThumbView..."
                + " mThumbMinHeight=" + mThumbMinHeight + ", mTopPadding=" + mTopPadding + ", mBottomPadding=" + mBottomPadding + ", srollHeight=" + srollHeight
                + ", mFastThumbHeight=" + mFastThumbHeight + ", dy=" + tomDay + ", mThumbOffset=" + thumbOffset
                + " thumbTop=" + thumbTop + ", scrollRange=" + scrollRange + ", mViewHeight=" + mView.getHeight()
                + " scrollOffset=" + scrollOffset + ", isLayoutRtl=" + isLayoutRtl + " viewLeft=" + offsetX + " thumbLeft=" + addX);

        // layoutView adds the view's scroll, so these are overlay content coordinates.
        layoutView(mFastThumbView, addX, thumbTop, addX + mFastThumbWidth, thumbTop + mFastThumbHeight);
        // Stored for the direction lock on the next pass and as the drag start offset.
        mLastDragThumbOffset = thumbTop;
        return mLastDragThumbOffset;
    }

    /**
     * Chooses the axis: horizontal overflow takes precedence over vertical. Nothing is laid out
     * when neither axis has ever overflowed.
     */
    private void layoutThumbView() {
        final int scrollRange = mViewHelper.getVerticalScrollRange();
        final int scrollOffset = mViewHelper.getVerticalScrollOffset();
        final boolean isLayoutRtl = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        final Rect padding = getPadding();
        final boolean isOverlayRtl = isLayoutRtl == (mViewHelper.getContentOverlay() == mView.getOverlay());
        final int offsetX = isOverlayRtl ? 0 : mView.getLeft();
        final int addX0 = isLayoutRtl ? padding.left + offsetX : mView.getRight() - padding.right - offsetX;
        if (mViewHelper.getVerticalScrollRange() > mViewHelper.getVerticalScrollExtent()) {
            mNeedVerticalScrollbar = true;
        }
        int trackWidth = mViewHelper.getHorizontalScrollRange();
        if (trackWidth > mViewHelper.getHorizontalScrollExtent()) {
            // This check runs on every pass, so while horizontal overflow persists, the fast
            // scroller and popup are switched off again even after a setter re-enables them.
            mNeedHorizontalScrollbar = true;
            mEnableFastScroller = false;//横向滚动，禁用fast模式
            mEnableTextPopupView = false;
        }
        if (!mNeedVerticalScrollbar && !mNeedHorizontalScrollbar) {
            return;
        }
        int thumbWidth;
        if (mNeedHorizontalScrollbar) {
            final int extent = trackWidth;
            final int scrollOffsetX = mViewHelper.getHorizontalScrollOffset();
            // The horizontal thumb sits along the bottom edge, one thumb height above it.
            final int thumbTop0 = padding.top + mView.getHeight() - mThumbHeight;
            int thumbLeft0;
            if (drayDistanceY >= 0) {
                // The width is view width² / horizontal range; a 1000 px view with a range of 4000
                // gives 250. mThumbMinHeight is reused as the minimum width.
                thumbWidth = mView.getWidth() * mView.getWidth() / extent - drayDistanceY;
                if (thumbWidth < mThumbMinHeight) {
                    thumbWidth = mThumbMinHeight;
                }
                // The left edge is view width × horizontal offset / range; an offset of 1500 gives
                // 375.
                thumbLeft0 = Math.round((long) mView.getWidth() * scrollOffsetX / extent);
            } else {
                thumbWidth = mView.getWidth() * mView.getWidth() / extent + drayDistanceY;
                if (thumbWidth < mThumbMinHeight) {
                    thumbWidth = mThumbMinHeight;
                }
                thumbLeft0 = Math.round((long) mView.getWidth() * scrollOffsetX / extent - drayDistanceY);
                if (thumbLeft0 > mView.getWidth() - thumbWidth) {
                    thumbLeft0 = mView.getWidth() - thumbWidth;
                }
            }
            final int thumbLeft = padding.left + thumbLeft0;
            // The thumb is shifted right by the left padding and shortened by both horizontal
            // paddings.
            final int thumbLength = thumbWidth - (padding.left + padding.right);
            layoutView(mThumbView, thumbLeft, thumbTop0, thumbLeft + thumbLength, thumbTop0 + mThumbHeight);
        } else {
            layoutVerticalThumbView();
        }
    }

    /**
     * Computes a proportional thumb length and offset, shrinks both by drayDistanceY, then
     * rescales the offset. This makes a drawn length that differs from the positioning length
     * still reach the track ends.
     */
    private void layoutVerticalThumbView() {
        final int scrollRange = mViewHelper.getVerticalScrollRange();
        final int scrollOffset = mViewHelper.getVerticalScrollOffset();
        final boolean isLayoutRtl = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        final Rect padding = getPadding();
        final boolean isOverlayRtl = isLayoutRtl == (mViewHelper.getContentOverlay() == mView.getOverlay());
        final int offsetX = isOverlayRtl ? 0 : mView.getLeft();
        final int addX = isLayoutRtl ? padding.left + offsetX : mView.getRight() - padding.right - offsetX - mThumbWidth;
        final int extent = mViewHelper.getVerticalScrollExtent();
        int thumbH = mView.getHeight() - mTopPadding - mBottomPadding;
        // thumbHeight is rounded and feeds only the offset; thumbHeightReal is truncated and feeds
        // the drawn lengths. A 1000 px track with an extent of 1000 and a range of 4000 gives 250
        // for both.
        int thumbHeight = Math.round((long) thumbH * extent / scrollRange);
        int thumbHeightReal = (thumbH * extent / scrollRange);
        //如果View高度发生改变，那么久不用scrollThumbHeight了
        if (mViewLastHeight != thumbH) {
            mSrollThumbHeight = 0;
            mViewLastHeight = thumbH;
        }
        // The baseline stays fixed until the track height changes, so later extent changes do not
        // alter realHeight.
        if (mSrollThumbHeight == 0) {
            mSrollThumbHeight = thumbHeightReal;
        }

        // Maps the scroll offset onto the space left by the thumb: (1000−250) × 1500 / (4000−1000)
        // = 375.
        int thumbOffset = Math.round((long) (thumbH - thumbHeight) * scrollOffset / (scrollRange - extent));
        //修改尺寸
        int temp = thumbOffset;
        int resultSrollThumbHeight = thumbHeightReal;
        int realHeight;
        // resultSrollThumbHeight positions the thumb; realHeight, taken from the captured
        // baseline, sets the drawn length. Both are floored at mThumbMinHeight.
        if (drayDistanceY > 0) {
            int tempThumbHeight = thumbHeightReal - drayDistanceY;
            if (tempThumbHeight < mThumbMinHeight) {
                tempThumbHeight = mThumbMinHeight;
            }

            int ScrollThumbHeight = mSrollThumbHeight - drayDistanceY;
            if (ScrollThumbHeight < mThumbMinHeight) {
                ScrollThumbHeight = mThumbMinHeight;
            }
            resultSrollThumbHeight = tempThumbHeight;
            realHeight = ScrollThumbHeight;
        } else {
            int tempThumbHeight = thumbHeightReal + drayDistanceY;
            if (tempThumbHeight < mThumbMinHeight) {
                tempThumbHeight = mThumbMinHeight;
            }
            resultSrollThumbHeight = tempThumbHeight;

            int ScrollThumbHeight = mSrollThumbHeight + drayDistanceY;
            if (ScrollThumbHeight < mThumbMinHeight) {
                ScrollThumbHeight = mThumbMinHeight;
            }
            // For non-positive drayDistanceY, the offset moves down by the shrink, capped so the
            // positioning length still ends inside the track.
            thumbOffset = temp - drayDistanceY;
            if (thumbOffset > thumbH - resultSrollThumbHeight) {
                thumbOffset = thumbH - resultSrollThumbHeight;
            }
            realHeight = ScrollThumbHeight;
        }
        // The drawn length loses the vertical padding.
        int lastTranslationY = realHeight - (padding.top + padding.bottom);
        int thumbViewAvailableOffset = mView.getHeight() - resultSrollThumbHeight - mBottomPadding - mTopPadding;
        int bottom;
        if (thumbViewAvailableOffset == 0) {
            bottom = 0;
        } else {
            // Rescales the offset by the gap between the positioning and drawn lengths: 250 vs 200
            // at offset 375 of 750 gives 50×375/750 = 25. A zero available offset, meaning the
            // thumb fills the track, skips the division.
            bottom = (resultSrollThumbHeight - lastTranslationY) * thumbOffset / thumbViewAvailableOffset;
        }
        int thumbTop = padding.top + thumbOffset + bottom + mTopPadding;

        //限定可用范围，表示滚动条的露出的长度在可用范围
        int thumbTopMin = mTopPadding;
        // The maximum is the top at which the drawn length ends at the bottom inset.
        int thumbTopMax = mView.getHeight() - lastTranslationY - mBottomPadding;
        // Unlike the fast thumb, the direction lock runs before the clamp here, so the track
        // bounds always win.
        if (mScrollVerticalDis > 0) {
            if (thumbTop < mLastThumbOffset) {
                thumbTop = mLastThumbOffset;
            }
        } else if (mScrollVerticalDis < 0) {
            if (thumbTop > mLastThumbOffset) {
                thumbTop = mLastThumbOffset;
            }
        }

        if (thumbTop < thumbTopMin) {
            thumbTop = thumbTopMin;
        } else if (thumbTop > thumbTopMax) {
            thumbTop = thumbTopMax;
        }
        CacheFileIo.l(TAG, "layoutVerticalThumbView..."
                + " mThumbMinHeight=" + mThumbMinHeight + ", mTopPadding=" + mTopPadding + ", mBottomPadding=" + mBottomPadding + ", srollHeight=" + resultSrollThumbHeight
                + ", realHeight=" + lastTranslationY + ", dy=" + bottom + ", thumbViewAvailableOffset" + thumbViewAvailableOffset + ", mThumbOffset=" + thumbOffset
                + " thumbTop=" + thumbTop + ", scrollRange=" + scrollRange + ", mViewHeight=" + mView.getHeight()
                + " extent=" + extent + ", isLayoutRtl=" + isLayoutRtl + " viewLeft=" + offsetX + " thumbLeft=" + addX);

        // The thumb is drawn with lastTranslationY as its length, not resultSrollThumbHeight.
        layoutView(mThumbView, addX, thumbTop, addX + mThumbWidth, thumbTop + lastTranslationY);
        mLastThumbOffset = thumbTop;
    }

    /**
     * Overlay children are positioned in content coordinates, so the view's current scroll is
     * added. isInView and isInViewTouchTarget subtract it back.
     */
    private void layoutView(@NonNull View view, int left, int top, int right, int bottom) {
        final int offsetX = mView.getScrollX();
        final int offsetY = mView.getScrollY();
        view.layout(left + offsetX, top + offsetY, right + offsetX, bottom
                + offsetY);
    }

    /**
     * Called from onScrollChanged and the two show setters. For ListView, and for RecyclerView in
     * position mode, the fast thumb is not laid out from the scroll offset while dragging, because
     * scrollToThumbOffset places it from the finger.
     */
    private void onPreDraw() {
        updateScrollbarState();
        if (!mScrollbarShow) {
            mPopupView.setVisibility(View.INVISIBLE);
            mPopupPreView.setVisibility(View.INVISIBLE);
            return;
        }
        if (mEnableScrollBar) {
            layoutThumbView();
        }
        if (mEnableFastScroller) {
            if (mView instanceof ListView) {
                if (!mDragging) {
                    int drayThumbViewTop = layoutDragThumbView();
                    if (mEnableTextPopupView) {
                        layoutDragPopupView(drayThumbViewTop);
                    }
                }
            } else if (mEnableRecyClerViewFastByPosition && mViewHelper instanceof RecyclerViewFastHelper) {
                if (!mDragging) {
                    int drayThumbViewTop = layoutDragThumbView();
                    if (mEnableTextPopupView) {
                        layoutDragPopupView(drayThumbViewTop);
                    }
                }
            } else {
                int drayThumbViewTop = layoutDragThumbView();
                if (mEnableTextPopupView) {
                    layoutDragPopupView(drayThumbViewTop);
                }
            }
        }
    }

    /**
     * Cancelling first leaves at most one pending hide, and the delay always counts from the
     * latest call.
     */
    private void postAutoHideScrollbar() {
        cancelAutoHideScrollbar();
        if (mAnimationHelper.isAutoHideEnabled()) {
            mView.postDelayed(mAutoHideScrollbarRunnable, mAnimationHelper.getAutoHideDelay());
        }
    }

    /**
     * The RTL case uses the BitmapDrawable that CacheFileIo.g returns for the original drawable.
     * The choice is made only once, on the first scroll.
     */
    private void postFastThumbDrawable() {
        if (isFastThumbBackgroudInit) {
            return;
        }
        isFastThumbBackgroudInit = true;
        if (mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            BitmapDrawable customDrawable = CacheFileIo.g(mView.getContext(), mFastThumbDrawable);
            mFastThumbView.setBackground(customDrawable);
        } else {
            mFastThumbView.setBackground(mFastThumbDrawable);
        }
    }

    /**
     * In LTR, the constructor's drawable stays. In RTL, it is replaced once by CacheFileIo.h's
     * result for the current direction and color.
     */
    private void postThumbDrawable() {
        if (isThumbViewBackgroudInit) {
            return;
        }
        isThumbViewBackgroudInit = true;
        int direction = mView.getLayoutDirection();
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            mThumbDrawable = CacheFileIo.h(mView.getContext(), direction, mThumbDrawableColor);
            mThumbView.setBackground(mThumbDrawable);
        }

    }

    /**
     * Returns the value unchanged or throws IllegalArgumentException with the given message when
     * it is negative.
     */
    private static int requireNonNegative(int value, String message) {
        if (value < 0) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /**
     * Converts finger travel into a scroll distance. With a 1000 px view, a 100 px thumb and no
     * insets, the bar is 900. With a range of 4000 and an extent of 1000, there are 3000 to
     * scroll, so a 90 px drag gives 0.1 × 3000 = 300. It returns 0 when the bar has no length.
     */
    private int scrollTo(float oldDragY, float newDragY, int[] verticalRange, int scrollRange, int scrollOffset, int viewHeight) {
        final int availableScrollBarHeight = verticalRange[1] - verticalRange[0] - mFastThumbHeight - mTopPadding - mBottomPadding;
        if (availableScrollBarHeight == 0) {
            return 0;
        }
        final int availableScrollHeight = scrollRange - mViewHelper.getVerticalScrollExtent();
        final float scrollFraction = (newDragY - oldDragY) / availableScrollBarHeight;
        final int scrollDistance = (int) (scrollFraction * availableScrollHeight);
        final int nextScrollDistance = scrollOffset + scrollDistance;
        // A step that would land at or past the end, or before the start, yields 0, so no partial
        // scroll is made near the ends.
        if (nextScrollDistance >= availableScrollHeight || nextScrollDistance < 0 ) {
            return 0;
        }
        return scrollDistance;
    }

    /**
     * offset is the finger's y. There are three paths: ListView moves the thumb by the finger
     * delta; RecyclerView in position mode maps y to a position or passes it through; all other
     * views scroll proportionally via scrollTo.
     */
    private void scrollToThumbOffset(float offset) {
        if (mView instanceof ListView) {
            final boolean isLayoutRtl = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            final int viewWidth = mView.getWidth();
            final Rect padding = getPadding();
            // The new top is the current top plus the finger's movement since the previous event,
            // clamped to the insets. That top is what the helper receives.
            int sectionY = (int) (mFastThumbView.getTop() + (offset - mDragStartY));
            final int addX = isLayoutRtl ? padding.left : viewWidth - padding.right - mFastThumbWidth;

            int thumbTopMin = mTopPadding;
            int thumbTopMax = mView.getHeight() - mFastThumbHeight - mBottomPadding;
            if (sectionY < thumbTopMin) {
                sectionY = thumbTopMin;
            } else if (sectionY > thumbTopMax) {
                sectionY = thumbTopMax;
            }
            mViewHelper.scrollToOffset(0, sectionY);

            // We keep the offset within the thumb, so we don't reset the relative offset
            mDragStartY = offset;
            layoutView(mFastThumbView, addX, sectionY, addX + mFastThumbWidth, sectionY + mFastThumbHeight);
            if (mEnableTextPopupView) {
                layoutDragPopupView(sectionY);
            }
        } else {
            // Custom mode hands the raw finger y to the helper. Otherwise, y maps proportionally
            // to a position: a 1000 px view with a 100 px thumb and no insets leaves 900, so y 450
            // with 200 items gives position 100.
            if (mEnableRecyClerViewFastByPosition && mViewHelper instanceof RecyclerViewFastHelper) {
                if (mEnableRecyclerViewFastByCustom) {
                    mViewHelper.scrollToOffset(0, (int) offset);
                } else {
                    // A finger at or above the top inset jumps to position 0 and returns without
                    // moving the thumb.
                    if (offset <= mTopPadding) {
                        ((RecyclerViewFastHelper) mViewHelper).scrollToPosition(0);
                        return;
                    }
                    int rvTouchRangeSize = (int) offset - mTopPadding;
                    int pos1 = rvTouchRangeSize * ((RecyclerViewFastHelper) mViewHelper).getItemCount() / (mView.getHeight() - getFastThumbHeight() - mTopPadding - mBottomPadding);
                    ((RecyclerViewFastHelper) mViewHelper).scrollToPosition(pos1);
                }
                final boolean direction = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                final int width = mView.getWidth();
                final Rect padding = getPadding();
                // The thumb's top follows the finger's y plus the top padding, clamped to the
                // insets, independent of where the thumb was grabbed.
                final int thumbEffectiveOffsetY = (int) (padding.top + offset);
                final int thumbLeft = direction ? padding.left : width - padding.right - mFastThumbWidth;

                float thumbTopMin = mTopPadding;
                float thumbTopMax = mView.getHeight() - mFastThumbHeight - mBottomPadding;
                int lastThumbOffset;
                if (thumbEffectiveOffsetY < thumbTopMin) {
                    lastThumbOffset = (int) thumbTopMin;
                } else if (thumbEffectiveOffsetY > thumbTopMax) {
                    lastThumbOffset = (int) thumbTopMax;
                } else {
                    lastThumbOffset = thumbEffectiveOffsetY;
                }
                layoutView(mFastThumbView, thumbLeft, lastThumbOffset, thumbLeft + mFastThumbWidth, lastThumbOffset + mFastThumbHeight);
                if (mEnableTextPopupView) {
                    layoutDragPopupView(lastThumbOffset);
                }
                return;
            }
            //限定最大范围
            final int[] verticalRange = getVerticalRange();
            // The finger y is clamped to the view height. At or above the top inset, RecyclerView
            // and ScrollView jump to the start; other views fall through to the proportional
            // scroll.
            float newDragY = Math.max(verticalRange[0], Math.min(verticalRange[1], offset));
            if (newDragY <= mTopPadding) {
                if (mViewHelper instanceof RecyclerViewFastHelper) {
                    ((RecyclerViewFastHelper) mViewHelper).scrollToPosition(0);
                    return;
                }
                if (mView instanceof ScrollView) {
                    ((ScrollView) mView).scrollTo(0, 0);
                    return;
                }
            }
            int offsetToScroll = scrollTo(mDragStartY, newDragY, verticalRange, mViewHelper.getVerticalScrollRange(),
                    mViewHelper.getVerticalScrollOffset(), mView.getHeight());
            // A zero result (no movement or an end rejection) skips the scroll, but mDragStartY
            // still advances, so that movement is dropped rather than accumulated.
            if (offsetToScroll != 0) {
                mViewHelper.scrollToOffset(0, offsetToScroll);
            }
            // We keep the offset within the drag drawable, so we don't reset the relative offset
            // position of the thumb as touch moves.
            mDragStartY = newDragY;
        }

    }

    /**
     * Does nothing when the state is unchanged. Starting a drag stops parent interception, cancels
     * the hide and shows every enabled view. Ending it reschedules the hide and hides the popups.
     */
    private void setDragging(boolean dragging) {
        if (mDragging == dragging) {
            return;
        }
        mDragging = dragging;
        // Ask the parent view to keep providing events for the current gesture.
        if (mDragging) {
            mView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Update pressed state.
        mFastThumbView.setPressed(mDragging);
        if (mDragging) {
            cancelAutoHideScrollbar();
            if (mEnableScrollBar) {
                mAnimationHelper.showThumb(mThumbView);
            }
            if (mEnableFastScroller) {
                mAnimationHelper.showFastThumb(mFastThumbView);
            }
            if (mEnableTextPopupView) {
                mAnimationHelper.showPopupViews(mPopupView, mPopupPreView);
            }
        } else {
            postAutoHideScrollbar();
            mAnimationHelper.hidePopupViews(mPopupView, mPopupPreView);
        }
    }

    /**
     * Changes the size of the preview layout from the preview view's current bounds
     * to {@code newBounds}.
     */
    private void transitionPreviewLayout(Rect newBounds) {
        // Uses the duration chosen in layoutDragPopupView, which is 0 when the text grew past the
        // delta.
        if (mPreviewAnimation != null) {
            mPreviewAnimation.cancel();
        }
        Animator boundsAnim = animateBounds(mPopupPreView, newBounds);
        boundsAnim.setDuration(popupPreViewAnimationDuration);
        mPreviewAnimation = new AnimatorSet();
        mPreviewAnimation.play(boundsAnim);
        mPreviewAnimation.start();
    }

    /**
     * Updates whether the scrollbar is shown, based on scroll range versus scroll extent.
     */
    private void updateScrollbarState() {
        // Overflow on either axis is enough to show the scrollbar.
        if (mViewHelper.getVerticalScrollRange() > mViewHelper.getVerticalScrollExtent()
                || mViewHelper.getHorizontalScrollRange() > mViewHelper.getHorizontalScrollExtent()) {
            mScrollbarShow = true;
        } else {
            mScrollbarShow = false;
        }
        CacheFileIo.l(TAG,
                "mScrollbarShow" + mScrollbarShow + "verticalScrollRange = " + mViewHelper.getVerticalScrollRange() + " verticalScrollExtent = " + mViewHelper.getVerticalScrollExtent());
    }

    /* Event handlers */

    public void onScrollChanged() {
        updateScrollbarState();
        // With nothing to scroll, the thumbs are hidden at once instead of waiting for the delay.
        if (!mScrollbarShow) {
            autoHideScrollbar();
            return;
        }
        if (mEnableScrollBar) {
            postThumbDrawable();
            mAnimationHelper.showThumb(mThumbView);
        }
        if (mEnableFastScroller) {
            postFastThumbDrawable();
            mAnimationHelper.showFastThumb(mFastThumbView);
        }
        postAutoHideScrollbar();
        onPreDraw();
    }

    /**
     * Ignores all touches while there is nothing to scroll or the fast scroller is off. An
     * ACTION_DOWN that starts a drag still returns false; later events return mDragging.
     */
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        if (!mScrollbarShow || !mEnableFastScroller) {
            return false;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        final Rect padding = getPadding();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                // A thumb that has faded to zero alpha cannot be grabbed.
                if (mFastThumbView.getAlpha() <= 0) {
                    // Don't allow grabbing the thumb if it's invisible.
                    break;
                }
                if (!isInViewTouchTarget(mFastThumbView, x, y)) {
                    // Touch didn't start on the drag thumb, ignore.
                    break;
                }
                mDragStartY = y;
                mDragStartThumbOffset = mLastDragThumbOffset;
                setDragging(true);
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setDragging(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // When not dragging, the down landed on the thumb and the finger moved past the
                // slop, only the drag reference is reset to the previous event's y; this block
                // does not set mDragging.
                if (!mDragging && isInViewTouchTarget(mFastThumbView, mDownX, mDownY) && Math.abs(y - mDownY) > mTouchSlop) {
                    if (isInViewTouchTarget(mFastThumbView, mDownX, mDownY)) {
                        mDragStartY = mLastY;
                        mDragStartThumbOffset = mLastDragThumbOffset;
                    } else {
                        mDragStartY = y;
                        mDragStartThumbOffset = (int) (mDragStartY - padding.top - mFastThumbHeight / 2f);
                        scrollToThumbOffset(mDragStartThumbOffset);
                    }
                }
                // Each move while dragging scrolls by the distance from the previous reference y.
                if (mDragging) {
                    scrollToThumbOffset(y);
                }
                break;
        }
        // Recorded for every action, including ones that were ignored above.
        mLastY = y;
        return mDragging;
    }

    /**
     * Only changes the flag and hides when disabled. Unlike setFastScrollBarShow, enabling shows
     * nothing and lays nothing out until the next scroll.
     */
    public void setFastScrollBarEnabled(boolean enabled) {
        this.mEnableFastScroller = enabled;
        if (!enabled) {
            mAnimationHelper.hideFastThumb(mFastThumbView);
        }
    }

    /**
     * When showing, the thumb appears and layout runs only if the content currently overflows;
     * otherwise the flag waits for a later scroll.
     */
    public void setFastScrollBarShow(boolean show) {
        this.mEnableFastScroller = show;
        if (!show) {
            mAnimationHelper.hideFastThumb(mFastThumbView);
        } else {
            updateScrollbarState();
            if (!mScrollbarShow) {
                return;
            }
            mAnimationHelper.showFastThumb(mFastThumbView);
            postAutoHideScrollbar();
            onPreDraw();
        }
    }

    /**
     * Calls with unchanged values do nothing. Invalidating does not re-lay out the thumbs; that
     * happens the next time onPreDraw runs, from a scroll or a show setter.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        if (mUserPadding != null && mUserPadding.left == left && mUserPadding.top == top
                && mUserPadding.right == right && mUserPadding.bottom == bottom) {
            return;
        }
        if (mUserPadding == null) {
            mUserPadding = new Rect();
        }
        mUserPadding.set(left, top, right, bottom);
        mView.invalidate();
    }

    /**
     * Sets the character-growth threshold used by layoutDragPopupView.
     */
    public void setPopupViewAnimationDelta(int delat) {
        this.popupPreViewAnimationDelta = delat;
    }

    /**
     * Takes effect only while position mode is also enabled with a RecyclerViewFastHelper.
     */
    public void setRecyclerViewFastScrollByCustom(boolean enabled) {
        this.mEnableRecyclerViewFastByCustom = enabled;
    }

    public void setRecyclerViewFastScrollByPosition(boolean enabled) {
        this.mEnableRecyClerViewFastByPosition = enabled;
    }

    /**
     * Rebuilds the thumb drawable immediately through CacheFileIo.h with the current direction, in
     * LTR as well as RTL.
     */
    public void setScrollBarColor(int color) {
        mThumbDrawableColor = color;
        mThumbDrawable = CacheFileIo.h(mView.getContext(), mView.getLayoutDirection(), mThumbDrawableColor);
        mThumbView.setBackground(mThumbDrawable);
    }

    public void setScrollBarEnabled(boolean enabled) {
        this.mEnableScrollBar = enabled;
        if (!enabled) {
            mAnimationHelper.hideThumb(mThumbView);
        }
    }

    /**
     * Same as setFastScrollBarShow, but for the scrollbar thumb.
     */
    public void setScrollBarShow(boolean show) {
        this.mEnableScrollBar = show;
        if (!show) {
            mAnimationHelper.hideThumb(mThumbView);
        } else {
            updateScrollbarState();
            if (!mScrollbarShow) {
                return;
            }
            mAnimationHelper.showThumb(mThumbView);
            postAutoHideScrollbar();
            onPreDraw();
        }
    }

    /**
     * Changes no layout by itself; the new insets apply to the next layout pass and to later drag
     * mappings and clamps.
     */
    public void setScrollbarPadding(int top, int bottom) {
        mTopPadding = top;
        mBottomPadding = bottom;
    }

    public void setTextPopupViewEnabled(boolean enabled) {
        this.mEnableTextPopupView = enabled;
    }

    /**
     * Rect.equals compares values, so an equal rect is a no-op. A non-null rect is copied into the
     * field, so later edits to the caller's rect have no effect. null returns to the view's own
     * padding.
     */
    public void setPadding(@Nullable Rect padding) {
        if (Objects.equals(mUserPadding, padding)) {
            return;
        }
        if (padding != null) {
            if (mUserPadding == null) {
                mUserPadding = new Rect();
            }
            mUserPadding.set(padding);
        } else {
            mUserPadding = null;
        }
        mView.invalidate();
    }

    /**
     * Records the scroll values used by the direction locks, then runs the normal scroll update.
     */
    public void onScrollChanged(int scrollX, int scrollY) {
        mScrollVerticalDis = scrollY;
        mScrollHorizontalDis = scrollX;
        onScrollChanged();
    }

    /**
     * Stores 15% of the drag distance, truncated toward zero: 200 gives 30 and -7 gives -1. For
     * RecyclerView, this happens only at the start or end of the content; elsewhere the previous
     * drayDistanceY stays in effect and no update runs.
     */
    public void onScrollChanged(float dragDis) {
        if (mViewHelper instanceof RecyclerViewFastHelper) {
            //开始或者结束的时候使用动态缩放
            if (mViewHelper.getVerticalScrollOffset() == 0 || ((mViewHelper.getVerticalScrollOffset()
                    + mViewHelper.getVerticalScrollExtent()) >= mViewHelper.getVerticalScrollRange())) {
                drayDistanceY = (int) (dragDis * 0.15f);
                onScrollChanged();
            }
        } else {
            drayDistanceY = (int) (dragDis * 0.15f);
            onScrollChanged();
        }
    }

    /**
     * The show and hide pairs decide how each view appears and disappears. isAutoHideEnabled gates
     * scheduling, and getAutoHideDelay is the postDelayed delay in milliseconds.
     */
    public interface FastScrollAnimationHelper {
        boolean isAutoHideEnabled();

        int getAutoHideDelay();

        void showFastThumb(View fastThumbView);

        void hideFastThumb(View fastThumbView);

        void showPopupViews(View sectionView, View previewView);

        void hidePopupViews(View sectionView, View previewView);

        void showThumb(View thumbView);

        void hideThumb(View thumbView);
    }

    /**
     * Supplies scroll metrics (a range larger than its extent means overflow) and the overlay that
     * hosts the views. That overlay is compared with the view's own overlay to choose coordinates.
     * The default null popup text leaves the popup unlaid.
     */
    public interface FastScrollViewHelper {
        default CharSequence getPopupText() {
            return null;
        }

        void addOnScrollListener(Runnable onScrollListener);

        /**
         * Receives onTouchEvent; its boolean result is mDragging.
         */
        void addOnTouchListener(TouchPredicate<MotionEvent> onTouchListener);

        int getVerticalScrollOffset();

        int getVerticalScrollExtent();

        int getVerticalScrollRange();

        int getHorizontalScrollOffset();

        int getHorizontalScrollExtent();

        int getHorizontalScrollRange();

        /**
         * Every caller in this class passes 0 for x. The y value is a thumb top in the ListView
         * path, the finger y in custom RecyclerView mode and a scroll distance in the generic
         * path.
         */
        void scrollToOffset(int targetX, int offset);

        ViewGroupOverlay getContentOverlay();

    }
}
