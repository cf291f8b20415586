/*
 * Reports ROM and Android SDK levels; the ROM version is read from FtBuild and kept in a static
 * float.
 */
package app.compat.util;

import android.os.Build;
import android.os.FtBuild;

import vivo.util.VLog;

public class VersionUtils {
    private static float romVersion = 0f;

    public static float getRomVersion() {
        // 0 means not yet read, so a failed read or a zero result is tried again on the next call.
        if (romVersion == 0f) {
            try {
                romVersion = FtBuild.getRomVersion();
            } catch (Throwable e) {
                VLog.e("VersionUtils", "getRomVersion " + e.getMessage());
            }
        }
        return romVersion;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isAtLeastAndroid14() {
        return getSdkInt() >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    public static boolean isAtLeastAndroid13() {
        return getSdkInt() >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isAtLeastAndroid12() {
        return getSdkInt() >= Build.VERSION_CODES.S;
    }

}
