/*
 * Builds a vertical scrollbar: a LinearLayout whose single child is a draggable thumb ImageView
 * pinned to the end edge and moved by translationY. The list's owner calls scrollStateChanged and
 * setScrollBarProgress, which map the list's scroll fraction onto the thumb's track of
 * mBackGroundHeight - mDragHandleHeight + 2 * mSideOffset pixels. Dragging the thumb reverses
 * this: it sets the translation directly and, when mIndicator is non-null, shows the position of
 * the list item under the thumb. Hiding goes through a main-thread Handler: hide() posts mHideTask
 * one second later, and mIsShow records whether a hide may still be scheduled.
 */
package com.vivo.xspace.filecheck.widget.scrollbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.xspace.R;

import app.compat.util.ReflectionUtils;
import app.compat.util.UiUtils;

/**
 * 滚动栏.
 * 该控件是scrollbar和indicator的容器
 * 同时控制scrollbar的显示状态
 */
public class ScrollBarLayout extends LinearLayout {

    public static final int DROP_DOWN_FRESH = 200;
    /**
     * 滑块宽.
     */
    private int mDragHandleWidth;
    /**
     * 滑块高.
     */
    private int mDragHandleHeight;
    public static final int OFFSET_NUM = 0;
    static final int SIDE_OFFSET = 0;
    /**
     * This layout's own height from the last onLayout. It stays 0 until the first layout, so
     * progress set earlier gives the thumb a track of only -mDragHandleHeight.
     */
    private int mBackGroundHeight;

    private ScrollBarLayout.OnBarListener mOnBarListener;
    private ImageView mScrollBar;
    private ListViewIndicator mIndicator;
    /**
     * Must be set by the caller before the thumb is dragged, because getCurrentPosition and
     * findChildViewUnder dereference it.
     */
    public AbsListView mListView;
    /**
     * True while the bar is shown with no hide pending. hide() posts only while it is true, so a
     * second hide() call cannot push the one-second delay back.
     */
    private boolean mIsShow = false;

    /**
     * Largest visible-item count seen so far. The first sample is stored plus one, and the value
     * never decreases after that.
     */
    private int mVisibleItemCount;
    private int mSideOffset;

    private PathInterpolator mIndicatorPathInterpolator = new PathInterpolator(0.3f, 0.977f, 0.32f, 1f);
    private LinearInterpolator mLinearInterpolator = new LinearInterpolator();

