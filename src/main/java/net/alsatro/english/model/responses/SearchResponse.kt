/*
 * Holds a search result whose data wraps a news list under the JSON key news.
 */
package net.alsatro.english.model.responses

import com.google.gson.annotations.SerializedName

import net.alsatro.english.model.News

class SearchResponse(
    @SerializedName("data")
    var data: Data? = null
) {
    /**
     * Gives an empty list when data or its news list is null, so callers never get null.
     */
    val dataNewsList: List<News>
        get() {
            return if (data != null && data!!.newsList != null) {
                data!!.newsList!!
            } else emptyList()
        }

    class Data(
        @SerializedName("news")
        var newsList: List<News>? = null
    )
}
