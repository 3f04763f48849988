/*
 * Binds a BlockContent news item into a developing-news card. After the base class fills the
 * shared fields, it sets the title, applies cached bold and normal typefaces and loads the image
 * at the size for this row's view type. It shows or hides the summary only for view types 10 and
 * 12.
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

class DevelopingNewsViewHolder(view: View, context: Context, onUIThreadViewFunctions: OnUIThreadViewFunctions?, private val viewType: Int) : DefaultViewHolder(view, context, onUIThreadViewFunctions){

    private val tvTitle = view.findViewById<TextView>(R.id.news_title_field)
    private val tvSummary = view.findViewById<TextView>(R.id.news_summary_field)
    private val tvCaption = view.findViewById<TextView>(R.id.story_caption)
    private val ivImage = view.findViewById<ImageView>(R.id.image_url)
    private val mTypefaceTitle = FontCache.getTypeface(context.resources.getString(R.string.font_style_bold), context)
    private val mTypefaceSummary = FontCache.getTypeface(context.resources.getString(R.string.font_style_normal), context)

    override fun fillView(newsItem: BlockContent, favoriteIdsList: List<String>) {
        // Passes the stored viewType to the base overload, since this override does not receive
        // it.
        super.fillView(newsItem, viewType, favoriteIdsList)
        tvTitle?.text = newsItem.title.contentColumn
        // The bold typeface also goes on the caption; if FontCache returns null, both keep their
        // layout font.
        mTypefaceTitle?.let {
            tvTitle?.typeface = it
            tvCaption?.typeface = it
        }
        ivImage?.visibility = View.VISIBLE
        onUIThreadViewFunctions?.populateImage(ivImage, newsItem.image, AJImageSizeHelper.getImageSizeForViewType(viewType))
        // For any other view type the summary is left untouched, so it keeps whatever visibility
        // and text the layout or an earlier bind gave it.
        when(viewType){
            10, 12 -> {
                if (newsItem.hasSummary) {
                    tvSummary?.visibility = View.VISIBLE
                    tvSummary?.text = newsItem.summary.contentColumn
                    mTypefaceSummary?.let { tvSummary?.typeface = it }
                } else {
                    tvSummary?.visibility = View.GONE
                }
            }
        }
    }
}
