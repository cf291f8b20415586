/*
 * Tab strip built on VTabLayoutInternal that gives the selected tab either a continuous look or a
 * per-tab start-over look. In continuous mode (mMoveType 0), custom TextView tabs are scaled and
 * recolored between the normal and selected sizes and colors, while the shared indicator slides.
 * In start-over mode (1), each tab wraps a VTabItemStartOverImpl that draws its own indicator and
 * animation, and mTabItems keeps them so setters can pass values on to every item. Most setters
 * branch on mMoveType and go either to superclass state or to the items. The add and configure
 * methods pick the tab view type by the current mode, so setMoveType should be called before
 * adding custom tabs.
 */
package com.torviria.widget.tabs;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.tabs.internal.VTabLayoutInternal;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * <p> 这是VTabLayout的类，继承自VTabLayoutInternal，属于VTabLayoutInternal的扩展类，以支持基础样式风格和动画风格
 *
 */
public class VTabLayout extends VTabLayoutInternal {
    /**
     * Log tag for the VLogUtils calls in this class.
     */
    private static final String TAG = "vtablayout_4.1.0.7";
    /**
     * When false, onTouchEvent swallows touches instead of passing them to the scroll view;
     * written by both setScroll and setEnabled.
     */
    private boolean scroll = true;/*tab是否可点击标识*/
    /**
     * Static, so all instances share one reflective Method, resolved from the class of the first
     * TextView passed to disableFLayout.
     */
    private static Method sDisableFLayoutMethod;
    /**
     * 移动类型 0- 连续移动
     */
    public static final int TYPE_MOVE_CONTINUOUS = 0;
    /**
     * 动画类型 1- 字色
     */
    public static final int TYPE_COLOR = 1;
    /**
     * 动画类型 0- 缩放和字色
     */
    public static final int TYPE_SCALE_AND_COLOR = 0;

