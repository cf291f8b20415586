package ui;

import android.view.View;

/**
 * Window layout modes for the widget activities.
 */
public final class WindowUtils {

    /**
     * The content is laid out under the status and navigation bars, with stable insets.
     */
    public static final int fullScreenMode = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    public static void applyLayout(View view, int mode) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | mode);
    }
}
