/*
 * Holder for video news blocks. fillView lets DefaultViewHolder do the shared binding, then sets
 * the title and topic text, applies the bold font, and chooses the image source by viewType.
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

class VideoNewsViewHolder(view: View, context: Context, onUIThreadViewFunctions: OnUIThreadViewFunctions?,
                          private val viewType: Int) : DefaultViewHolder(view, context, onUIThreadViewFunctions) {
    val tvTitle: TextView?
    val tvTopic: TextView?
    private val ivImage: ImageView?
    override fun fillView(newsItem: BlockContent, favoriteIdsList: List<String>) {
        // The overload that also takes viewType is the one called here.
        super.fillView(newsItem, viewType, favoriteIdsList)
        tvTitle?.text = newsItem.title.contentColumn
        tvTopic?.text = newsItem.topic

        val typeFaceStylePath = context?.resources?.getString(net.alsatro.english.R.string.font_style_bold)
        // This throws if context is null. When FontCache returns null, both fields keep their
        // current typeface.
        val myTexFace = FontCache.getTypeface(typeFaceStylePath, context!!)
        if (myTexFace != null) {
            tvTitle?.typeface = myTexFace
            tvTopic?.typeface = myTexFace
        }
        // These view types show the video image, the next ones the regular image
        if (viewType == 16 || viewType == 30) {
            // The image size depends on the view type and comes from AJImageSizeHelper.
            onUIThreadViewFunctions?.populateImage(ivImage, newsItem.videoImage, AJImageSizeHelper.getImageSizeForViewType(viewType))
        } else if (viewType == 34 || viewType == 35 || viewType == 38 || viewType == 39) {
            // Any other viewType leaves ivImage untouched.
            onUIThreadViewFunctions?.populateImage(ivImage, newsItem.image, AJImageSizeHelper.getImageSizeForViewType(viewType))
        }
    }

    /**
     * The vals declared without initializers are assigned here, during construction and before any
     * fillView call.
     */
    init {
        tvTitle = view.findViewById(R.id.news_title_field)
        tvTopic = view.findViewById(net.alsatro.english.R.id.story_caption)
        ivImage = view.findViewById(R.id.image_url)
    }
}
