/*
 * Binds a blog news item to its row. The base class first wires the save and share buttons and the
 * row click. Then the title, author name and author image are filled, and the bold face is
 * applied. The header image depends on the view type: it is shown and loaded for 18 and hidden for
 * 25.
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

class BlogNewsViewHolder(view: View, context: Context, onUIThreadViewFunctions: OnUIThreadViewFunctions?, private val viewType: Int) : DefaultViewHolder(view, context, onUIThreadViewFunctions) {

    private val tvTitle: TextView? = view.findViewById(R.id.news_title_field)
    private val tvAuthorName: TextView? = view.findViewById(net.alsatro.english.R.id.news_author_name_field)

    private val ivImage: ImageView? = view.findViewById(R.id.image_url)
    private val ivAuthorImage: CircleImageView? = view.findViewById(net.alsatro.english.R.id.image_author)

    private val mTypefaceTitle: Typeface?

    init {
        this.mTypefaceTitle = FontCache.getTypeface(context.resources
                .getString(net.alsatro.english.R.string.font_style_bold), context)
    }

    override fun fillView(newsItem: BlockContent, favoriteIdsList: List<String>) {
        super.fillView(newsItem, viewType, favoriteIdsList)

        // The title must be non-null, because the !! throws otherwise.
        tvTitle?.text = newsItem.title!!.contentColumn

        // Visibility is set in both branches because a recycled holder may still show the state of
        // the item it held before. An item with no author name collapses the field.
        if (newsItem.authorName == null) {
            if (tvAuthorName != null) {
                tvAuthorName.visibility = View.GONE
            }
        } else {
            if (tvAuthorName != null) {
                tvAuthorName.visibility = View.VISIBLE
            }
            tvAuthorName?.text = newsItem.authorName
        }

        // The author image is loaded at the small size. If no image helper was passed, the view is
        // made visible but nothing new is loaded into it.
        if (newsItem.authorImage == null) {
            if (ivAuthorImage != null) {
                ivAuthorImage.visibility = View.GONE
            }
        } else {
            if (ivAuthorImage != null) {
                ivAuthorImage.visibility = View.VISIBLE
            }
            if (onUIThreadViewFunctions != null) {
                onUIThreadViewFunctions.populateImage(ivAuthorImage, newsItem.authorImage, AJImageSizeHelper.SMALL_IMAGE_SIZE)
            }
        }

        // The bold face may be null, in which case the title and author name keep their default
        // face.
        if (mTypefaceTitle != null) {
            tvTitle?.typeface = mTypefaceTitle
            tvAuthorName?.typeface = mTypefaceTitle
        }

        // 18: blog with header image, 25: blog without header image
        when (viewType) {
            // Any view type other than 18 or 25 leaves the header image's visibility as it was.
            18 -> {
                ivImage?.visibility = View.VISIBLE
                if (onUIThreadViewFunctions != null) {
                    onUIThreadViewFunctions.populateImage(ivImage, newsItem.image, AJImageSizeHelper.getImageSizeForViewType(viewType))
                }
            }
            25 -> ivImage?.visibility = View.GONE
        }// no image for Blog no header news item
    }

}
