/*
 * Carries a map from integer keys to strings together with an extras Bundle across process
 * boundaries as a Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which
 * reads the two values back in the order writeToParcel wrote them.
 */
package com.evmerel.launcher2.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public final class WidgetColorParams implements Parcelable {

    public static final Parcelable.Creator<WidgetColorParams> CREATOR = new Parcelable.Creator() {



        public Object[] newArray(int size) {

            return new WidgetColorParams[size];

        }



        public Object createFromParcel(Parcel in) {

            return new WidgetColorParams(in);

        }

    };



    public WidgetColorParams(Parcel in) {

        // The read order must match writeToParcel, map first and bundle second; swapping either
        // side would misread the parcel.
        colorMap = in.readHashMap(HashMap.class.getClassLoader());

        extras = in.readBundle(Bundle.class.getClassLoader());

    }



    public HashMap<Integer, String> colorMap = null;

    public Bundle extras = null;



    public int describeContents() {

        return 0;

    }



    public Bundle getExtras() {

        return extras;

    }



    public HashMap<Integer, String> getColorMap() {

        return colorMap;

    }



    public void writeToParcel(Parcel dest, int flags) {

        dest.writeMap(colorMap);

        dest.writeBundle(extras);

    }

}
