/*
 * Binds a card news item. The base class wires the buttons and row click, and then the title gets
 * its text. The title and topic caption get the bold face, and the image is loaded at the size for
 * the holder's view type. The class is open, and CaricatureNewsViewHolder reuses it as is.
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

open class CardNewsViewHolder(view: View, context: Context, onUIThreadViewFunctions: OnUIThreadViewFunctions?, private val viewType: Int) : DefaultViewHolder(view, context, onUIThreadViewFunctions) {

    private val tvTitle: TextView? = view.findViewById(R.id.news_title_field)
    /**
     * The topic caption only gets its typeface here; this class does not set its text.
     */
    private val tvTopic: TextView? = view.findViewById(net.alsatro.english.R.id.story_caption)
    private val ivImage: ImageView?

    private val mTypefaceTitle: Typeface?

    init {
        ivImage = view.findViewById(R.id.image_url)

        this.mTypefaceTitle = FontCache.getTypeface(context.resources
                .getString(net.alsatro.english.R.string.font_style_bold), context)
    }

    override fun fillView(newsItem: BlockContent, favoriteIdsList: List<String>) {
        super.fillView(newsItem, this.viewType, favoriteIdsList)

        if (tvTitle != null) {
            // The !! throws if the item has no title, but only when the layout has a title view.
            tvTitle.text = newsItem.title!!.contentColumn
        }

        if (mTypefaceTitle != null) {
            tvTitle?.typeface = mTypefaceTitle
            tvTopic?.typeface = mTypefaceTitle
        }

        // The image view may be null if the layout lacks it, and it is passed on unchanged to
        // populateImage.
        if (onUIThreadViewFunctions != null)
            onUIThreadViewFunctions.populateImage(ivImage, newsItem.image, AJImageSizeHelper.getImageSizeForViewType(this.viewType))
    }

}
