/*
 * Adapts an ExpandableListView to a pull-to-refresh container through Pullable. A pull down is
 * allowed only outside choice mode, and only when the list is empty or its first item sits at the
 * top edge. A pull up is never allowed. The view also keeps a HoldingLayout given from outside and
 * title height bounds converted from dp to pixels.
 */
package com.vivo.xspace.filecheck.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.vivo.common.animation.HoldingLayout;
import com.vivo.xspace.filecheck.widget.refresh.Pullable;

import app.compat.util.UiUtils;

/**
 * @Description 最近使用界面列表 支持holdinglayout
 */
public class RecentExpandableListView extends ExpandableListView implements Pullable {
    private static final String TAG = "RecentExpandableListView";

    /**
     * Given in dp and converted to pixels when mTitleDistance is initialized.
     */
    private static final int TITLE_DISTANCE = 150;
    /**
     * The constructors replace the two height fields with pixel values; the text sizes stay as
     * written.
     */
    private int mMinTitleHeight = 48;
    private int mMaxTitleHeight = 60;
    private int mMinTitleTextSize = 16;
    private int mMaxTitleTextSize = 24;

    private int mLastY;
    private int mTouchY;
    /**
     * Null until setHoldingLayout is called.
     */
    private HoldingLayout mHoldingLayout;
    /**
     * 标题变化的滚动距离阈值（像素）
     */
    private int mTitleDistance = UiUtils.dp2px(getContext(), TITLE_DISTANCE);

    public RecentExpandableListView(Context context) {
        this(context, null);
    }

    public RecentExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors end here with defStyleRes 0, so each instance
     * converts the heights exactly once.
     */
    public RecentExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        mMinTitleHeight = UiUtils.dp2px(getContext(), mMinTitleHeight);
        mMaxTitleHeight = UiUtils.dp2px(getContext(), mMaxTitleHeight);
    }

    public RecentExpandableListView(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mMinTitleHeight = UiUtils.dp2px(getContext(), mMinTitleHeight);
        mMaxTitleHeight = UiUtils.dp2px(getContext(), mMaxTitleHeight);
    }

    /**
     * Returns 0 for an empty list. If the first child is taller than mTitleDistance and the first
     * visible position is 0 or 1, it returns 68dp minus the child's top: at density 2 with top
     * -20, 136 + 20 = 156. Otherwise it returns mTitleDistance.
     */
    private int getScroll() {
        View c = getChildAt(0);
        if (c == null) {
            return 0;
        }
        int top = c.getTop();
        int height = c.getHeight();
        int firstVisiblePosition = getFirstVisiblePosition();
        int distance = mTitleDistance;
        if (height > mTitleDistance && firstVisiblePosition < 2) {
            distance = UiUtils.dp2px(getContext(), 68) - top;
        }
        return distance;
    }

    @Override
    public boolean canPullDown(float downX, float downY) {
        // In any choice mode, a pull must not start a refresh.
        if (getChoiceMode() != AbsListView.CHOICE_MODE_NONE) {
            return false;
        }
        // An empty list counts as scrolled to the top.
        if (getChildCount() == 0) {
            return true;
        }
        if (getFirstVisiblePosition() == 0) {
            View childAt = getChildAt(0);
            // A negative top means the first item is partly scrolled off, so a pull is refused.
            if (childAt != null && childAt.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }

    public boolean canPullUp() {
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setHoldingLayout(HoldingLayout layout) {
        mHoldingLayout = layout;
    }
}
