/*
 * Binds a plain news row. The base class buttons and row click come first, then the image at the
 * size for the view type, then the title in the bold face.
 */
package net.alsatro.english.ui.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import net.alsatro.arabic.R
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.model.BlockContent
import net.alsatro.english.ui.AJImageSizeHelper
import net.alsatro.english.util.FontCache

class DefaultNewsViewHolder(view: View, context: Context, onUIThreadViewFunctions: OnUIThreadViewFunctions?, private val viewType: Int) : DefaultViewHolder(view, context, onUIThreadViewFunctions) {

    private val tvTitle: TextView? = view.findViewById(R.id.news_title_field)
    private val ivImage: ImageView? = view.findViewById(R.id.image_url)

    override fun fillView(newsItem: BlockContent, favoriteIdsList: List<String>) {
        super.fillView(newsItem, viewType, favoriteIdsList)
        // Without an image helper nothing is loaded, and the image view keeps whatever it showed.
        if (onUIThreadViewFunctions != null) {
            onUIThreadViewFunctions.populateImage(ivImage, newsItem.image, AJImageSizeHelper.getImageSizeForViewType(this.viewType))
        }

        // The title must be non-null, because the !! throws otherwise.
        tvTitle?.text = newsItem.title!!.contentColumn

        // Unlike the other holders, this one looks up the bold face on every bind, and a null
        // context throws here.
        val mTypefaceTitle = FontCache.getTypeface(context?.getString(net.alsatro.english.R.string.font_style_bold), context
                ?: throw NullPointerException())

        if (mTypefaceTitle != null) {
            tvTitle?.typeface = mTypefaceTitle
        }
    }

}
