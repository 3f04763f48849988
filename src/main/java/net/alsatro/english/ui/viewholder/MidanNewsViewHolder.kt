/*
 * Binds a news block to one of three card layouts, chosen by viewType. The shared binding is left
 * to DefaultViewHolder. This class sets the title text and bold typeface, then loads the image at
 * the size AJImageSizeHelper gives for the view type.
 */
package net.alsatro.english.ui.viewholder

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import net.alsatro.arabic.R
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.model.BlockContent
import net.alsatro.english.ui.AJImageSizeHelper
import net.alsatro.english.util.FontCache

class MidanNewsViewHolder(
    view: View,
    context: Context,
    onUIThreadViewFunctions: OnUIThreadViewFunctions?,
    private val viewType: Int
)
    : DefaultViewHolder(view, context, onUIThreadViewFunctions) {

    /**
     * Nullable, so a layout without a title field skips both the text and the typeface.
     */
    private val tvTitle: TextView? = view.findViewById(R.id.news_title_field)
    private val ivImage = view.findViewById<ImageView>(R.id.image_url)
    private val ivPlay: ImageView? = view.findViewById(net.alsatro.english.R.id.iv_play_icon)
    private val mTypefaceTitle: Typeface? = FontCache.getTypeface(context.resources.getString(net.alsatro.english.R.string.font_style_bold), context)

    override fun fillView(newsItem: BlockContent,
                          favoriteIdsList: List<String>) {
        // The two-argument override forwards to the base class's three-argument fillView and
        // passes the viewType stored at construction.
        super.fillView(newsItem,viewType, favoriteIdsList)
        if (tvTitle != null) {
            tvTitle.text = newsItem.title.contentColumn
        }
        if (mTypefaceTitle != null && tvTitle != null) {
            tvTitle.typeface = mTypefaceTitle
        }

        // Types 13 and 14 only load the image. Type 15 also shows the play icon when the block has
        // a Brightcove id. Any other value loads no image here.
        when (viewType) {

            13 -> {
                onUIThreadViewFunctions?.populateImage(ivImage, newsItem.image, AJImageSizeHelper.getImageSizeForViewType(viewType))
            }

            14 -> {
                onUIThreadViewFunctions?.populateImage(ivImage, newsItem.image, AJImageSizeHelper.getImageSizeForViewType(viewType))
            }

            15 -> {
                ivPlay?.visibility = if (newsItem.brightcoveID == null) View.GONE else View.VISIBLE
                onUIThreadViewFunctions?.populateImage(ivImage, newsItem.image, AJImageSizeHelper.getImageSizeForViewType(viewType))
            }
        }
    }
}