    /**
     * Replaced by each indicator animation, so it holds only the most recent set.
     */
    protected AnimatorSet mAnimatorSet;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts the slide-out and the indicator fade, then sets the layout GONE.
     */
    private Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            doIndicatorOutAni();
            hideAnim();
            setVisibility(GONE);
        }
    };
    /**
     * 手指离开后延迟隐藏indicator.
     */
    private Runnable indicatorHideTask = new Runnable() {
        // Fades only an indicator that is still visible. ACTION_DOWN removes this task, so a new
        // drag within the second keeps the indicator up.
        @Override
        public void run() {
            if (mIndicator != null && mIndicator.getVisibility() == View.VISIBLE) {
                doIndicatorOutAni();
            }
        }
    };


    /**
     * Stays -1 until the first scrollStateChanged call, so lifting a finger before any scroll
     * event never triggers hide().
     */
    private int mScrollState;
    private Context mContext;

    public ScrollBarLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public ScrollBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Grows and fades the indicator in around a pivot at its right edge and vertical centre. The
     * set's 300 ms duration and path interpolator are applied to all three child animators.
     */
    private void doIndicatorInAni() {
        if (mIndicator != null) {
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mIndicator, "scaleX",
                    new float[]{0.3f, 1f});
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mIndicator, "scaleY",
                    new float[]{0.3f, 1f});
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mIndicator, "alpha",
                    new float[]{0.0f, 1f});
            alphaAnimator.setInterpolator(mLinearInterpolator);
            alphaAnimator.setDuration(150);
            mIndicator.setPivotX(mIndicator.getWidth());
            mIndicator.setPivotY(mIndicator.getHeight() / 2);
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);

            mAnimatorSet.setInterpolator(mIndicatorPathInterpolator);
            mAnimatorSet.setDuration(300);
            mAnimatorSet.start();
        }
    }

    /**
     * Shrinks the indicator to half size and fades it out over 150 ms, then sets it GONE. The end
     * listener is added after start() but still fires, because the animation ends on a later
     * frame.
     */
    private void doIndicatorOutAni() {
        if (mIndicator != null) {
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mIndicator, "scaleX", new float[]{1f, 0.5f});
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mIndicator, "scaleY", new float[]{1f, 0.5f});
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mIndicator, "alpha", new float[]{1f, 0.0f});
            mIndicator.setPivotX(mIndicator.getWidth());
            mIndicator.setPivotY(mIndicator.getHeight() / 2);
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
            mAnimatorSet.setInterpolator(mLinearInterpolator);
            mAnimatorSet.setDuration(150);
            mAnimatorSet.start();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mIndicator != null) {
                        mIndicator.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        this.mContext = context;
        mScrollState = -1;
        setGravity(Gravity.END);
        mScrollBar = new ImageView(context);

        mScrollBar.setImageResource(R.drawable.bar_drag_handle_l);
        mScrollBar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mSideOffset = UiUtils.dp2px(this.mContext, SIDE_OFFSET);
        // The thumb's size comes from dimension resources and is fixed; the track length is
        // derived from it.
        mDragHandleWidth = getResources().getDimensionPixelSize(R.dimen.scrollbar_width);
        mDragHandleHeight = getResources().getDimensionPixelSize(R.dimen.scrollbar_height);
        LinearLayout.LayoutParams scrollBarParam = new LinearLayout.LayoutParams(
                mDragHandleWidth, mDragHandleHeight);
        scrollBarParam.setMargins(0, mSideOffset, 0, mSideOffset);
        mScrollBar.setLayoutParams(scrollBarParam);
        ReflectionUtils.setViewNightMode(mScrollBar, 0);
        this.addView(mScrollBar);


        // Every event is consumed, so touches on the thumb never reach views underneath.
        mScrollBar.setOnTouchListener(new OnTouchListener() {
            // Finger y within the thumb at ACTION_DOWN. Event y is relative to the moving thumb,
            // so adding the thumb's current y to the change gives a new top that keeps the grab
            // point under the finger.
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        removeHideTask();
                        // Example: thumb top at 200, down at y=30, move at y=50 gives dy = 220.
                        float dy = event.getY() - downY;
                        dy += mScrollBar.getY();
                        // Targets outside the track are dropped without moving the thumb; they are
                        // not clamped.
                        if (dy < 0 || dy > mBackGroundHeight - mDragHandleHeight + mSideOffset * 2) {
                            return true;
                        }
                        // Snaps to an end within 15% of the thumb height. With a 1000 px layout, a
                        // 100 px thumb and offset 0, dy below 15 becomes 0 and dy above 885
                        // becomes 900.
                        if (dy < mDragHandleHeight * 0.15) {
                            dy = 0;
                        } else if (dy > mBackGroundHeight - mDragHandleHeight * 1.15 + mSideOffset * 2) {
                            dy = mBackGroundHeight - mDragHandleHeight + mSideOffset * 2;
                        }
                        mScrollBar.setTranslationY(dy);

                        int barHeight = mBackGroundHeight;
                        int thumbHeight = mDragHandleHeight;
                        int offset = mSideOffset;
                        if (mIndicator != null) {
                                // Looks up the list item 12 dp below the thumb's top. A result of
                                // -1 leaves the old indicator text in place.
                                int currentPosition = getCurrentPosition((int) dy + UiUtils.dp2px(mContext, 12));
                                if (currentPosition != -1) {
                                    mIndicator.setText(currentPosition);
                                }

                            mIndicator.setScroll(Math.min(Math.max(0, dy),
                                    mBackGroundHeight - mDragHandleHeight + mSideOffset * 2));
                        }
                        break;
                    }
                    // The indicator fades one second after release. The bar itself hides here only
                    // when the list is idle; otherwise the next scrollStateChanged call decides.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (mIndicator != null) {
                            mHandler.removeCallbacks(indicatorHideTask);
                            mHandler.postDelayed(indicatorHideTask, 1000);
                        }
                        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            hide();
                        }
                        break;
                    }
                    // Cancels both pending hides. The indicator reappears only if the list has an
                    // adapter, and the soft keyboard is dismissed.
                    case MotionEvent.ACTION_DOWN: {
                        removeHideTask();
                        mHandler.removeCallbacks(indicatorHideTask);
                        downY = event.getY();
                        if (mIndicator != null && mIndicator.getVisibility() == GONE) {
                            if (mListView != null && mListView.getAdapter() != null) {
                                mIndicator.setVisibility(VISIBLE);
                                doIndicatorInAni();
                            }
                        }
                        // Hide keyboard
                        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    default: {
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Probes the list at x = 30. If no item is found, or y is not positive, it returns the last
     * item found; it returns -1 only until one has been found.
     */
    private int getCurrentPosition(int y) {
        int rawPosition = -1;
        if (y > 0) {
            View value = findChildViewUnder(30, y);
            if (value != null) {
                rawPosition = mListView.getPositionForView(value);
            }

            if (rawPosition != -1) {
                mLastPosition = rawPosition;
            } else {
                rawPosition = mLastPosition;
            }
        } else {
            rawPosition = mLastPosition;
        }

        return rawPosition;
    }

    public View findChildViewUnder(float x, float y) {
        // Walks children from last to first so the topmost drawn child wins, and counts each
        // child's translation. x and y are in the list's coordinate space.
        for (int i = mListView.getChildCount() - 1; i >= 0; i--) {
            final View child = mListView.getChildAt(i);
            final float translationX = child.getTranslationX();
            final float translationY = child.getTranslationY();
            if (x >= child.getLeft() + translationX
                    && x <= child.getRight() + translationX
                    && y >= child.getTop() + translationY
                    && y <= child.getBottom() + translationY) {
                return child;
            }
        }
        return null;
    }


    public ListViewIndicator getIndicator() {
        return mIndicator;
    }

    public AbsListView getListView() {
        return mListView;
    }

    public ImageView getScrollBar() {
        return mScrollBar;
    }

    public void hiddenIndicator() {
        if (mIndicator != null) {
            mIndicator.unlinkToScrollBar(this);
        }
    }

    /**
     * 上次在滑块位置找到的列表项位置.
     */
    int mLastPosition = -1;

    public void setOnBarListener(ScrollBarLayout.OnBarListener listener) {
    }

    /**
     * Also marks the bar as shown, so a later hide() posts its task again.
     */
    public void removeHideTask() {
        if (mHandler != null && mHideTask != null) {
            mIsShow = true;
            mHandler.removeCallbacks(mHideTask);
        }
    }

    public void hide() {
        // Does nothing when the bar is already GONE or a hide is already pending. Each posting
        // replaces any earlier one.
        if (mIsShow && mHandler != null && mHideTask != null) {
            if (getVisibility() == GONE) {
                return;
            }
            mIsShow = false;
            mHandler.removeCallbacks(mHideTask);
            mHandler.postDelayed(mHideTask, 1000);
        }

    }

    /**
     * 页面滚动时状态变化
     *
     * @param scrollState 滚动状态
     * @param visible     是否滚动条可滚动
     */
    public void scrollStateChanged(int scrollState, boolean visible) {
        // When visible is false the bar and indicator vanish at once, without animation. The
        // slide-in runs only when touch scrolling starts from GONE; other states show the bar
        // without animation. An idle list schedules a hide, and any other state cancels one.
        if (visible) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                    && getVisibility() == GONE) {
                showAnim();
            }
            setVisibility(VISIBLE);
            mIsShow = true;
            mScrollState = scrollState;
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                hide();
            } else {
                removeHideTask();
            }
        } else {
            setVisibility(GONE);
            if (mIndicator != null) {
                mIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置滚动条位置
     *
     * @param absListView      view
     * @param firstVisibleItem item
     * @param visibleItemCount 一屏可见项
     * @param totalItemCount   总数量
     */
    public void setScrollBarProgress(android.widget.AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int spanCount, int extraPadding) {

        if (mVisibleItemCount == 0) {
            mVisibleItemCount = visibleItemCount + 1;
        } else {
            mVisibleItemCount = Math.max(mVisibleItemCount, visibleItemCount);
        }

        // Example: a first sample of 10 visible items stores 11, so a list of 11 or fewer items
        // hides the bar and returns.
        if ((totalItemCount - mVisibleItemCount) <= 0) {
            setVisibility(GONE);
            if (mIndicator != null) {
                mIndicator.setVisibility(View.GONE);
            }
            mIsShow = false;
            return;

        }

        int spanCountTwo = mVisibleItemCount;
        // Rows on one screen minus one. For example, 12 items with span 3 give 3.
        int screenSpanCount = spanCountTwo / spanCount - 1;

        View firstChildView = absListView.getChildAt(0);

        // Pixels scrolled, taking the first child's height as every row's height. Example: span 3,
        // first item 6, row 100 px, top -40 gives scrolledPx = 2 * 100 + 40 = 240. With 30 items,
        // scrollRangePx = (10 - 3) * 100 = 700, so percentY is about 0.34.
        float scrolledPx = (firstVisibleItem / (spanCount * 1.0f) * firstChildView.getHeight() - firstChildView.getTop());
        double scrollRangePx = (double) (totalItemCount / (spanCount * 1.0f) - screenSpanCount) * firstChildView.getHeight();
        double percentY = scrolledPx / scrollRangePx;
        // Continuing the example, a 900 px track times 0.34 puts the thumb near 308 px; the result
        // is clamped to the track.
        float y = (float) ((mBackGroundHeight - mDragHandleHeight + mSideOffset * 2) * percentY);
        mScrollBar.setTranslationY(Math.min(Math.max(0, y),
                mBackGroundHeight - mDragHandleHeight + mSideOffset * 2));
        if (mIndicator != null) {

            // Uses the thumb's laid-out y, which includes the translation just set.
            int currentPosition = getCurrentPosition((int) mScrollBar.getY() + UiUtils.dp2px(mContext, 12));
            if (currentPosition != -1) {
                mIndicator.setText(currentPosition);
            }

            mIndicator.setScroll(Math.min(Math.max(0, y),
                    mBackGroundHeight - mDragHandleHeight + mSideOffset * 2));
        }
    }

    /**
     * 控件大小变化.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Records the height the track is computed from on every layout pass.
        mBackGroundHeight = b - t;
    }

    /**
     * 设置滚动位置.
     * @param listView view
     * @param firstVisibleItem first
     * @param visibleItemCount visible
     * @param totalItemCount total
     * @param spanCount grid span
     */
    public void setScrollBarProgress(android.widget.AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int spanCount) {

        // Same mapping as the overload above, but it leaves the indicator untouched, even when
        // hiding.
        if (mVisibleItemCount == 0) {
            mVisibleItemCount = visibleItemCount + 1;
        } else {
            mVisibleItemCount = Math.max(mVisibleItemCount, visibleItemCount);
        }

        if ((totalItemCount - mVisibleItemCount) <= 0) {
            setVisibility(GONE);
            mIsShow = false;
            return;

        }

        int screenSpanCount = mVisibleItemCount / spanCount - 1;

        View firstChildView = listView.getChildAt(0);

        float scrolledPx = (firstVisibleItem / (spanCount * 1.0f) * firstChildView.getHeight() - firstChildView.getTop());
        double scrollRangePx = (double) (totalItemCount / (spanCount * 1.0f) - screenSpanCount) * firstChildView.getHeight();
        double percentY = scrolledPx / scrollRangePx;
        float y = (float) ((mBackGroundHeight - mDragHandleHeight + mSideOffset * 2) * percentY);

        mScrollBar.setTranslationY(Math.min(Math.max(0, y),
                mBackGroundHeight - mDragHandleHeight + mSideOffset * 2));
    }


    public void setScrollBarProgress(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount) {

        // Hides when firstVisibleItem minus visibleItemCount is zero or less. For example, 5 and 8
        // hide the bar.
        if ((firstVisibleItem - visibleItemCount) <= 0) {
            setVisibility(GONE);
            mIsShow = false;
            return;

        }

        if (recyclerView == null) {
            return;
        }
        int verticalRange = recyclerView.computeVerticalScrollRange();
        verticalRange = verticalRange > 0 ? verticalRange : 0;
        // Offset over the scrollable distance. Example: range 3000, extent 1000 and offset 500
        // give 0.25, so a 900 px track places the thumb at 225 px.
        float percentY = (float) (1.0 * recyclerView.computeVerticalScrollOffset() / (verticalRange - recyclerView.computeVerticalScrollExtent()));
        float y = percentY * (mBackGroundHeight - mDragHandleHeight + mSideOffset * 2);

        mScrollBar.setTranslationY(Math.min(Math.max(0, y),
                mBackGroundHeight - mDragHandleHeight + mSideOffset * 2));
    }


    /**
     * 显示滑块.
     */
    private void showAnim() {
        // Slides the whole layout in from one own width beyond the end edge (negative in RTL) to
        // its place over 150 ms. The thumb is re-enabled as the slide starts.
        boolean rtl = mContext.getResources().getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, rtl ? -1.0f : 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(150);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mScrollBar.setEnabled(true);
                mScrollBar.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    /**
     * 隐藏滑块.
     */
    private void hideAnim() {

        // Slides the layout out by one own width toward the end edge. When the slide ends, the
        // thumb is disabled and set GONE.
        TranslateAnimation animation = null;
        boolean rtl = mContext.getResources().getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, rtl ? -1.0f : 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(150);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScrollBar.setEnabled(false);
                mScrollBar.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    /**
     * dummy listener for scrollbar implementation.
     */
    public interface OnBarListener {
    }

}
