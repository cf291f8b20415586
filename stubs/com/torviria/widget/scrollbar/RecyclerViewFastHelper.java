// Stand-in for the vendor scroll-bar library's RecyclerView adapter com.torviria.widget.scrollbar.RecyclerViewFastHelper (not on Maven Central).
package com.torviria.widget.scrollbar;

import android.view.MotionEvent;
import android.view.ViewGroupOverlay;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Lets a VFastScroller read and drive a RecyclerView's scrolling. */
public class RecyclerViewFastHelper implements VFastScroller.FastScrollViewHelper {
    private final RecyclerView recyclerView;
    private VFastScroller fastScroller;

    public RecyclerViewFastHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void attachFastScroller(VFastScroller fastScroller) {
        this.fastScroller = fastScroller;
    }

    public void scrollToPosition(int position) {
        int count = getItemCount();
        if (count > 0) {
            recyclerView.scrollToPosition(Math.max(0, Math.min(count - 1, position)));
        }
    }

    public int getItemCount() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    public void addOnScrollListener(final Runnable onScrollListener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                onScrollListener.run();
            }
        });
    }

    @Override
    public void addOnTouchListener(final TouchPredicate<MotionEvent> onTouchListener) {
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return onTouchListener.test(e);
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                onTouchListener.test(e);
            }
        });
    }

    @Override
    public int getVerticalScrollOffset() {
        return recyclerView.computeVerticalScrollOffset();
    }

    @Override
    public int getVerticalScrollExtent() {
        return recyclerView.computeVerticalScrollExtent();
    }

    @Override
    public int getVerticalScrollRange() {
        return recyclerView.computeVerticalScrollRange();
    }

    @Override
    public int getHorizontalScrollOffset() {
        return recyclerView.computeHorizontalScrollOffset();
    }

    @Override
    public int getHorizontalScrollExtent() {
        return recyclerView.computeHorizontalScrollExtent();
    }

    @Override
    public int getHorizontalScrollRange() {
        return recyclerView.computeHorizontalScrollRange();
    }

    /** Scrolls by the offset, the distance the generic drag path hands over. */
    @Override
    public void scrollToOffset(int targetX, int offset) {
        recyclerView.scrollBy(targetX, offset);
    }

    @Override
    public ViewGroupOverlay getContentOverlay() {
        return recyclerView.getOverlay();
    }
}
