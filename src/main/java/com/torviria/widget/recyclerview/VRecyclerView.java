/*
 * RecyclerView subclass that adds item highlighting, offset smooth scrolling, scroll-back and
 * translation listeners. Scroll deltas are accumulated in onScrolled so scrollTopBack can undo
 * them. A highlight request is posted with a delay, scrolls the target into full view if needed
 * and waits for idle, then animates a translucent color over the item's background and restores
 * the old one. The highlighted child, its previous background and the reusable ColorDrawable are
 * fields shared by the delayed runnables and animator callbacks, so overlapping highlights
 * overwrite each other's state. Translation setters can be blocked per axis, yet every call is
 * still reported to the registered listeners.
 */
package com.torviria.widget.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VViewUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * vrecyclerview。定制功能有:
 * 1.item高亮
 * 2.translation监听
 */
public class VRecyclerView extends RecyclerView {
    /**
     * log tag
     */
    private static final String TAG = "VRecyclerView";
    /**
     * 默认的滚动动画时长
     */
    private int SCROLL_DURATION = 1000;
    /**
     * 列表中一段时间内，向x轴方向滚动的距离
     */
    private int mScrolledDx;
    /**
     * 列表中一段时间内，向y轴方向滚动的距离
     */
    private int mScrolledDy;

    /**
     * 高亮动画延迟时间
     */
    private long mHighlightDelay = 600;
    /**
     * 高亮item到达最高亮度的时长
     */
    private long mHighlightInDuration = 350;
    /**
     * 高亮item由最高亮度消失的时长
     */
    private long mHighlightOutDuration = 350;
    /**
     * Compared with the global animator duration scale setting to detect that animations are
     * turned off.
     */
    private static final String ANIMATION_OFF_VALUE = "0";
    private static final String ANIMATION_ON_VALUE = "1";
    /**
     * Type codes passed to invokeTranslationListener to choose which listener callback fires.
     */
    private static final int TRANSLATION_TYPE_X = 1;
    private static final int TRANSLATION_TYPE_Y = 2;
    private static final int TRANSLATION_TYPE_Z = 3;;
    /**
     * 高亮
     */
    private Drawable mPreHightlightBackground = null;
    /**
     * Recomputed on every highlight from the chosen color: alpha 0 for the start and alpha 0.2 for
     * the peak.
     */
    private int mHighlightColorStart = 0x00000000;
    private int mHighlightColorEnd = 0x00000000;

    /**
     * Created on the first animation frame and then recolored in place, so one drawable serves
     * both animators and later highlights.
     */
    private ColorDrawable mColorDrawale = null;
    /**
     * Child currently being highlighted; read later by the delayed restore and the animator
     * callbacks.
     */
    private View mChildView = null;
    /**
     * A set, so registering the same listener twice keeps one entry, and the order in which
     * listeners are called is not defined.
     */
    private Set<TranslationListener> mVViewTranslationListeners = new HashSet<>();

    /**
     * When false, the matching setter skips the real translation but still notifies listeners.
     */
    private boolean translationXEnable = true;
    private boolean translationYEnable = true;
    private boolean translationZEnable = true;
    /**
     * Shared by scrollTopBack and every OffsetSmoothScroller made in
     * smoothScrollToPositionWithOffset.
     */
    private Interpolator bezierinterpolator;

    public VRecyclerView(@NonNull Context context) {
        super(context);
        bezierinterpolator = new PathInterpolator(0.2f, 0.9f, 0.1f, 1.0f);
    }

