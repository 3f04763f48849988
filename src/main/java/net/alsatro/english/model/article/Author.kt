/*
 * Gson model of an author's name and picture, both optional.
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

class Author (
        @SerializedName("name") var name: String? = null,
        @SerializedName("picture") var picture: String? = null
)
