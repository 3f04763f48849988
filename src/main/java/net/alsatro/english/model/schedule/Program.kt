/*
 * Describes a schedule program that Gson fills from JSON and Room stores in the Programs table,
 * keyed by id. Series title, synopsis and title arrive as objects holding a #cdata-section field
 * and are embedded as columns of the same row.
 */
package net.alsatro.english.model.schedule

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

import net.alsatro.english.util.DateStringUtils

@Entity(tableName = "Programs")
data class Program (
    @PrimaryKey var id: Int = 0,
    var startDate: String? = null,
    var startTime: String? = null,
    var tvGuideDate: String? = null,
    var tvGuideTime: String? = null,
    @SerializedName("eventID") var eventId: String? = null,
    @SerializedName("Duration") var duration: String? = null,
    var dayEventId: String? = null,
    @SerializedName("seriesTitle") @Embedded var seriesTitle: Serie? = null,
    @SerializedName("synopsis") @Embedded var synopsis: Synopsis? = null,
    @SerializedName("title") @Embedded var title: Title? = null
) {
    class Serie (
        @SerializedName("#cdata-section") var seriesTitle: String? = null
    )

    class Synopsis (
        @SerializedName("#cdata-section") var synopsis: String? = null
    )

    class Title (
        @SerializedName("#cdata-section") var title: String? = null
    )

    /**
     * Adds the seconds DateStringUtils derives from startTime to startDate parsed as a number; a
     * null startDate counts as 0, and a non-numeric one throws NumberFormatException.
     */
    val completeDate: Long
        get() = (startDate?.toLong() ?: 0L) + DateStringUtils.secondsFromTimeDate(startTime)
}
