package util.process;

import android.os.Parcel;

/**
 * Parcel helpers for the binder proxies.
 */
public class ParcelUtils {

    /** Writes the text, null included, in the form Parcel.readString reads back. */
    public static void writeString(Parcel parcel, String value) {
        parcel.writeString(value);
    }
}
