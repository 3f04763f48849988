/*
 * Wraps a single CDATA text value, which Gson reads from the #cdata-section key and which is
 * parcelled as one string. The no-arg constructor starts it as an empty string rather than null.
 */
package net.alsatro.english.model.article

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class SimpleCDataItem(@SerializedName("#cdata-section") var contentColumn: String?): Parcelable {

    constructor(): this(contentColumn = "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentColumn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleCDataItem> = Creator()
    }

    class Creator : Parcelable.Creator<SimpleCDataItem> {
        override fun createFromParcel(parcel: Parcel): SimpleCDataItem {
            // Reads the one string written by writeToParcel.
            return SimpleCDataItem(parcel.readString())
        }

        override fun newArray(size: Int): Array<SimpleCDataItem?> {
            return arrayOfNulls(size)
        }
    }
}
