// Stand-in for the vendor framework's device-info class android.util.FtDeviceInfo (vendor ROM only, not in the SDK).
package android.util;

import android.os.SystemProperties;

public class FtDeviceInfo {
    public FtDeviceInfo() {
    }

    /** "phone", "foldable", "tablet" ... from "ro.vivo.device.type". */
    public String getDeviceType() {
        return SystemProperties.get("ro.vivo.device.type", "phone");
    }
}
