// Stand-in for the vendor's pager snap helper androidx.recyclerview.widget.VivoPagerSnapHelper (a
// vendor class inside the androidx package; not in AndroidX on Maven Central). Snaps one page at a
// time like PagerSnapHelper, whose behaviour it keeps.
package androidx.recyclerview.widget;

public class VivoPagerSnapHelper extends PagerSnapHelper {
}
