/*
 * Publish time held as two strings, from "pubDateTimestamp" and "pubDate".
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

class Time(
    @SerializedName("pubDateTimestamp")
    var pubDateTimestamp: String? = null,
    @SerializedName("pubDate")
    var content: String? = null
)
