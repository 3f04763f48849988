/*
 * Gson model of a quote: text is read from the nested #cdata-section key, and the author is kept
 * untyped.
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

class Quote (
        @SerializedName("content") var content: Content? = null,
        @SerializedName("quoted-auther") var quoteAuthor: Any? = null
) {
    class Content (
            @SerializedName("#cdata-section") var text: String? = null
    )
}
