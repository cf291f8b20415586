// Stand-in for the vendor framework's feature switch class android.util.FtFeature (vendor ROM only, not in the SDK).
package android.util;

import android.os.SystemProperties;

public class FtFeature {
    private FtFeature() {
    }

    /** A feature is on when the system property "ro.vivo.ftfeature.<feature>" is true. */
    public static boolean isFeatureSupport(int feature) {
        return SystemProperties.getBoolean("ro.vivo.ftfeature." + feature, false);
    }
}
