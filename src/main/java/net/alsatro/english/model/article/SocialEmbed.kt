/*
 * Gson model of an embedded social post: the embed markup sits under the #cdata-section key of
 * content, alongside the id, type, social and YoutubeVideoID fields.
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

class SocialEmbed (
        @SerializedName("content") var content: Content? = null,
        @SerializedName("id") var id: String? = null,
        @SerializedName("YoutubeVideoID") var youtubeVideoId: String? = null,
        @SerializedName("type") var type: String? = null,
        @SerializedName("social") var social: String? = null
) {
    class Content (
            @SerializedName("#cdata-section") var embeddedContent: String? = null
    )
}
