/*
 * Builds and binds the view holders for an article detail list in which each row is a JSON object
 * tagged with a "type" string. getViewHolder inflates a layout and picks a holder class from that
 * type. setViewHolderInformation later binds the row at the same position. Binding gives the
 * holder a Share and identifiers taken from news. Then, depending on the type, it passes values to
 * the listener and writes summary, title and publish date back into news. When news is null,
 * holders get null identifiers and nothing is written back.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import net.alsatro.english.R
import net.alsatro.english.controller.GeoBlockController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.interfaces.SetShareListener
import net.alsatro.english.model.News
import net.alsatro.english.model.Share
import net.alsatro.english.model.article.SimpleCDataItem
import net.alsatro.english.model.article.Time
import net.alsatro.english.model.article.Title
import net.alsatro.english.model.article.Video
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the article shared by every bind. The context is used as an Activity when binding and is
 * passed to ad holders.
 */
class ViewHolderManager(private val context: Context?, private val listener: SetShareListener?) {
    /**
     * Article being displayed. Share data and identifiers are read from it, and bound rows update
     * its summary, title and pubDate.
     */
    var news: News? = null

    /**
     * Builds a Share from news, using the full share URL and the image resized to 400 by 400. It
     * copies guid, title, type and source onto the holder and calls the three-argument setData for
     * share setup. It returns whatever the one-argument setData yields, which the caller then
     * casts according to the row type.
     */
    private fun getObjectFromViewHolder(
        data: JSONArray,
        holder: ViewHolderParent,
        position: Int,
        src: String?
    ): Any? {
        val share: Share = Share()
        share.setFullURL(news?.shareUrl)
        news?.imageUrl?.let {
          val shareImageUrl =   ImageUrlController.resizeImage(it, 400, 400)
          share.setImageURL(shareImageUrl)
        }
        val currentData = data.optJSONObject(position)
        holder.guid = news?.guid
        holder.articleTitle = news?.title?.contentColumn
        holder.type = this.news?.type
        holder.source = src
        holder.setData(context as Activity, currentData, share)
        return holder.setData(currentData)

    }

    /**
     * Binds the row at position and returns the holder's root view. For a null array or a null
     * entry the holder is returned unbound. The dispatch uses the same type string as
     * getViewHolder, so the holder should be the class made for that type; the safe casts turn a
     * mismatch into a no-op.
     */
    fun setViewHolderInformation(
        data: JSONArray?,
        holder: ViewHolderParent,
        position: Int,
        source: String?
    ): View {
        if (data != null && !data.isNull(position)) {
            val viewHolderResult = getObjectFromViewHolder(data, holder, position, source)
            when (getType(data, position)) {
                "video", "In-Article-Video" -> {
                    // Video rows report geo-blocking to the holder and hand the large thumbnail to
                    // the listener as the share image.
                    val video = viewHolderResult as? Video
                    (holder as? VideoViewHolder)?.blockVideo(
                        GeoBlockController.isVideoBlocked(
                            video?.blocked
                        )
                    )
                    listener?.setImageURL(video?.largeThumbnail)
                }
                "summary" -> {
                    val summaryString = viewHolderResult as? String
                    // The summary is stored on news only when none is set yet, so the first
                    // summary bound is kept. The listener still receives every summary string.
                    var summarySavedOnNews: String? = null
                    news?.let { news ->  summarySavedOnNews = news.summary?.contentColumn }
                    if (summarySavedOnNews == null) {
                        news?.let { news -> news.summary = SimpleCDataItem(summaryString)  }
                    }
                    listener?.setContentDescription(summaryString)
                }
                "title" -> {
                    // The row's title goes to the listener and replaces news.title's content, but
                    // only when news.title already exists.
                    val titleName = (viewHolderResult as? Title)?.content?.titleColumn
                    listener?.setContentTitle(titleName)
                    news?.let { news ->  news.title?.contentColumn = titleName }
                }
                "otherTopics" -> {
                    (holder as? TopicsViewHolder)?.imageUrl = news?.imageUrl
                }
                "pubDate" -> {
                    // Content is parsed as a Long; missing or non-numeric content such as "abc"
                    // stores 0.
                    news?.let { news ->
                        val publishedDate =  (viewHolderResult as? Time)?.content?.toLongOrNull() ?: 0L
                        news.pubDate =publishedDate
                    }
                }
                "ad" -> {
                    // The ad holder's attach hook is called directly only on tablets.
                    if (ScreenController.isTablet() && holder is ArticleAdViewHolder) {
                        holder.onViewAttachedToWindow()
                    }
                }
                "image" -> {
                    // Marks image rows' root views with LEFT_CONTAINER_TAG.
                    holder.setTag(ViewHolderParent.LEFT_CONTAINER_TAG)
                }
            }
        }
        return holder.itemView
    }


