// Stand-in for the vendor tips SDK's helper com.vivo.tipshelper.util.common.TipsUtils (not on Maven Central).
package com.vivo.tipshelper.util.common;

import android.content.Context;
import android.content.pm.PackageInfo;

/** Facts about the tips app the SDK works with. */
public final class TipsUtils {
    /** Package of the system tips app. */
    public static final String TIPS_PACKAGE = "com.vivo.Tips";

    private TipsUtils() {
    }

    /** The installed tips app's version code, or -1 when it is not installed. */
    public static int getTipsVersionCode(Context context) {
        if (context == null) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(TIPS_PACKAGE, 0);
            return info.versionCode;
        } catch (Exception e) {
            SLog.d("TipsUtils", "tips app not found: " + e);
            return -1;
        }
    }
}
