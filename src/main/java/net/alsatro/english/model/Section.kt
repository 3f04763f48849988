/*
 * Holds a section's news list and header image URL, mapped by Gson from the "news" and "header"
 * keys.
 */
package net.alsatro.english.model

import com.google.gson.annotations.SerializedName

class Section (
        @SerializedName("news")
        var newsModels: MutableList<News>? = null,
        @SerializedName("header")
        var header: Header? = null
) {
    class Header(
            @SerializedName("imageURL")
            var imageURL: String? = null
    )
}
