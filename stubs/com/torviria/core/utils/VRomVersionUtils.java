// Stand-in for the vendor widget library's ROM version helper com.torviria.core.utils.VRomVersionUtils (not on Maven Central).
package com.torviria.core.utils;

import android.content.Context;
import android.os.FtBuild;

public class VRomVersionUtils {
    /** The ROM version (e.g. 14.0) that FtBuild reports. */
    public static float getMergedRomVersion(Context context) {
        return FtBuild.getRomVersion();
    }

    /** The ROM version of the device as FtBuild reports it, for callers without a context. */
    public static float getCurrentRomVersion() {
        return FtBuild.getRomVersion();
    }
}
