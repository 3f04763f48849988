/*
 * Holds one news item parsed by Gson and builds an ArticleOffline from it. dataForOffline marks
 * the header as video when a brightcoveID is present. It copies the text fields and passes the
 * image and share links through Utils.encodeUrl.
 */
package net.alsatro.english.model

import com.google.gson.annotations.SerializedName

import net.alsatro.english.model.article.ArticleOffline
import net.alsatro.english.model.article.Header
import net.alsatro.english.model.article.Image
import net.alsatro.english.model.article.SimpleCDataItem
import net.alsatro.english.util.Utils

class BlockContent(
    @SerializedName("guid")
    var guid: String? = null,
    @SerializedName("title")
    var title: SimpleCDataItem = SimpleCDataItem(),
    @SerializedName("summary")
    var summary: SimpleCDataItem = SimpleCDataItem(),
    @SerializedName("image")
    var image: String? = null,
    @SerializedName("VideoImage")
    var videoImage: String? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("shareURL")
    var shareURL: String? = null,
    @SerializedName("pubdate")
    var pubDate: Long = 0,
    @SerializedName("lastupdateddate")
    var lastUpdatedDate: Long = 0,
    @SerializedName("topic")
    var topic: String? = null,
    @SerializedName("storyType")
    var storyType: String? = null,
    @SerializedName("storyMode")
    var storyMode: String? = null,
    @SerializedName("authorName")
    var authorName: String? = null,
    @SerializedName("authorImage")
    var authorImage: String? = null,
    @SerializedName("galleryImages")
    var images: List<Image>? = null,
    @SerializedName("NewsCoverageItems")
    var newsCoverageItems: List<BlockContent>? = null,
    @SerializedName("layoutType")
    var layoutType: String? = null,
    @SerializedName("brightcoveID")
    var brightcoveID: String? = null,
    @SerializedName("HasSummary")
    var hasSummary: Boolean = false,
    @SerializedName("section")
    var section: String? = null
) {

    /**
     * Passes image to Utils.encodeUrl even when it is null.
     */
    private fun getEncodeImage(): String? {
        return Utils.encodeUrl(image)
    }

    /**
     * Yields null without calling Utils.encodeUrl when shareURL is null.
     */
    private fun getEncodeShareUrl(): String? {
        return shareURL?.let { Utils.encodeUrl(it) }
    }

    val dataForOffline: ArticleOffline get() {
        // A null or empty brightcoveID gives type image with an empty image string, and any other
        // value gives type video with the encoded image; for example, brightcoveID "" yields
        // ("image", "").
        val (typeHeader, imageHeader) = if (brightcoveID.isNullOrEmpty()) {
            Pair("image", "")
        } else {
            Pair("video", getEncodeImage())
        }

        // The encoded image is also the first argument, and the third argument is always empty.
        val header = Header(getEncodeImage(), typeHeader, "", imageHeader)

        // The encoded image is computed again here, so encodeUrl runs two or three times for each
        // read of this property.
        return ArticleOffline(
            guid,
            title,
            summary,
            lastUpdatedDate,
            storyType,
            topic,
            getEncodeImage(),
            getEncodeShareUrl(),
            header
        )
    }
}
