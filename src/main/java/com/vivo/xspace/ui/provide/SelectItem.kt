/*
 * Carries an index with an optional label and value through Parcels, and CREATOR rebuilds
 * instances from them.
 */
package com.vivo.xspace.ui.provide

import android.os.Parcel
import android.os.Parcelable

class SelectItem(
    val index: Int,
    val label: String?,
    val value: String?
) : Parcelable {

    /**
     * The reads must match writeToParcel's order exactly, which is int, then label, then value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(label)
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<SelectItem> {
        override fun createFromParcel(parcel: Parcel): SelectItem {
            return SelectItem(parcel)
        }

        override fun newArray(size: Int): Array<SelectItem?> {
            return arrayOfNulls(size)
        }
    }
}
