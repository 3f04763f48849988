/*
 * Carries an article's offline summary as a Parcelable so it can be passed between Android
 * components. writeToParcel and Creator.createFromParcel must handle fields in the same order:
 * guid, title, summary, createdAt, type, section, imageURL, shareURL, header.
 */
package net.alsatro.english.model.article

import android.os.Parcel
import android.os.Parcelable
import net.alsatro.english.model.asJSONObject
import org.json.JSONObject

class ArticleOffline(var guid: String?,
                     var title: SimpleCDataItem? = null,
                     var summary: SimpleCDataItem? = null,
                     var createdAt: Long = 0,
                     var type: String? = null,
                     var section: String? = null,
                     var imageURL: String? = null,
                     var shareURL: String? = null,
                     var header: Header? = null) : Parcelable {

    /**
     * Conversion is delegated to the asJSONObject extension on the nullable title.
     */
    val jsonTitle: JSONObject? get() {
        return title.asJSONObject()
    }

    val jsonSummary: JSONObject? get() {
        return summary.asJSONObject()
    }

    val jsonHeader: JSONObject? get() {
        return header.asJSONObject()
    }

    /**
     * Each nullable nested item is preceded by an int flag, 1 when present and 0 when null; for
     * example, a null summary writes only 0, so the reader does not try to read a summary body.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        if (title != null) {
            parcel.writeInt(1)
            title?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (summary != null) {
            parcel.writeInt(1)
            summary?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeLong(createdAt)
        parcel.writeString(type)
        parcel.writeString(section)
        parcel.writeString(imageURL)
        parcel.writeString(shareURL)
        if (header != null) {
            parcel.writeInt(1)
            header?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArticleOffline> = Creator()
    }

    class Creator : Parcelable.Creator<ArticleOffline> {
        override fun createFromParcel(parcel: Parcel): ArticleOffline {
            // Reads in exactly the order written; any nonzero flag means the nested item follows
            // and is read with its own CREATOR.
            return ArticleOffline(
                    parcel.readString(),
                    if (parcel.readInt() != 0) SimpleCDataItem.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) SimpleCDataItem.CREATOR.createFromParcel(parcel) else null,
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) Header.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<ArticleOffline?> {
            return arrayOfNulls(size)
        }
    }
}
