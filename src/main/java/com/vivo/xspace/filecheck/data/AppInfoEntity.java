/*
 * Carries a name and an int value across Parcel boundaries. The Parcel constructor reads the
 * string and then the int, the same order writeToParcel writes them, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.vivo.xspace.filecheck.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfoEntity implements Parcelable {
    private String name;
    private int value;

    public AppInfoEntity(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static final Creator<AppInfoEntity> CREATOR = new Creator<AppInfoEntity>() {
        @Override
        public AppInfoEntity createFromParcel(Parcel source) {
            return new AppInfoEntity(source);
        }

        @Override
        public AppInfoEntity[] newArray(int size) {
            return new AppInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Only a string and an int are written, so no special content flags are reported.
        return 0;
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.value);
    }

    protected AppInfoEntity(Parcel in) {
        this.name = in.readString();
        this.value = in.readInt();
    }
}
