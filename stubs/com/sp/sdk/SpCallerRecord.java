// Stand-in for the vendor super-process SDK's caller record com.sp.sdk.SpCallerRecord (not on Maven Central).
package com.sp.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class SpCallerRecord implements Parcelable {
    public final int uid;
    public final int pid;
    /** Name (package) of the caller. */
    public final String callerName;

    public SpCallerRecord(int uid, int pid, String callerName) {
        this.uid = uid;
        this.pid = pid;
        this.callerName = callerName;
    }

    protected SpCallerRecord(Parcel in) {
        uid = in.readInt();
        pid = in.readInt();
        callerName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(pid);
        dest.writeString(callerName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpCallerRecord> CREATOR = new Creator<SpCallerRecord>() {
        @Override
        public SpCallerRecord createFromParcel(Parcel in) {
            return new SpCallerRecord(in);
        }

        @Override
        public SpCallerRecord[] newArray(int size) {
            return new SpCallerRecord[size];
        }
    };

    @Override
    public String toString() {
        return "SpCallerRecord{" + callerName + ", uid=" + uid + ", pid=" + pid + "}";
    }
}
