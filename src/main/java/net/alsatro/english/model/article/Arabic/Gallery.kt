/*
 * Gson model for a gallery: a type string and nullable image list.
 */
package net.alsatro.english.model.article.Arabic

import com.google.gson.annotations.SerializedName

class Gallery(
    @SerializedName("type") val type: String? = null,
    @SerializedName("images") val images: List<Image>? = null
)
