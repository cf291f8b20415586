// Stand-in for the vendor toolbar library's androidx.appcompat.widget.VToolbarInternal (a vendor class
// placed in the androidx package; not part of AndroidX or Maven Central). Only its menu listener type.
package androidx.appcompat.widget;

import android.view.MenuItem;

public class VToolbarInternal {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
