/*
 * Item decoration that keeps every column the same width: an item's left and right insets sum to
 * spacing times (spanCount - columnSpan) / spanCount, and items from position spanCount on get
 * spacing above.
 */
package ui.grid;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Any other layout manager counts as one column, so a linear list gets no side insets,
        // only top spacing from the second item on.
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
        } else if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }

        int pos = parent.getChildAdapterPosition(view);
        int column = pos % spanCount;
        int columnSpan = 1;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) lp;
            column = slp.getSpanIndex();
            // A full-span item starts at column 0 and covers all spans, so both side insets come
            // out 0.
            if (slp.isFullSpan()) {
                column = 0;
                columnSpan = spanCount;
            }
        } else if (lp instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) lp;
            column = glp.getSpanIndex();
            columnSpan = glp.getSpanSize();
        }

        // Example with spacing 30 and 3 spans: column 0 gets 0 and 20, column 1 gets 10 and 10,
        // column 2 gets 20 and 0, so each gap between neighbours is 30.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + columnSpan) * spacing / spanCount;

        if (pos >= spanCount) {
            // 纵向间距
            outRect.top = spacing;
        }
    }
}
