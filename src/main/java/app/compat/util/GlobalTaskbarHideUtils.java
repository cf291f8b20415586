/*
 * Sets a hidden taskbar-mode field on a window's layout parameters through reflection and then
 * reapplies the parameters.
 */
package app.compat.util;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

import vivo.util.VLog;

public class GlobalTaskbarHideUtils {
    private static final String TAG = "GlobalTaskbarHideUtil";

    public static void setTaskBarHidden(Boolean isShowTaskBar, Window window) {
        // Only a true flag changes the window. A false flag leaves the window as it is, and a
        // missing field is only logged.
        if (isShowTaskBar) {
            WindowManager.LayoutParams p = window.getAttributes();
            try {
                Field taskBarModeField = WindowManager.LayoutParams.class.getField("foldTaskBarMode");
                taskBarModeField.setAccessible(true);
                // setAttributes must follow, because changing the field on the params object alone
                // does not update the window.
                taskBarModeField.set(p, 1);
                window.setAttributes(p);
            } catch (Exception e) {
                VLog.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }
}
