// Stand-in for the vendor widget library's navigation-bar helper com.torviria.core.utils.VNavigationBarUtils (not on Maven Central).
package com.torviria.core.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

public class VNavigationBarUtils {
    /** True when the activity's window shows a navigation bar. */
    public static boolean isNavigationBarShow(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets != null && insets.isVisible(WindowInsets.Type.navigationBars())
                && insets.getInsets(WindowInsets.Type.navigationBars()).bottom > 0;
    }

    /** Height in pixels of the navigation bar of the activity's window, 0 when it shows none. */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? 0 : insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
    }
}
