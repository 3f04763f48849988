/*
 * Gson model for a video: id, caption, URL, two thumbnail URLs, a numeric duration that defaults
 * to 0 when absent, and a nullable "blocked" string list.
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

class Video(
    @SerializedName("type")
    var type: String? = null,

    @SerializedName("videoId")
    var videoId: String? = null,

    @SerializedName("caption")
    var caption: String? = null,

    @SerializedName("url")
    var url: String? = null,

    @SerializedName("duration")
    var duration: Long = 0,

    @SerializedName("thumbnail")
    var thumbnail: String? = null,

    @SerializedName("largeThumbnail")
    var largeThumbnail: String? = null,

    @SerializedName("blocked")
    var blocked: List<String>? = null
)