    public VRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bezierinterpolator = new PathInterpolator(0.2f, 0.9f, 0.1f, 1.0f);
    }

    public VRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bezierinterpolator = new PathInterpolator(0.2f, 0.9f, 0.1f, 1.0f);
    }

    /**
     * Called when the scroll state of this RecyclerView changes. See
     * {@link #SCROLL_STATE_IDLE},{@link #SCROLL_STATE_DRAGGING},
     * {@link #SCROLL_STATE_SETTLING}
     *
     * @param state
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }

    /**
     * 添加自定义的translation 监听
     *
     * @param listener
     */
    public void addCustomTransLationListener(TranslationListener listener) {
        mVViewTranslationListeners.add(listener);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    /**
     * 移除所有的translation监听
     */
    public void clearCustomTranslationListener() {
        mVViewTranslationListeners.clear();
    }

    /**
     * 用于自定义View重写：返回可见item view中第一个全部可见的position
     *
     * @return position
     */
    protected int findFirstCompletelyVisibleItemPosition() {
        final LayoutManager lm = getLayoutManager();
        // LinearLayoutManager covers its subclasses such as GridLayoutManager. For staggered grids
        // the per-span array is read at index 0 with -1 as the fallback, and -1 is also returned
        // for any other layout manager, which the highlight code treats as unsupported.
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return VCollectionUtils.getItem(((StaggeredGridLayoutManager) (lm)).findFirstCompletelyVisibleItemPositions(null), 0, -1);
        }
        return -1;
    }

    /**
     * 用于自定义View重写：返回可见item view中第一个部分可见的position
     *
     * @return position
     */
    protected int findFirstVisibleItemPosition() {
        final LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return VCollectionUtils.getItem(((StaggeredGridLayoutManager) (lm)).findFirstVisibleItemPositions(null), 0, -1);
        }
        return -1;
    }

    /**
     * 用于自定义View重写：返回可见item view中最后一个全部可见的position
     *
     * @return position
     */
    protected int findLastCompletelyVisibleItemPosition() {
        final LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return VCollectionUtils.getItem(((StaggeredGridLayoutManager) (lm)).findLastCompletelyVisibleItemPositions(null), 0, -1);
        }
        return -1;
    }

    /**
     * 用于自定义View重写：返回可见item view中最后一个部分可见的Position
     *
     * @return position
     */
    protected int findLastVisibleItemPosition() {
        final LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return VCollectionUtils.getItem(((StaggeredGridLayoutManager) (lm)).findLastVisibleItemPositions(null), 0, -1);
        }
        return -1;
    }

    /**
     * 加透明度值、颜色生成带透明度的颜色
     *
     * @param factor 透明度值
     * @param rgb    颜色
     * @return 带透明度的颜色
     */
    protected int getColorWithAlpha(float factor, int rgb) {
        // Factor is clamped to 0..255 after scaling: 0.2f gives 51 (0x33), so 0xFF112233 becomes
        // 0x33112233; the RGB mask drops any alpha already in the input.
        int alpha = Math.min(255,  Math.max(0, (int) (factor * 255)));
        int argbColor = (alpha << 24) + (rgb & 0x00ffffff);
        return argbColor;
    }

    /**
     * 获取默认高亮颜色
     * @return
     */
    protected int getDefaultHightColor(){
        // Looks up a color resource by name in an external package and falls back to this
        // library's own color when that id is not available.
        int colorId = VResUtils.getIdentifier(getContext(),"color_list_item_background_highlight","color","vivo");
        if(!VResUtils.isAvailableResId(colorId)){
            colorId = R.color.torviria_vrecyclerview_item_high_light_background_rom13_5;
        }
        int defHighlightColor = VResUtils.getColor(getContext(),colorId);
        return defHighlightColor;
    }

    /**
     * 应该对齐到列表的头部还是尾部
     *
     * @return
     */
    protected boolean getReverseLayout() {
        final LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).getReverseLayout();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getReverseLayout();
        }
        return false;
    }

    public int getScrolledDx() {
        return mScrolledDx;
    }

    public int getScrolledDy() {
        return mScrolledDy;
    }

    /**
     * 实现效果：先移动到该pos item，然后闪烁高亮度
     *
     * @param position
     * @param colorValue 高亮颜色值，不传使用{@link #getDefaultHightColor}的默认颜色
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void hidlightBackgroundInternal(int position, @ColorInt int colorValue) {
        // Negative means there is nothing to do now: no adapter or items, a position out of range,
        // an unsupported layout manager, or a scroll was started and a retry is registered for
        // when it settles.
        int itemPosition = getChildIndexOfLightItemPos(position,colorValue);
        if(itemPosition < 0){
            VLogUtils.w(TAG, "hidlightBackgroundInternal: cur posItemView is not  visiable，" +
                    " and scroll To  this position;");
            return;
        }

        // The returned value is a child index, not an adapter position, so getChildAt gets the
        // view currently showing that item.
        mChildView = getChildAt(itemPosition);
        if (mChildView == null) {
            VLogUtils.d(TAG, "hidlightBackgroundInternal can't get child, pls check childIndex.");
            return;
        }
        // Zero is read as "no color given", so fully transparent black cannot be requested and the
        // default highlight color is used instead.
        if(colorValue == 0x0){
            colorValue = getDefaultHightColor();
        }
        mHighlightColorStart = getColorWithAlpha(0x00,colorValue);
        mHighlightColorEnd = getColorWithAlpha(0.2f,colorValue);



        // Saved before any change so both the delayed restore and the out-animator end can put the
        // original background back.
        mPreHightlightBackground = mChildView.getBackground();
        boolean animatorDurationScaleDisable = isAnimatorDurationScaleDisable();

        VLogUtils.i(TAG, "hidlightBackgroundInternal: animatorDurationScaleDisable = "
                +animatorDurationScaleDisable+";mHighlightColorStart = "
                +mHighlightColorStart+";"+"mHighlightColorEnd = "+mHighlightColorEnd);

        // With animations off there are no color steps: the peak color is shown for the combined
        // in and out durations, 350 + 350 = 700 ms by default, then the saved background returns.
        if(animatorDurationScaleDisable){
            mColorDrawale = new ColorDrawable(mHighlightColorEnd);
            VViewUtils.setBackground(mChildView,mColorDrawale);
            mChildView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VViewUtils.setBackground(mChildView,mPreHightlightBackground);
                }
            },mHighlightInDuration+mHighlightOutDuration);
        }else{
            final PathInterpolator interpolatorIn = new PathInterpolator(0.25f, 0.1f, 0.25f, 0.1f);
            // ofArgb blends each channel, including alpha, from transparent to the 0.2-alpha peak;
            // each frame recolors the shared drawable and sets it again as the child's background.
            ValueAnimator highLightAnimatorIn = ValueAnimator.ofArgb(mHighlightColorStart, mHighlightColorEnd);
            highLightAnimatorIn.setInterpolator(interpolatorIn);
            highLightAnimatorIn.setDuration(mHighlightInDuration);
            highLightAnimatorIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                  if(mColorDrawale == null){
                        mColorDrawale =  new ColorDrawable((int)animation.getAnimatedValue());
                    }else{
                        mColorDrawale.setColor((int)animation.getAnimatedValue());
                    }
                  mChildView.setBackground( mColorDrawale);

                }
            });
            final PathInterpolator interpolatOut = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
            // Reverse fade from the peak back to alpha 0, using the same shared drawable as the in
            // animation.
            ValueAnimator highLightAnimatorOut = ValueAnimator.ofArgb(mHighlightColorEnd, mHighlightColorStart);
            highLightAnimatorOut.setInterpolator(interpolatOut);
            highLightAnimatorOut.setDuration(mHighlightOutDuration);
            highLightAnimatorOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if(mColorDrawale == null){
                        mColorDrawale =  new ColorDrawable((int)animation.getAnimatedValue());
                    }else{
                        mColorDrawale.setColor((int)animation.getAnimatedValue());
                    }
                    mChildView.setBackground( mColorDrawale);


                }
            });
            highLightAnimatorOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the out animator restores the background, and since the set plays it
                    // last this runs after the whole flash.
                    mChildView.setBackground( mPreHightlightBackground);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Plays the fade-in and then the fade-out, 350 ms each by default.
            AnimatorSet allAnimatorSet = new AnimatorSet();
            allAnimatorSet.playSequentially(highLightAnimatorIn,highLightAnimatorOut);
            allAnimatorSet.start();

        }

    }

    private boolean isAnimatorDurationScaleDisable(){

        // TextUtils.equals returns false for a null setting, so an unset value counts as
        // animations being enabled.
        String scale = Settings.Global.getString(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE);
        boolean animatorDurationScaleDisable = TextUtils.equals(scale,ANIMATION_OFF_VALUE);
        return animatorDurationScaleDisable;
    }

    /**
     * Returns true for an unknown type code, which is what makes invokeTranslationListener return
     * early.
     */
    private static boolean isAvaliableTransType(int transType){
        boolean avaliable = transType == TRANSLATION_TYPE_X
                || transType == TRANSLATION_TYPE_Y
                || transType == TRANSLATION_TYPE_Z;
        return !avaliable;
    }

    private void invokeTranslationListener(float value,int type){
        // Returns before the loop for unknown types or when no listener is registered.
        if(isAvaliableTransType(type) || mVViewTranslationListeners.isEmpty()){
            return;
        }
        for (TranslationListener translationListener : mVViewTranslationListeners) {
            if(type == TRANSLATION_TYPE_X){
                translationListener.onTranslationXChanged(value);
            }else if(type == TRANSLATION_TYPE_Y){
                translationListener.onTranslationYChanged(value);
            }else if(type == TRANSLATION_TYPE_Z){
                translationListener.onTranslationZChanged(value);
            }
        }



    }

    /**
     * Called when the scroll position of this view changes.
     * Accumulated distances within [-1, 1] are reset to 0.
     *
     * @param dx Horizontal scroll delta.
     * @param dy Vertical scroll delta.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Deltas add up across calls, so +5 then -4 leaves 1, which the next line turns to 0,
        // while +5 alone stays 5.
        mScrolledDx += dx;
        mScrolledDy += dy;

        mScrolledDx = mScrolledDx < -1 || mScrolledDx > 1 ? mScrolledDx : 0;
        mScrolledDy = mScrolledDy < -1 || mScrolledDy > 1 ? mScrolledDy : 0;
    }

    /**
     * 移除自定义translation Listener；传入需要移除的
     *
     * @param listener 需要移除的Listener
     */
    public void removeCustomTranslationListener(TranslationListener listener) {
        mVViewTranslationListeners.remove(listener);
    }

    /**
     * 列表顶部回弹，使用默认scroll_duration和插值器{@link #bezierinterpolator}
     *
     * @param isSmooth 是否使用动画
     */
    public void scrollTopBack( boolean isSmooth) {
        // Undoes the distance collected by onScrolled since its last reset.
        scrollTopBack(isSmooth,mScrolledDx,mScrolledDy);
    }
    /**
     * 列表顶部回弹，使用默认时长和插值器{@link #bezierinterpolator}
     * @param isSmooth 是否使用动画
     * @param scrolledDx 顶部x方向回弹距离
     * @param scrolledDy 顶部y方向回弹距离
     */
    public void scrollTopBack( boolean isSmooth, int scrolledDx , int scrolledDy) {
        if (isSmooth) {
            // Scrolls by the negated totals over SCROLL_DURATION (1000 ms) with the shared bezier
            // curve. The other branch ignores the given distances and still animates, through
            // OffsetSmoothScroller, to adapter position 0 with no offset.
            smoothScrollBy(-scrolledDx, -scrolledDy, bezierinterpolator, SCROLL_DURATION);
        } else {
            smoothScrollToPositionWithOffset(0, 0);
        }
    }



    /**
     * 设置translationX
     *
     * @param x
     */
    @Override
    public void setTranslationX(float x) {
        // Listeners are told about the value even when the flag stops it from being applied.
        if (translationXEnable) {
            super.setTranslationX(x);
        }
        invokeTranslationListener(x,TRANSLATION_TYPE_X);
    }

    /**
     * 设置是否允许更新translationX
     *
     * @param enable true 表示允许，false表示不允许更新
     */
    public void setTranslationXEnable(boolean enable) {
        translationXEnable = enable;
    }

    /**
     * 设置translationY
     *
     * @param y
     */
    @Override
    public void setTranslationY(float y) {
        // Same rule as for X: the flag only controls applying the value, not notifying.
        if (translationYEnable) {
            super.setTranslationY(y);
        }

        invokeTranslationListener(y,TRANSLATION_TYPE_Y);
    }

    /**
     * 设置是否允许更新translationY
     *
     * @param enable true 表示允许，false表示不允许更新
     */
    public void setTranslationYEnable(boolean enable) {
        translationYEnable = enable;
    }

    /**
     * 设置translationZ
     *
     * @param z
     */
    @Override
    public void setTranslationZ(float z) {
        // Same rule as for X and Y, for elevation along Z.
        if (translationZEnable) {
            super.setTranslationZ(z);
        }
        invokeTranslationListener(z,TRANSLATION_TYPE_Z);
    }

    /**
     * 设置是否允许更新translationZ
     *
     * @param enable true 表示允许，false表示不允许更新
     */
    public void setTranslationZEnable(boolean enable) {
        translationZEnable = enable;
    }

    /**
     * Smooth scrolls the RecyclerView to a given position with offset.
     *
     * @param position The position to scroll to.
     * @param offset   The offset subtracted from the snap distance
     */
    public void smoothScrollToPositionWithOffset(int position, int offset) {
        // A new scroller is made for each call, and the reverse-layout flag is read now so the
        // default snap side matches the current layout. A layout manager must be set, or the last
        // line throws NullPointerException.
        OffsetSmoothScroller smoothScroller = new OffsetSmoothScroller(getContext(),bezierinterpolator);
        smoothScroller.setOffset(offset);
        smoothScroller.setReverseLayout(getReverseLayout());
        smoothScroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(smoothScroller);
    }
    /**
     * 传入adapter Pos 位置的item高亮显示，使用默认的ms后高亮动画
     * @param position adapter Pos
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void highlightBackground(final int position) {
        VRecyclerView.this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Color 0 selects the default highlight color; the delay is mHighlightDelay, 600
                // ms by default.
                hidlightBackgroundInternal(position,0);
            }
        },mHighlightDelay);
    }
    /**
     * 传入adapter Pos 位置的item高亮显示，使用自定义ms后高亮动画
     * @param position adapter Pos
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void highlightBackground(final int position,long delayMills) {
        VRecyclerView.this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same default color, with the caller's delay in place of mHighlightDelay.
                hidlightBackgroundInternal(position,0);
            }
        },delayMills);
    }
    /**
     * 传入adapter Pos 位置的item高亮显示，使用自定义ms后高亮动画；使用color值作为高亮颜色
     * @param position adapter Pos
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void highlightBackground(final int position,long delayMills,@ColorInt int colorVal) {
        VRecyclerView.this.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidlightBackgroundInternal(position,colorVal);
            }
        },delayMills);
    }

    private int getChildIndexOfLightItemPos(int itemPostion,int hightLightBackground){
        // Empty or missing adapter and out-of-range positions are logged and rejected before any
        // scrolling.
        if (getAdapter() == null || getAdapter().getItemCount()<=0) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: your adapter itemCount is zero; or your adapter is null");
            return -1;
        }
        if(itemPostion < 0 || getAdapter().getItemCount() <= itemPostion){
            VLogUtils.w(TAG, "hidlightBackgroundInternal: itemPosition is not avaliable; itemPosition = "+itemPostion);
            return -1;
        }

        // Both ends of the completely visible range are needed to decide whether the item is
        // already in full view.
        int firstCompletelyPostion = findFirstCompletelyVisibleItemPosition();
        int lastCompletelyPostion = findLastCompletelyVisibleItemPosition();
        if(firstCompletelyPostion<0 || lastCompletelyPostion<0){
            VLogUtils.w(TAG, "hidlightBackgroundInternal: your layoutMananger【" + VStringUtils.getObjectSimpleName(getLayoutManager()) + "】 is not support;please Rewrite Method 【VRecyclerView#getFirstVisiblePosition】");
            return -1;
        }

        // For an item not fully visible, a scroll to it starts and a one-shot listener waits for
        // idle, removes itself, then runs the highlight again. That retry comes back here and can
        // scroll again if the item is still not fully visible.
        if(itemPostion < firstCompletelyPostion || itemPostion > lastCompletelyPostion) {
            smoothScrollToPositionWithOffset(itemPostion,0);
            addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    VLogUtils.i(TAG, "onScrollStateChanged: newState = "+newState);
                    if(newState != SCROLL_STATE_IDLE){
                        return;
                    }
                    removeOnScrollListener(this);
                    hidlightBackgroundInternal(itemPostion, hightLightBackground);

                }
            });
            return -1;
        }
        // Assumes children are in adapter order starting at the first partly visible item: first
        // visible 10 and target 13 give child index 3.
        return itemPostion - findFirstVisibleItemPosition();
    }

    /**
     * Every method has an empty default, so an implementation overrides only the axes it cares
     * about.
     */
    public interface TranslationListener {
        /**
         * 定制移动监听
         * @param dy 移动距离
         */
        default void onTranslationYChanged(float dy) {

        }

        /**
         * 定制移动监听
         * @param dx 移动距离
         */
        default void onTranslationXChanged(float dx) {

        }

        /**
         * Called for Z translation changes, with the same notify-even-if-blocked rule as X and Y.
         */
        default void onTranslationZChanged(float dz) {

        }
    }
}
