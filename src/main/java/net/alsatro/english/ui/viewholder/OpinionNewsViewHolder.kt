/*
 * Binds an opinion-style BlockContent. The base DefaultViewHolder binding runs first with the
 * viewType stored at construction. The holder then fills the title and author, applies one bold
 * typeface and shows or hides the author avatar and main image by viewType. Images load through
 * the optional onUIThreadViewFunctions callback. When that callback is null, visibilities still
 * change but no image is requested.
 */
package net.alsatro.english.ui.viewholder

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import de.hdodenhof.circleimageview.CircleImageView

import net.alsatro.arabic.R
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.model.BlockContent
import net.alsatro.english.ui.AJImageSizeHelper
import net.alsatro.english.util.FontCache

class OpinionNewsViewHolder(
    view: View,
    context: Context,
    onUIThreadViewFunctions: OnUIThreadViewFunctions?,
    private val viewType : Int
) : DefaultViewHolder(view,context,onUIThreadViewFunctions) {


    private val tvTitle: TextView = view.findViewById(R.id.news_title_field)
    private val tvTopic: TextView = view.findViewById(net.alsatro.english.R.id.story_caption)
    private val tvAuthorName: TextView = view.findViewById(net.alsatro.english.R.id.news_author_name_field)
    private val ivImage: ImageView = view.findViewById(R.id.image_url)
    private val ivAuthorImage: CircleImageView = view.findViewById(net.alsatro.english.R.id.image_author)

    /**
     * This is resolved once per holder from a string resource. A null result keeps the views'
     * existing typefaces.
     */
    private val mTypefaceTitle: Typeface? = FontCache.getTypeface(
        context.resources.getString(net.alsatro.english.R.string.font_style_bold),
        context
    )


    override fun fillView(newsItem: BlockContent, favoriteIdsList: List<String>) {
        // This routes to the three-argument overload so the base binding also receives this
        // holder's viewType.
        super.fillView(newsItem,viewType, favoriteIdsList)
        tvTitle.text = newsItem.title.contentColumn
        tvAuthorName.text = newsItem.authorName ?: ""
        if (mTypefaceTitle != null) {
            tvTitle.typeface =mTypefaceTitle
            tvAuthorName.typeface = mTypefaceTitle
            tvTopic.typeface = mTypefaceTitle
        }

        if (newsItem.authorImage != null) {
            ivAuthorImage.visibility = View.VISIBLE
            // The avatar is requested at the small size.
            onUIThreadViewFunctions?.populateImage(
                ivAuthorImage,
                newsItem.authorImage,
                AJImageSizeHelper.SMALL_IMAGE_SIZE
            )
        } else {
            ivAuthorImage.visibility = View.GONE
        }

        // View types not listed in either branch leave ivImage's visibility as it was from a
        // previous bind.
        when (viewType) {
            22, 24, 26, 27 -> {
                ivImage.visibility = View.GONE
            }
            23, 28 -> {
                ivImage.visibility = View.VISIBLE
                onUIThreadViewFunctions?.populateImage(
                    ivImage,
                    newsItem.image,
                    AJImageSizeHelper.getImageSizeForViewType(viewType)
                )
            }
        }
    }
}
