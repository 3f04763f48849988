package net.alsatro.english.model.responses

import com.google.gson.annotations.SerializedName
import net.alsatro.english.model.News

/**
 * One row of the browse and watch lists.
 */
class Category(
    @SerializedName("title") var title: String? = null,
    @SerializedName("contentType") var contentType: String? = null,
    @SerializedName("content") var content: MutableList<News>? = null
)
