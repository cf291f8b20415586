// Stand-in for the vendor framework's build-info class android.os.FtBuild (vendor ROM only, not in the SDK).
package android.os;

public class FtBuild {
    private FtBuild() {
    }

    /** ROM version from "ro.vivo.rom.version" (e.g. "rom_13.0" gives 13.0f); 0 when absent or unreadable. */
    public static float getRomVersion() {
        String value = SystemProperties.get("ro.vivo.rom.version", "");
        int index = value.lastIndexOf('_');
        String number = index >= 0 ? value.substring(index + 1) : value;
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static String getOsName() {
        return SystemProperties.get("ro.vivo.os.name", "");
    }

    /** null when not recorded, as on a ROM without the property. */
    public static String getOsVersion() {
        String version = SystemProperties.get("ro.vivo.os.version");
        return version.isEmpty() ? null : version;
    }

    /** The OS version the device first shipped with; the current one when not recorded. */
    public static String getFirstOsVersion() {
        String first = SystemProperties.get("ro.vivo.os.first.version");
        return first.isEmpty() ? getOsVersion() : first;
    }
}
