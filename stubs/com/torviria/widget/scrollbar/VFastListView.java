// Stand-in for the vendor list view with a fast-scroll thumb com.torviria.widget.scrollbar.VFastListView
// (not on Maven Central). A ListView whose scroll bar and drag thumb are a VFastScroller kept in
// mFastScroll.
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroupOverlay;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class VFastListView extends ListView {
    private final List<Runnable> scrollListeners = new ArrayList<>();
    private final List<TouchPredicate<MotionEvent>> touchListeners = new ArrayList<>();
    private VFastScroller mFastScroll;
    private OnScrollListener userScrollListener;

    public VFastListView(Context context) {
        this(context, null);
    }

    public VFastListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public VFastListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (Runnable listener : scrollListeners) {
                    listener.run();
                }
                if (userScrollListener != null) userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        mFastScroll = new h_2(this, new ListViewHelper()).a();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return offerTouch(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return offerTouch(ev) || super.onTouchEvent(ev);
    }

    private boolean offerTouch(MotionEvent ev) {
        boolean taken = false;
        for (TouchPredicate<MotionEvent> listener : touchListeners) {
            taken |= listener.test(ev);
        }
        return taken;
    }

    public void setFastScrollBarEnabled(boolean enabled) {
        mFastScroll.setFastScrollBarEnabled(enabled);
    }

    public void setScrollBarEnabled(boolean enabled) {
        mFastScroll.setScrollBarEnabled(enabled);
    }

    public void setScrollbarPadding(int top, int bottom) {
        mFastScroll.setScrollbarPadding(top, bottom);
    }

    /** The list's scroll state for the scroller; a drag puts the item under the thumb's place at the top. */
    private class ListViewHelper implements VFastScroller.FastScrollViewHelper {
        @Override
        public void addOnScrollListener(Runnable onScrollListener) {
            scrollListeners.add(onScrollListener);
        }

        @Override
        public void addOnTouchListener(TouchPredicate<MotionEvent> onTouchListener) {
            touchListeners.add(onTouchListener);
        }

        @Override
        public int getVerticalScrollOffset() {
            return computeVerticalScrollOffset();
        }

        @Override
        public int getVerticalScrollExtent() {
            return computeVerticalScrollExtent();
        }

        @Override
        public int getVerticalScrollRange() {
            return computeVerticalScrollRange();
        }

        @Override
        public int getHorizontalScrollOffset() {
            return computeHorizontalScrollOffset();
        }

        @Override
        public int getHorizontalScrollExtent() {
            return computeHorizontalScrollExtent();
        }

        @Override
        public int getHorizontalScrollRange() {
            return computeHorizontalScrollRange();
        }

        /** offset is the thumb's top: its share of the track picks the item to show. */
        @Override
        public void scrollToOffset(int targetX, int offset) {
            int count = getCount();
            if (count == 0 || mFastScroll == null) {
                return;
            }
            int top = mFastScroll.getScrollbarPaddingTop();
            int track = getHeight() - mFastScroll.getFastThumbHeight() - top - mFastScroll.getScrollbarPaddingBottom();
            if (track <= 0) {
                return;
            }
            float fraction = Math.max(0f, Math.min(1f, (offset - top) / (float) track));
            setSelection(Math.min(count - 1, Math.round(fraction * (count - 1))));
        }

        @Override
        public ViewGroupOverlay getContentOverlay() {
            return getOverlay();
        }
    }
}
