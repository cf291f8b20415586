/*
 * Reads the default display's refresh rate through DisplayManager and rounds it to whole frames
 * per second.
 */
package display;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * 屏幕信息工具类
 */
public class DisplayUtils {

    /**
     * 默认屏幕的刷新率，取整为帧每秒（如 60、90、120）
     */
    public static int getRefreshRate(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        // Math.round rounds half up, so 59.94 Hz becomes 60 and 89.5 Hz becomes 90.
        return Math.round(display.getRefreshRate());
    }
}
