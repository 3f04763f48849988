/*
 * Gson model for suggested articles listed under the "suggestedArticles" key. Each item carries a
 * guid, section, image URL, a numeric publish timestamp that defaults to 0 and a wrapped title.
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

class SuggestedArticle(
    @SerializedName("suggestedArticles")
    var list: List<SuggestedArticleItem>? = null
) {

    class SuggestedArticleItem(
        @SerializedName("guid")
        var guid: String? = null,

        @SerializedName("section")
        var section: String? = null,

        @SerializedName("imageURL")
        var imageURL: String? = null,

        @SerializedName("pubDateTimestamp")
        var pubDateTimestamp: Long = 0,

        @SerializedName("title")
        var title: Title? = null
    ) {

        /**
         * The title text sits under "#cdata-section" and, unlike article Title, gets no HTML
         * unescaping.
         */
        class Title(
            @SerializedName("#cdata-section")
            var content: String? = null
        )
    }
}
