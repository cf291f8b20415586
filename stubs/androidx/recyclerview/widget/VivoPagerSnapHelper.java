// Stand-in for the vendor's pager snap helper androidx.recyclerview.widget.VivoPagerSnapHelper (a
// vendor class inside the androidx package; not in AndroidX on Maven Central). Snaps one page at a
// time like PagerSnapHelper, whose behaviour it keeps.
package androidx.recyclerview.widget;

import androidx.annotation.Nullable;

public class VivoPagerSnapHelper extends PagerSnapHelper {

    /**
     * The callers attach it to a ViewPager2's inner RecyclerView, which already has the pager's own
     * snap helper: this one takes its place.
     */
    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getOnFlingListener() != this) {
            recyclerView.setOnFlingListener(null);
        }
        super.attachToRecyclerView(recyclerView);
    }
}
