// Stand-in for the vendor widget library's device helper com.torviria.core.utils.VDeviceUtils (not on Maven Central).
package com.torviria.core.utils;

import android.util.FtDeviceInfo;

public class VDeviceUtils {
    /** True on a tablet, as the vendor device type says. */
    public static boolean isPad() {
        return "tablet".equals(new FtDeviceInfo().getDeviceType());
    }

    /** True on a flip phone, as the vendor device type says. */
    public static boolean isFlip() {
        return "flip".equals(new FtDeviceInfo().getDeviceType());
    }

    /** True when the activity is shown in split-screen or another multi-window mode. */
    public static boolean isInMultiWindowMode(android.app.Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }
}
