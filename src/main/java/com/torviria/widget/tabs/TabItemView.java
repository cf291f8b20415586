/*
 * Contract for a tab view that exposes its text and icon views, with an optional
 * selection-animation hook that does nothing by default.
 */
package com.torviria.widget.tabs;

import android.widget.ImageView;
import android.widget.TextView;

public interface TabItemView {
    public TextView getTextView();

    public ImageView getIconView();

    default void enableSelectAni(boolean isEnable) {
    }

}
