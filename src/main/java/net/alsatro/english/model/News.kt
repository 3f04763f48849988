/*
 * Models a news item on top of the shared NewsCover fields, with Gson mapping the annotated JSON
 * keys. One conversion derives an ArticleOffline and its Header from the item's current fields.
 * The other parses a flat JSON string with org.json, copying plain values and handing nested
 * summary and author objects to Gson.
 */
package net.alsatro.english.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import net.alsatro.english.model.article.ArticleOffline
import net.alsatro.english.model.article.Author
import net.alsatro.english.model.article.Header
import net.alsatro.english.model.article.SimpleCDataItem
import net.alsatro.english.util.equalsIgnoreCase

import org.json.JSONObject

/**
 * Model object for a single news item.
 */
class News(
        @SerializedName("shareURL")
        var shareUrl: String? = null,
        @SerializedName("fullURL")
        var fullUrl: String? = null,
        @SerializedName("type")
        var type: String? = null,
        @SerializedName("title")
        var title: SimpleCDataItem = SimpleCDataItem(),
        @SerializedName("summary")
        var summary: SimpleCDataItem? = null,
        @SerializedName("section")
        var section: String? = null,
        @SerializedName("datasource")
        var datasource: String? = null,
        @SerializedName("pubDate")
        var pubDate: Long = 0,
        @SerializedName("videoURL")
        var videoURL: String? = null,
        var topicTitle: String? = null
) : NewsCover() {

    val dataForOffline: ArticleOffline get() {
        // Either spelling of the programmes datasource, case ignored, gives type "video" with
        // imageUrl as the second URL; anything else gives "image" and an empty string.
        val imageExtension: Pair<String, String?> = if ("PROGRAMMES".equalsIgnoreCase(datasource)
                || "PROGRAMMS".equalsIgnoreCase(datasource))  {
            // Check for programs
            Pair("video", imageUrl);
        } else {
            Pair("image", "")
        }

        val imageType = imageExtension.first
        val imageJPGURL = imageExtension.second

        val header = Header(this.imageUrl, imageType, "", imageJPGURL)
        return ArticleOffline(guid, title, summary, pubDate, imageType, section, imageUrl, shareUrl, header)
    }

    companion object {

        fun fromCustomJSONString(newsJson: String?): News {
            // Null or malformed text throws a JSONException here; a missing guid throws below,
            // while the opt calls fall back.
            val jsonObject = JSONObject(newsJson)
            // A missing pubDate becomes 0.
            val pubDate: Long = jsonObject.optLong("pubDate")

            val newsItem = News(datasource = jsonObject.optString("datasource", null),
                    pubDate = pubDate)
            newsItem.guid = jsonObject.getString("guid")
            newsItem.imageUrl = jsonObject.optString("imageURL", null)
            // Title defaults to a fresh SimpleCDataItem, so its contentColumn can be set directly.
            newsItem.title.contentColumn = jsonObject.optString("title", null)
            newsItem.sectionTitle = jsonObject.optString("sectionTitle", null)
            newsItem.nameCDataSection = jsonObject.optString("name")
            newsItem.category = jsonObject.optString("category", null)

            if (jsonObject.has("summary")) {
                // A summary that is present but not an object leaves strSummary null, and Gson
                // then returns null, so summary ends up null.
                val jsonObjectSummary = jsonObject.optJSONObject("summary")
                var strSummary: String? = null
                if (jsonObjectSummary != null) {
                    strSummary = jsonObjectSummary.toString()
                }

                val summaryModel = Gson().fromJson(strSummary, SimpleCDataItem::class.java)
                newsItem.summary = summaryModel
            }

            if (jsonObject.has("author")) {
                val jsonObjectAuthor = jsonObject.optJSONObject("author")
                var strAuthor: String? = null
                if (jsonObjectAuthor != null) {
                    strAuthor = jsonObjectAuthor.toString()
                }

                // As with summary, a non-object author value sets author to null.
                val author = Gson().fromJson(strAuthor, Author::class.java)
                newsItem.author = author
            }

            return newsItem
        }
    }

}
