/*
 * Gson model pairing an image caption with its URL; also java.io.Serializable.
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Image (
        @SerializedName("caption") var caption: String? = null,
        @SerializedName("url") var url: String? = null
) : Serializable