    /**
     * Maps each row type to a layout and holder class; video types also receive the row JSON at
     * construction. Unknown types fall to the break layout, as does the empty type returned for a
     * null entry, so every position gets a holder.
     */
    fun getViewHolder(
        data: JSONArray,
        container: ViewGroup,
        position: Int
    ): ViewHolderParent {
        return when (getType(data, position)) {
            "In-Article-Video" -> {
                val view = getView(R.layout.article_detail_video_in_article, container)
                val currentData = data.optJSONObject(position)
                VideoViewHolder(view, currentData)
            }
            "author" -> {
                val view = getView(R.layout.article_detail_writer_by_view, container)
                AuthorViewHolder(view)
            }
            "source" -> {
                val view = getView(R.layout.article_detail_source_item, container)
                SourceViewHolder(view)
            }
            "pubDate" -> {
                val view = getView(R.layout.article_detail_time_item, container)
                TimeViewHolder(view)
            }
            "image" -> {
                val view = getView(R.layout.article_detail_image_item, container)
                ImageViewHolder(view)
            }
            "In-Article-image" -> {
                val view = getView(R.layout.article_detail_image_in_article, container)
                ImageViewHolder(view)
            }
            "video" -> {
                val view = getView(R.layout.article_detail_video_item, container)
                val currentData = data.optJSONObject(position)
                VideoViewHolder(view, currentData)
            }
            "title" -> {
                val view = getView(R.layout.article_detail_titleview_item, container)
                TitleViewHolder(view)
            }
            "subtitle" -> {
                val view = getView(R.layout.article_detail_subtitleview_item, container)
                SubtitleViewHolder(view)
            }
            "summary" -> {
                val view = getView(R.layout.article_detail_summary_item, container)
                SummaryViewHolder(view)
            }
            "Picture Gallery" -> {
                val view = getView(R.layout.article_detail_imageview_item, container)
                MainImageViewHolder(view)
            }
            "gallery" -> {
                val view = getView(R.layout.article_detail_gallery_item, container)
                GalleryViewHolder(view)
            }
            "GALLERY_IN_HEADER_TYPE" -> {
                val view = getView(R.layout.article_detail_gallery_item_in_header, container)
                GalleryViewHolder(view)
            }
            "people", "places" -> {
                val view = getView(R.layout.article_detail_people_item, container)
                TopicsViewHolder(view)
            }
            "otherTopics" -> {
                val view = getView(R.layout.article_detail_people_item, container)
                TopicsViewHolder(view)
            }
            "quote" -> {
                val view = getView(R.layout.article_detail_quotes_item, container)
                QuoteViewHolder(view)
            }
            "break" -> {
                val view = getView(R.layout.article_detail_break_item, container)
                BreakViewHolder(view)
            }
            "In-Article-Iframe","YTvideo", "In-Article-SocialEmbed" -> {
                val view = getView(R.layout.article_detail_social_embed_item, container)
                 SocialEmbedViewHolder(view)
            }
            "ad" -> {
                val view = getView(R.layout.article_detail_ad, container)
                ArticleAdViewHolder(view, context )
            }
            "suggestedArticles" -> {
                val view = getView(R.layout.article_detail_suggested_article_item, container)
                SuggestedArticleHolder(view)
            }
            "paragraph" -> {
                val view = getView(R.layout.article_detail_paragraph, container)
                ParagraphViewHolder(view)
            }
            else -> {
                val view = getView(R.layout.article_detail_break_item, container)
                BreakViewHolder(view)
            }
        }

    }

    // Empty for a null entry, "break" when the entry or its type is missing.
    private fun getType(data: JSONArray?, position: Int) =
        if (data != null && data.isNull(position)) {
            ""
        } else {
            val currentData = data?.optJSONObject(position)
            // optString yields an empty string, not null, when "type" is absent. So "break" comes
            // only from a null array or a non-object entry, and an empty type still reaches the
            // else branches.
            currentData?.optString("type") ?: "break"
        }


    /**
     * attachToRoot is false, so layout params come from the container while adding the view is
     * left to the caller.
     */
    private fun getView(@LayoutRes layout: Int, container: ViewGroup): View {
        val inflater = LayoutInflater.from(container.context)
        return try {
            inflater.inflate(layout, container, false)
        } catch (error: Exception) {
            // Inflating into the container failed -- inflate without a parent instead.
            inflater.inflate(layout, null, false)
        }
    }

}