    /**
     * 移动类型 1- 每个tab使用VTabItemStartOverImpl
     */
    public static final int TYPE_START_OVER = 1;
    /**
     * 移动模式，可选项：TYPE_MOVE_CONTINUOUS(0)、TYPE_START_OVER(1)，默认为 TYPE_MOVE_CONTINUOUS(0)
     */
    private int mMoveType = TYPE_MOVE_CONTINUOUS;
    /**
     * Superclass indicator height saved when switching into start-over mode and restored when
     * switching back; mMoveType starts as continuous, so the restore path only runs after a save.
     */
    private int mContinuousIndicatorHeight;
    /**
     * Passed to every start-over item created afterwards and, in start-over mode, pushed to the
     * existing ones.
     */
    private int mAnimationType = TYPE_SCALE_AND_COLOR;
    /**
     * tab item色块view
     * <br />翻译: Tab item color view
     */
    private final List<VTabItemStartOverImpl> mTabItems = new ArrayList<>();/*item色块列表*/
    /**
     * Set by setScrollDurationChangeListener; called from dispatchScrollDurationChange.
     */
    private VTabLayout.ScrollDurationListener mScrollDurationListener;
    /**
     * Duration in ms for the color and size animators; setAnimationDuration overwrites it in both
     * modes.
     */
    private int mAnimatorDuration = 250;/*动画时长*/
    /**
     * Shorter duration used only for the size animation of the first custom tab when it is added
     * or configured as selected.
     */
    private static int ADD_TAB_ANIMATOR_DURATION = 25;/*addTab动画时长*/
    /**
     * One cubic Bezier easing curve shared by every color and size animator of every instance.
     */
    private static final Interpolator mInterpolator = PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f);
    /**
     * Scale level handed to VFontSizeLimitUtils when a tab's text is styled; changing it affects
     * only tabs styled later.
     */
    private int mDefaultFontScaleLevel = 7;
    /**
     * Vertical indicator offset reapplied after each add or configure call, so newly created
     * start-over items also receive it.
     */
    private int mCustomIndicatorOffset;
    /**
     * Stays -1 when the tabTextWeight attribute is absent.
     */
    private int mTabTextWeight = -1;
    /**
     * Initial value comes from VThemeIconUtils; setFollowSystemColor changes it and refreshes the
     * indicator.
     */
    private boolean mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
    /**
     * Holds only the night-mode bits of uiMode, so onConfigurationChanged reacts to night mode
     * flips and ignores other uiMode changes.
     */
    private int mCurrentUIMode;
    /**
     * -1 means the layoutHeight attribute was not given, and setDefaultHeight is then skipped.
     */
    private int mTabLayoutHeight = -1;
    private final Context mContext;
    public VTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public VTabLayout(@NonNull final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // Masking keeps only the night bits, which later comparisons in onConfigurationChanged
        // expect.
        mCurrentUIMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VTabLayout, 0, defStyleRes);
        // Type 10 is the default, and it is the only type that gets the ROM 14 size and weight
        // overrides below.
        mTabLayoutType = a.getInt(R.styleable.VTabLayout_tabLayoutType, 10);
        mCustomIndicatorOffset = a.getDimensionPixelSize(R.styleable.VTabLayout_customIndicatorOffset,
                VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_item_indicator_offset));
        mNormalSize = a.getDimensionPixelSize(R.styleable.VTabLayout_tabNormalTextSize,
                VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_item_normal_text_size));
        mSelectSize = a.getDimensionPixelSize(R.styleable.VTabLayout_tabSelectedTextSize,
                VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_item_select_text_size));
        // Merged ROM version is read once here; setTextWeightAndFontScaleLevel reads it again for
        // each tab.
        boolean isRom14 = VRomVersionUtils.getMergedRomVersion(context) >= 14.0f;
        // On ROM 14 with type 10, these resource sizes replace any sizes just read from
        // attributes.
        if (isRom14 && mTabLayoutType == 10) {
            mSelectSize = VResUtils.getDimensionPixelSize(context,
                    R.dimen.torviria_vtablayout_item_title_select_text_size_rom14_0);
            mNormalSize = VResUtils.getDimensionPixelSize(context,
                    R.dimen.torviria_vtablayout_item_title_normal_text_size_rom14_0);
        }
        int textWeightAttr = R.styleable.VTabLayout_tabTextWeight;
        mTabTextWeight = a.getInt(textWeightAttr, -1);
        // The weight is swapped only when the attribute references the rom13 integer resource; any
        // other explicit weight is kept.
        if (isRom14 && mTabLayoutType == 10 && a.getResourceId(textWeightAttr, 0) == R.integer.tab_main_text_weight_rom13_0) {
            mTabTextWeight = getResources().getInteger(R.integer.tab_main_text_weight_rom14_0);
        }
        // -1 is passed through to setContentInsetEnd when the attribute is missing.
        setContentInsetEnd(a.getDimensionPixelSize(R.styleable.VTabLayout_tabContentEnd, -1));
        mTabLayoutHeight = a.getInt(R.styleable.VTabLayout_layoutHeight, -1);
        // The TypedArray is recycled before setDefaultHeight, which only needs the already copied
        // int.
        a.recycle();
        if (mTabLayoutHeight != -1) {
            setDefaultHeight(mTabLayoutHeight);
        }
        VLogUtils.d(TAG, "init end");
    }

    /**
     * Turns off a platform TextView hook by calling its setEnableFLayout(false) through
     * reflection.
     */
    static void disableFLayout(TextView tabView) {
        // API 33 and lower return without doing anything.
        if (Build.VERSION.SDK_INT <= 33) {
            return;
        }
        try {
            if (sDisableFLayoutMethod == null) {
                // getDeclaredMethod searches only the runtime class itself, not inherited methods,
                // and setAccessible lets a non-public method be called.
                Method method = tabView.getClass().getDeclaredMethod("setEnableFLayout", boolean.class);
                method.setAccessible(true);
                sDisableFLayoutMethod = method;
            }
            sDisableFLayoutMethod.invoke(tabView, false);

        } catch (Exception e) {
            VLogUtils.e(TAG, "disableFLayout() error:" + e.getMessage());
        }
    }

    /**
     * Unlike setIndicatorColor, this leaves mDefaultIndicatorColor alone, so theme colors applied
     * here don't replace the default that setViewDefaultColor restores.
     */
    private void onlySetIndicatorColor(int color) {
        setSelectedTabIndicatorColor(color);
        if (mMoveType == TYPE_START_OVER) {
            for (VTabItemStartOverImpl item : mTabItems) {
                item.setIndicatorColor(color);
            }
        }
    }

    @Override
    public void setTabLayoutPaddingEnd(int tabPaddingEnd) {
        super.setTabLayoutPaddingEnd(tabPaddingEnd);
    }

    /**
     * 设置tab滑动到指定位置
     *
     * @param position
     */
    public void setSelectTab(int position) {
        // Defaults to the animated path.
        setSelectTab(position, true);
    }

    /**
     * 设置tab滑动到指定位置
     *
     * @param position
     * @param animated
     */
    public void setSelectTab(final int position, boolean animated) {
        // 首先判定即将滑动到的哪一个tab设置中字色
        int totalTabs = getTabCount();
        // Positions outside 0..count-1, including any position when there are no tabs, are
        // ignored.
        if (position < 0 || position >= totalTabs) {
            return;
        }
        final Tab tab = getTabAt(position);
        if (tab != null) {
            // Animated calls and position 0 select immediately; for position 0, the selected color
            // and size are also forced after the next layout with zero duration, once the view has
            // been measured.
            if (animated || position == 0) {
                selectTab(tab);
                // 启用tab动画
                enableTabAnim(true);
                if (position == 0) {
                    this.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Removed first so the listener runs for one layout pass only.
                                    VTabLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    // If the tabs changed before layout ran, the captured tab no
                                    // longer sits at position and the deferred work is dropped.
                                    if (tab != getTabAt(position)) {
                                        return;
                                    }
                                    animateColor(tab.getCustomView(), true, 0);
                                    animateSize(tab.getCustomView(), true, 0);
                                }
                            });
                }
            } else {
                // Non-animated, non-zero positions are not selected through selectTab; instead,
                // after layout, the indicator is placed with setScrollPosition and the tab's size
                // is snapped.
                this.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                VTabLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (tab != getTabAt(position)) {
                                    return;
                                }

                                // 指定目标位置，且滑动过渡为线型过渡
                                setScrollPosition(position, 0, false, false);

                                if (tab.getCustomView() != null) {
                                    animateSize(tab.getCustomView(), true, 0, position);
                                }
                                // 启用tab动画
                                enableTabAnim(true);
                            }
                        });
            }
        }
        // Runs right away, before the deferred layout listener, so every other tab already shows
        // the unselected look.
        if (!animated) {
            resetUnselect(position);
        }
    }

    /**
     * 将除指定位置外的所有tab设置为未选中样式
     *
     * @param index
     */
    private void resetUnselect(int index) {
        // Only tabs whose custom view is a TextView are restyled; getTabAt is expected to return
        // non-null within getTabCount.
        VTabLayoutInternal.Tab firstTab = null;
        for (int i = 0; i < getTabCount(); i++) {
            if (i == index) {
                continue;
            }
            firstTab = getTabAt(i);
            TextView textView = null;
            if (firstTab.getCustomView() instanceof TextView) {
                textView = (TextView) firstTab.getCustomView();
            }
            if (textView != null) {
                setTextSelected(textView, false);
            }
        }
    }

    /**
     * 设置选中字色和大小
     *
     * @param view
     * @param isSelect
     */
    private void setTextSelected(TextView view, boolean isSelect) {
        // With equal sizes, only the text size is set and the color is left as is; otherwise the
        // size is reset to normal and the selected look comes from scaling.
        if (mNormalSize == mSelectSize) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalSize);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalSize);
            // By the way it is used here, getTextWidth returns the selected width at index 0 and
            // the normal width at index 1.
            float[] temp = getTextWidth(view, mNormalSize, mSelectSize);
            float normalTextWidth = temp[1];
            float selectTextWidth = temp[0];
            setTextSizeSelectPercent(view, normalTextWidth, selectTextWidth, isSelect ? 1 : 0);
            // The color state list is reapplied so the color follows the tab's selected state
            // rather than a leftover animated color.
            view.setTextColor(getTabTextColors());
        }
    }

    /**
     * Interpolates scale and width by animateValue from 0 to 1; for example, normal 40 px,
     * selected 48 px and value 0.5 give scale 1 + 8/40*0.5 = 1.1, and widths 100 and 120 give 110.
     */
    private void setTextSizeSelectPercent(final TextView textView, float normalTextWidth, float selectTextWidth, float animateValue) {
        float addPercent = (mSelectSize - mNormalSize) / mNormalSize * animateValue;
        float scale = 1 + addPercent;
        float animateTextWidth = normalTextWidth + (selectTextWidth - normalTextWidth) * animateValue;
        // In RTL the pivot sits at the right end of the text width, so growth extends leftward; in
        // LTR it sits at 0 and growth extends rightward.
        if (isTextRtl(textView)) {
            textView.setPivotX(animateTextWidth);
        } else {
            textView.setPivotX(0);
        }

        /*基线尚不可用时，在绘制前再设置pivotY*/
        int baseLine = textView.getBaseline();
        // Pivoting on the baseline keeps the text baseline fixed while the glyphs scale.
        if (baseLine > 0) {
            textView.setPivotY(baseLine);
        } else {
            VViewUtils.watchPreDrawOnce(textView, new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int baseLine = textView.getBaseline();
                    if (baseLine > 0) {
                        textView.setPivotY(baseLine);
                    }
                    // Returning false from onPreDraw cancels the current draw pass, so the next
                    // frame is drawn with the new pivot.
                    return false;
                }
            });
        }
        textView.setScaleX(scale);
        textView.setScaleY(scale);
        // Width is cast to int, truncating fractions; layout width follows the interpolated text
        // width while scaling handles the visual size.
        textView.setWidth((int) animateTextWidth);
    }

    /**
     * tablayout点击监听器
     */
    private TabSelectionListener mCustomTabSelectedListener = new TabSelectionListener() {
        @Override
        public void onTabSelected(Tab tab) {
            // The work runs only when isSelected() is false at callback time; isEnableTabAnim then
            // chooses between an animation and an instant setTextSelected.
            if (!tab.isSelected()) {
                if (isEnableTabAnim()) {
                    animateColor(tab.getCustomView(), true);
                    animateSize(tab.getCustomView(), true);
                } else {
                    if (tab.getCustomView() instanceof TextView) {
                        setTextSelected((TextView) tab.getCustomView(), true);
                    }
                }
            } else {
                // Material's Tab keeps no selected flag to reset: isSelected() follows the layout.
            }
        }

        @Override
        public void onTabUnselected(Tab tab) {
            // Same split as onTabSelected, but driving each tab toward the unselected look.
            if (!tab.isSelected()) {
                if (isEnableTabAnim()) {
                    animateColor(tab.getCustomView(), false);
                    animateSize(tab.getCustomView(), false);
                } else {
                    if (tab.getCustomView() instanceof TextView) {
                        setTextSelected((TextView) tab.getCustomView(), false);
                    }
                }
            } else {
                // Material's Tab keeps no selected flag to reset: isSelected() follows the layout.
            }
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    };

    /**
     * 设置颜色
     * @param isSelect
     */
    private void animateColor(View view, boolean isSelect) {
        // Uses the current mAnimatorDuration.
        animateColor(view, isSelect, mAnimatorDuration);
    }

    /**
     * 设置字色渐变
     * @param view
     * @param isSelect
     * @param duration
     */
    private void animateColor(View view, boolean isSelect, long duration) {
        // Equal colors leave nothing to animate, so no animator is created.
        if (mNormalColor == mSelectColor) {
            return;
        }

        TextView textView = null;
        if (view instanceof TextView) {
            textView = (TextView) view;
        }

        if (textView != null) {
            // The "textColor" property makes ObjectAnimator call setTextColor(int); it animates
            // from the opposite color to the target.
            ValueAnimator animator = ObjectAnimator.ofInt(textView, "textColor", isSelect ? mNormalColor : mSelectColor, isSelect ? mSelectColor : mNormalColor);
            // ArgbEvaluator blends each color channel separately; plain int interpolation would
            // mix the packed channels.
            animator.setEvaluator(new ArgbEvaluator());
            animator.setDuration(duration);
            animator.setInterpolator(mInterpolator);
            animator.start();
        }
    }

    /**
     * 设置文字大小变化
     * @param view
     * @param isSelect
     * @param duration
     */
    private void animateSize(View view, boolean isSelect, long duration) {
        // -1 marks a call with no specific tab position.
        animateSize(view, isSelect, duration, -1);
    }

    private void animateSize(View view, boolean isSelect, long duration, final int position) {
        if (view instanceof TextView) {
            // isCustomStyle is a superclass flag set whenever a TextView tab is sized here.
            isCustomStyle = true;
            final TextView textView = (TextView) view;
            if (mNormalSize != mSelectSize) {
                // Selecting animates 0 to 1 and unselecting 1 to 0, and each frame feeds the value
                // to setTextSizeSelectPercent.
                float left = isSelect ? 0 : 1;
                float right = isSelect ? 1 : 0;
                // Text widths are measured once before the animation starts, not on every frame.
                final float[] temp = getTextWidth(textView, mNormalSize, mSelectSize);
                ValueAnimator animator = ValueAnimator.ofFloat(left, right);
                animator.setDuration(duration);
                animator.setInterpolator(mInterpolator);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (float) animation.getAnimatedValue();
                        setTextSizeSelectPercent(textView, temp[1], temp[0], animatedValue);
                    }
                });
                animator.start();
            } else {
                // Equal sizes skip scaling and set the size directly.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalSize);
            }
        }
    }

    /**
     * 设置tab点击状态
     *
     * @param enable
     */
    @Override
    public void setEnabled(boolean enable) {
        // Each tab view takes the enabled state, and touches on the strip are blocked through the
        // scroll flag.
        super.setEnabled(enable);
        int number = getTabCount();
        for (int i = 0; i < number; i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                return;
            }
            tab.view.setEnabled(enable);
        }
        scroll = enable;
        //锁滑动状态下外观降低透明度
        if (VThemeIconUtils.isNightMode(mContext)) {
            // Disabled look is alpha 0.4 in night mode and 0.3 otherwise; enabled is fully opaque.
            setAlpha(enable ? 1 : 0.4f);
        } else {
            setAlpha(enable ? 1 : 0.3f);
        }
    }

    /**
     * 设置移动类型
     * <br/>参数： type- TYPE_MOVE_CONTINUOUS(0) 或 TYPE_START_OVER(1)
     * <br/>返回值： 无
     *
     * @param type 移动类型
     */
    public void setMoveType(int type) {
        // Same type returns early, so repeated calls don't wrap tabs twice.
        if (mMoveType == type) {
            return;
        }
        mMoveType = type;
        int total = getTabCount();
        if (mMoveType == TYPE_START_OVER) {
            // The shared indicator is hidden here, since each start-over item draws its own.
            mContinuousIndicatorHeight = getIndicatorHeight();
            setSelectedTabIndicatorHeight(0);
            for (int i = 0; i < total; i++) {
                final VTabLayoutInternal.Tab tab = getTabAt(i);
                if (tab != null) {
                    // Inflated without a parent, so no parent layout params are applied; text,
                    // direction and animation type are copied from the tab.
                    VTabItemStartOverImpl startOverImpl = (VTabItemStartOverImpl) LayoutInflater.from(mContext).inflate(R.layout.torviria_vtablayout_start_over_tab_item_rom13_5, null);
                    startOverImpl.setLayoutDirection(getLayoutDirection());
                    startOverImpl.setText(tab.getText());
                    startOverImpl.setAnimType(mAnimationType);
                    tab.setCustomView(startOverImpl);
                    mTabItems.add(startOverImpl);
                }
            }
        } else {
            // Only tabs whose custom view is a start-over item are unwrapped: their text goes back
            // onto the tab and the custom view is cleared so the default tab view shows it.
            setSelectedTabIndicatorHeight(mContinuousIndicatorHeight);
            for (int i = 0; i < total; i++) {
                final VTabLayoutInternal.Tab tab = getTabAt(i);
                if (tab != null) {
                    View tabItem = tab.getCustomView();
                    if (tabItem instanceof VTabItemStartOverImpl) {
                        tab.setText(((VTabItemStartOverImpl) tabItem).getTextView().getText());
                        tab.setCustomView(null);
                        mTabItems.remove(tabItem);
                    }
                }
            }
        }
    }

    /**
     * 设置动画类型，仅在TYPE_START_OVER移动类型下作用于各item
     * @param type TYPE_SCALE_AND_COLOR(0) 或 TYPE_COLOR(1)
     */
    public void setAnimationType(int type) {
        // Existing items are updated only outside continuous mode; the stored value is used for
        // items created later.
        if (mMoveType != TYPE_MOVE_CONTINUOUS) {
            for (VTabItemStartOverImpl item : mTabItems) {
                item.setAnimType(type);
            }
        }
        mAnimationType = type;
    }

    /**
     * 添加tab
     * @param name
     */
    public void addTabItem(CharSequence name) {
        // Passes true for the flag.
        addTabItem(name, true);
    }

    /**
     * 添加tab item
     * @param name
     * @param isAnimationLess 是否启用动画
     */
    public void addTabItem(CharSequence name, boolean isAnimationLess) {
        // The flag goes to enableTabAnim and also decides whether the first added tab is selected
        // at once.
        enableTabAnim(isAnimationLess);
        VTabLayoutInternal.Tab tab = newTab().setText(name);
        setTextWeightAndFontScaleLevel(getTextView(tab.view));
        // A tab is selected on add only when it is the first tab and the flag is true.
        addTab(tab, getTabCount() == 0 && isAnimationLess);
        setFontScaleLevel(mDefaultFontScaleLevel);
        // Reapplied after each add so the offset reaches every item.
        setIndicatorOffsetY(mCustomIndicatorOffset);
    }

    /**
     * 添加带副标题的自定义view的tab
     * @param item
     * @param isAnim
     */
    public void addCustomSubTitleTabItem(TabItemView item, boolean isAnim) {
        // item must also be a View, because the cast to View below fails otherwise.
        enableTabAnim(isAnim);
        isUseVivoCustom = true;
        VTabLayoutInternal.Tab tab = newTab();
        tab.setCustomView((View) item);
        if (item.getTextView() != null) {
            setTextWeightAndFontScaleLevel(item.getTextView());
        }
        // Selected on add only if it is the first tab and isAnim is true.
        addTab(tab, getTabCount() == 0 && isAnim);
    }

    /**
     * 添加标题模式自定义view的tab
     * @param text
     */
    public void addCustomTabItem(CharSequence text) {
        addCustomTabItem(text, true);
    }

    public void addCustomTabItem(CharSequence text, boolean isAnim) {
        enableTabAnim(isAnim);
        isUseVivoCustom = true;
        if (mMoveType == TYPE_MOVE_CONTINUOUS) {
            VTabLayoutInternal.Tab tab = newTab();
            // Inflated with tab.view as parent for layout params but not attached; disableFLayout
            // then runs on it.
            TextView tabMain = (TextView) LayoutInflater.from(mContext).inflate(R.layout.torviria_vtablayout_move_continuous_tab_item_rom13_5, tab.view, false);
            disableFLayout(tabMain);
            tabMain.setText(text);
            setTextWeightAndFontScaleLevel(tabMain);
            tabMain.setLayoutDirection(getLayoutDirection());
            // The first tab added counts as selected: it gets the selected look at once and, if
            // isAnim, a short size animation.
            boolean isSelect = getTabCount() == 0;
            setTextSelected(tabMain, isSelect);
            if (isSelect && isAnim) {
                animateSize(tabMain, true, ADD_TAB_ANIMATOR_DURATION);
            }
            // setCustomView returns the tab, so the styled view and tab are added in one call.
            addTab(tab.setCustomView(tabMain), isSelect);
            skipInLayout = true;
            //tab的点击监听事件
            addOnTabSelectedListener(mCustomTabSelectedListener);
        } else {
            VTabLayoutInternal.Tab tab = newTab();
            VTabItemStartOverImpl tabLayout = (VTabItemStartOverImpl) LayoutInflater.from(mContext).inflate(R.layout.torviria_vtablayout_start_over_tab_item_rom13_5, tab.view, false);
            tabLayout.setLayoutDirection(getLayoutDirection());
            tabLayout.setText(text);
            // New start-over items take the current indicator color, sizes and animation type; the
            // first one is selected regardless of isAnim.
            tabLayout.setIndicatorColor(tabSelectedIndicatorColor);
            setTextWeightAndFontScaleLevel(tabLayout.getTextView());
            tabLayout.setSize(mNormalSize, mSelectSize);
            tabLayout.setAnimType(mAnimationType);
            addTab(tab.setCustomView(tabLayout), getTabCount() == 0);
            // Kept in mTabItems so later setters and removeTabItem reach it.
            mTabItems.add(tabLayout);
        }
        // Pushes the offset to every item, including the one just created.
        setIndicatorOffsetY(mCustomIndicatorOffset);
        setFontScaleLevel(mDefaultFontScaleLevel);
    }

    /**
     *
     * @param tab
     * @param name
     */
    public void onConfigureTab(Tab tab, CharSequence name) {
        onConfigureTab(tab, name, true);
    }

    /**
     *
     * @param tab
     * @param name
     * @param isAnim
     */
    public void onConfigureTab(Tab tab, CharSequence name, boolean isAnim) {
        // Restyles a default tab: sets its text and applies weight and font limits to the tab
        // view's own TextView.
        enableTabAnim(isAnim);
        tab.setText(name);
        setTextWeightAndFontScaleLevel(getTextView(tab.view));
        setIndicatorOffsetY(mCustomIndicatorOffset);
    }

    /**
     *
     * @param tab
     * @param name
     */
    public void onConfigureCustomTab(Tab tab, String name) {
        // String overload that forwards with animation enabled.
        onConfigureCustomTab(tab, name, true);
    }

    /**
     *
     * @param tab
     * @param name
     * @param isAnim
     */
    public void onConfigureCustomTab(Tab tab, CharSequence name, boolean isAnim) {
        // Mirrors addCustomTabItem but only installs the custom view; the selected look is chosen
        // only while getTabCount() is 0.
        enableTabAnim(isAnim);
        if (mMoveType == TYPE_MOVE_CONTINUOUS) {
            TextView tabMain = (TextView) LayoutInflater.from(mContext).inflate(R.layout.torviria_vtablayout_move_continuous_tab_item_rom13_5, tab.view, false);
            disableFLayout(tabMain);
            tabMain.setText(name);
            tabMain.setLayoutDirection(getLayoutDirection());
            setTextWeightAndFontScaleLevel(tabMain);
            boolean isSelect = getTabCount() == 0;
            setTextSelected(tabMain, isSelect);
            if (isSelect && isAnim) {
                animateSize(tabMain, true, ADD_TAB_ANIMATOR_DURATION);
            }
            tab.setCustomView(tabMain);
            skipInLayout = true;
            addOnTabSelectedListener(mCustomTabSelectedListener);
        } else {
            VTabItemStartOverImpl tabLayout = (VTabItemStartOverImpl) LayoutInflater.from(mContext).inflate(R.layout.torviria_vtablayout_start_over_tab_item_rom13_5, tab.view, false);
            tabLayout.setLayoutDirection(getLayoutDirection());
            tabLayout.setText(name);
            setTextWeightAndFontScaleLevel(tabLayout.getTextView());
            tabLayout.setIndicatorColor(tabSelectedIndicatorColor);
            tabLayout.setSize(mNormalSize, mSelectSize);
            tabLayout.setAnimType(mAnimationType);
            tab.setCustomView(tabLayout);
            mTabItems.add(tabLayout);
        }
        setIndicatorOffsetY(mCustomIndicatorOffset);
    }

    /**
     * 根据字重和场景属性设置字重
     * @param textView
     */
    private void setTextWeightAndFontScaleLevel(TextView textView) {
        // ROM 14 with type 10 uses the rom14 weight rule; all other cases use the custom weight.
        if (VRomVersionUtils.getMergedRomVersion(mContext) >= 14.0f && mTabLayoutType == 10) {
            VTextWeightUtils.setTextWeightRom14(textView, mTabTextWeight);
        } else {
            VTextWeightUtils.setTextWeightCustom(textView, mTabTextWeight);
        }

        // Uses mDefaultFontScaleLevel as it stands at this call.
        VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, textView, mDefaultFontScaleLevel);
    }

    /**
     * 设置指定位置tab的文字
     * @param index
     * @param text
     */
    public void setTabText(int index, CharSequence text) {
        int number = getTabCount();
        // Out-of-range indices and null tabs are ignored; only the Tab's text is changed.
        if (index < 0 || index >= number) {
            return;
        }
        Tab tab = getTabAt(index);
        if (tab == null) {
            return;
        }
        tab.setText(text);
    }

    /**
     * 设置tab字色
     * @param colors
     */
    public void setTabItemColors(ColorStateList colors) {
        // Continuous mode sets the superclass text colors, and start-over mode sets each item's
        // colors.
        if (mMoveType == TYPE_MOVE_CONTINUOUS) {
            setTabTextColors(colors);
        } else {
            for (VTabItemStartOverImpl item : mTabItems) {
                item.setColors(colors);
            }
        }
        // Cached colors for animateColor: selected comes from the enabled+selected state and
        // normal from the enabled state, with the resource colors as fallbacks when no state
        // matches.
        mSelectColor = colors.getColorForState(HorizontalScrollView.ENABLED_SELECTED_STATE_SET, ContextCompat.getColor(mContext, R.color.torviria_vtablayout_item_select_color_rom13_0));
        mNormalColor = colors.getColorForState(HorizontalScrollView.ENABLED_STATE_SET, ContextCompat.getColor(mContext, R.color.torviria_vtablayout_item_normal_color_rom13_0));
    }



    /**
     * Receives the layout's scroll duration.
     */
    public interface ScrollDurationListener {
        /**
         * 滚动触发监听
         *
         * @param scrollDuration 可以监听滚动时长
         */
        void onScrollDurationChange(long scrollDuration);
    }

    /**
     * 设置tab大小
     *
     * @param normalSize 普通字号
     * @param selectSize 选中字号
     */
    public void setTabItemSize(float normalSize, float selectSize) {
        // In continuous mode the sizes are stored and each tab snaps to its state with zero
        // duration; in start-over mode only the items change and mNormalSize/mSelectSize keep
        // their values.
        if (mMoveType == TYPE_MOVE_CONTINUOUS) {
            mNormalSize = normalSize;
            mSelectSize = selectSize;
            int number = getTabCount();
            for (int i = 0; i < number; i++) {
                Tab tab = getTabAt(i);
                if (tab == null) {
                    return;
                }
                // The tab at getSelectedTabPosition gets the full selected scale and the others
                // the normal scale.
                animateSize(tab.getCustomView(), i == getSelectedTabPosition(), 0);
            }
        } else {
            for (VTabItemStartOverImpl item : mTabItems) {
                item.setSize(normalSize, selectSize);
            }
        }
    }


    /**
     * 设置文字大小
     * @param view
     * @param isSelect
     */
    public void animateSize(View view, boolean isSelect) {
        // Public form that uses mAnimatorDuration.
        animateSize(view, isSelect, mAnimatorDuration);
    }

    /**
     * 设置指示器颜色
     * @param color
     */
    public void setIndicatorColor(int color) {
        // Stored as the default so setViewDefaultColor in updateIndicatorColor can return to it.
        mDefaultIndicatorColor = color;
        onlySetIndicatorColor(color);
    }

    /**
     * 设置动画时长
     * @param duration
     */
    public void setAnimationDuration(int duration) {
        // Continuous mode sets the superclass indicator duration and start-over mode sets each
        // item; mAnimatorDuration is updated in both.
        if (mMoveType == TYPE_MOVE_CONTINUOUS) {
            tabIndicatorAnimationDuration = duration;
        } else {
            for (VTabItemStartOverImpl item : mTabItems) {
                item.setAnimationDuration(duration);
            }
        }
        mAnimatorDuration = duration;
    }

    /**
     * 启用tabLayout滑动
     * @param hasScroll
     */
    public void setScroll(boolean hasScroll) {
        // Only toggles touch blocking; unlike setEnabled, it leaves alpha and tab views unchanged.
        this.scroll = hasScroll;
    }

    /**
     * 立即以当前滚动时长回调监听
     *
     * @param listener
     */
    public void setScrollDurationChangeListener(VTabLayout.ScrollDurationListener listener) {
        mScrollDurationListener = listener;
        if (listener != null) {
            // The listener is called once right away with the current duration, and again from
            // dispatchScrollDurationChange. Null only clears it.
            listener.onScrollDurationChange(getScrollDuration());
        }
    }

    /**
     * 删除tab
     * @param index
     */
    public void removeTabItem(int index) {
        // Tab removal comes first; the matching mTabItems entry is removed by the same index only
        // when the list is long enough.
        removeTabAt(index);
        if (index < mTabItems.size()) {
            mTabItems.remove(index);
        }
    }

    /**
     * 移除所有item
     */
    @Override
    public void removeAllTabs() {
        super.removeAllTabs();
        // Start-over items belong to the removed tabs, so the list is emptied too.
        mTabItems.clear();
    }

    /**
     * 设置字号按系统字号变化的缩放等级
     *
     * @param scaleLevel
     */
    public void setFontScaleLevel(int scaleLevel) {
        // Tabs already styled keep their limits; later adds use this level.
        mDefaultFontScaleLevel = scaleLevel;
    }

    /**
     * 是否跟随系统色
     * @param followSystemColor
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        // The indicator color is recomputed only when the value actually changes.
        if (mFollowSystemColor != followSystemColor) {
            mFollowSystemColor = followSystemColor;
            updateIndicatorColor();
        }
    }



    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // On a night mode flip, unless a global theme is active or system color is off, colors are
        // reloaded from resources and reapplied through setTabItemColors, which also refreshes the
        // cached colors.
        if (mCurrentUIMode != newMode) {
            mCurrentUIMode = newMode;
            boolean isGlobalTheme = mIsGlobalTheme;
            if (!isGlobalTheme && mFollowSystemColor) {
                mSelectColor = ContextCompat.getColor(getContext(), R.color.torviria_vtablayout_item_select_color_rom13_0);
                mNormalColor = ContextCompat.getColor(getContext(), R.color.torviria_vtablayout_item_normal_color_rom13_0);
                setTabItemColors(createColorStateList(mNormalColor, mSelectColor));
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Refreshes the indicator each time the window becomes visible, so theme changes made
        // while hidden show up.
        if (visibility == View.VISIBLE) {
            updateIndicatorColor();
        }
    }

    /**
     * VThemeIconUtils invokes one of these callbacks based on the follow flag and ROM; each one
     * ends in onlySetIndicatorColor.
     */
    private void updateIndicatorColor() {
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float alpha) {
                int indicatorColor = VThemeIconUtils.getSystemPrimaryColor();
                // -1 means no system primary color is available, and the indicator is left as is.
                if (indicatorColor != -1) {
                    onlySetIndicatorColor(indicatorColor);
                }
            }

            @Override
            public void setViewDefaultColor() {
                onlySetIndicatorColor(mDefaultIndicatorColor);
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColorRom14) {
                onlySetIndicatorColor(systemColorRom14[2]);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColorRom14Night) {
                onlySetIndicatorColor(systemColorRom14Night[1]);
            }
        });
    }

    /**
     * -1 when no layoutHeight attribute was given.
     */
    public int getTabLayoutHeight() {
        return mTabLayoutHeight;
    }

    /**
     * 设置指示器纵向偏移
     * @param offsetY
     */
    public void setIndicatorOffsetY(int offsetY) {
        // Continuous mode stores the superclass offset and requests layout to reposition the
        // indicator; start-over mode sets each item.
        if (mMoveType == TYPE_MOVE_CONTINUOUS) {
            tabOffsetY = offsetY;
            requestLayout();
        } else {
            for (VTabItemStartOverImpl item : mTabItems) {
                item.setIndicatorOffsetY(offsetY);
            }
        }
    }

    /**
     * After a switch to start-over mode this reads 0, because setMoveType zeroes the shared
     * indicator.
     */
    public int getIndicatorHeight() {
        return tabIndicatorHeight;
    }

    /**
     * 设置指示块高度
     *
     * @param height 指示线高度，单位px
     */
    public void setIndicatorHeight(int height) {
        // In start-over mode the shared indicator stays hidden and each item's own height is set.
        if (mMoveType == TYPE_MOVE_CONTINUOUS) {
            setSelectedTabIndicatorHeight(height);
        } else {
            for (VTabItemStartOverImpl item : mTabItems) {
                item.setIndicatorHeight(height);
            }
        }
    }

    @Override
    protected void dispatchScrollDurationChange() {
        // The superclass handles its part first, then the registered listener gets the current
        // duration.
        super.dispatchScrollDurationChange();
        if (mScrollDurationListener != null) {
            mScrollDurationListener.onScrollDurationChange(getScrollDuration());
        }
    }

    /**
     * 设置tablayout及各tab的布局方向
     */
    @Override
    public void setLayoutDirection(int layoutDirection) {
        // Also applied to each existing tab view; custom views created later copy
        // getLayoutDirection when they are inflated.
        super.setLayoutDirection(layoutDirection);
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                tab.view.setLayoutDirection(layoutDirection);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scroll false, the event is reported as handled without reaching the scroll view's
        // own touch handling.
        if (scroll) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    void requestEndFocus() {
        // Index of the last tab; with no tabs it is -1 and the method returns.
        int count = getTabCount() - 1;
        if (count < 0) {
            return;
        }
        VTabLayoutInternal.Tab firstTab = getTabAt(count);
        VTabLayoutInternal.TabView firstFocusView = null;
        if (firstTab != null) {
            firstFocusView = firstTab.view;
        }
        if (firstFocusView == null) {
            return;
        }

        // Scrolls the last tab into view before focus is moved to it.
        scrollToPosition(count);

        final VTabLayoutInternal.TabView focusView = firstFocusView;
        // Posted with a 10 ms delay so the accessibility focus action runs after the scroll
        // request, not during the current call.
        focusView.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        }, 10);

        VLogUtils.d(TAG, "requestEndFocus()");
    }
}
