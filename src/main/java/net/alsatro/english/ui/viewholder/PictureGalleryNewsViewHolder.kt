/*
 * Binds a news block into a picture-gallery card with one large image and three small ones. The
 * constructor looks up the title, the count label and the four image views, and it loads two
 * typefaces from FontCache. fillView sets the text and fonts, sends up to four image URLs to the
 * injected OnUIThreadViewFunctions for loading, and wires the click handlers. The image loading
 * and the click handlers are set only when the block has an image list.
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

class PictureGalleryNewsViewHolder(
    private val container: View, context: Context,
    onUIThreadViewFunctions: OnUIThreadViewFunctions?,
    private val viewType: Int
) : DefaultViewHolder(container, context, onUIThreadViewFunctions) {

    private val tvTitle: TextView = container.findViewById(R.id.news_title_field)
    private val tvImageCount: TextView = container.findViewById(net.alsatro.english.R.id.tv_gallery_count)
    private val ivImage: ImageView = container.findViewById(R.id.image_url)
    private val ivImageSmall1: ImageView = container.findViewById(net.alsatro.english.R.id.image_url2)
    private val ivImageSmall2: ImageView = container.findViewById(net.alsatro.english.R.id.image_url3)
    private val ivImageSmall3: ImageView = container.findViewById(net.alsatro.english.R.id.image_url4)

    /**
     * The font lookup can return null, so fillView keeps each view's default typeface when no font
     * is found.
     */
    private val mTypefaceTitle: Typeface? = FontCache
        .getTypeface(
            context.resources.getString(net.alsatro.english.R.string.font_style_bold), context
        )
    private val mTypefaceImageCount: Typeface? = FontCache
        .getTypeface(
            context.resources
                .getString(net.alsatro.english.R.string.font_style_normal), context
        )

    /**
     * The base fillView is given the stored viewType, which the two-argument override signature
     * doesn't carry.
     */
    override fun fillView(newsItem: BlockContent, favoriteIdsList: List<String>) {
        super.fillView(newsItem, viewType, favoriteIdsList)
        tvTitle.text = newsItem.title.contentColumn
        if (mTypefaceTitle != null) {
            tvTitle.typeface = mTypefaceTitle
        }
        if (mTypefaceImageCount != null) {
            tvImageCount.typeface = mTypefaceImageCount
        }
        val images = newsItem.images
        if (images != null) {
            val size = images.size
            // The label counts only the images beyond the four shown: 7 images give "+3", and 4 or
            // fewer give an empty label.
            tvImageCount.text = if (size > 4) "+" + (size - 4) else ""
            // A gallery with fewer than four images leaves the missing places empty.
            onUIThreadViewFunctions?.populateImage(ivImage, images.getOrNull(0)?.url, AJImageSizeHelper.getImageSizeForViewType(viewType))
            // The small slots are filled in reverse order, so image 1 goes to ivImageSmall3 and
            // image 3 to ivImageSmall1. The click handlers below pass the same indices, so tapping
            // a thumbnail opens the gallery at the image it shows.
            onUIThreadViewFunctions?.populateImage(ivImageSmall3, images.getOrNull(1)?.url, AJImageSizeHelper.getImageSizeForViewType(37))
            onUIThreadViewFunctions?.populateImage(ivImageSmall2, images.getOrNull(2)?.url, AJImageSizeHelper.getImageSizeForViewType(37))
            onUIThreadViewFunctions?.populateImage(ivImageSmall1, images.getOrNull(3)?.url, AJImageSizeHelper.getImageSizeForViewType(37))
            // Tapping the card outside the images opens the article detail, while each image opens
            // the gallery viewer at its own position.
            container.setOnClickListener {
                onUIThreadViewFunctions?.viewOpenNewsDetail(container, newsItem, 0)
            }
            ivImage.setOnClickListener {
                onUIThreadViewFunctions?.viewPictureGallery(container, newsItem, 0, false)
            }
            ivImageSmall1.setOnClickListener {
                onUIThreadViewFunctions?.viewPictureGallery(container, newsItem, 3, false)
            }
            ivImageSmall2.setOnClickListener {
                onUIThreadViewFunctions?.viewPictureGallery(container, newsItem, 2, false)
            }
            ivImageSmall3.setOnClickListener {
                onUIThreadViewFunctions?.viewPictureGallery(container, newsItem, 1, false)
            }
        }
    }
}
