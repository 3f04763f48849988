/*
 * Named group of Topic entries; list comes from the JSON key otherTopics.
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

class OtherTopic (
        var guid: String? = null,
        var name: String? = null,
        @SerializedName("otherTopics") var list: List<Topic>? = null
)
