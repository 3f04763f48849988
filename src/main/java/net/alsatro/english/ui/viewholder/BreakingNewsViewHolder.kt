/*
 * Binds a breaking news item. After the base class sets up the buttons and row click, it writes
 * the title, gives the title and caption the bold face, and then chooses the layout by view type.
 * Types 7 and 9 load the image at the size for that type and show the summary when the item has
 * one. Type 8 hides both the image and the summary.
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

class BreakingNewsViewHolder(view: View, context: Context, onUIThreadViewFunctions: OnUIThreadViewFunctions?, private val viewType: Int) : DefaultViewHolder(view, context, onUIThreadViewFunctions) {

    private val tvTitle: TextView
    private val tvSummary: TextView
    private val tvCaption: TextView
    private val ivImage: ImageView

    private val mTypefaceTitle: Typeface?
    private val mTypefaceSummary: Typeface?

    init {
        tvTitle = view.findViewById(R.id.news_title_field)
        tvSummary = view.findViewById(net.alsatro.english.R.id.news_summary_field)
        tvCaption = view.findViewById(net.alsatro.english.R.id.story_caption)
        ivImage = view.findViewById(R.id.image_url)

        // Both faces are looked up once per holder and may come back null, in which case the views
        // keep their default face.
        this.mTypefaceTitle = FontCache.getTypeface(context.resources
                .getString(net.alsatro.english.R.string.font_style_bold), context)
        this.mTypefaceSummary = FontCache.getTypeface(context.resources
                .getString(net.alsatro.english.R.string.font_style_normal), context)
    }

    override fun fillView(newsItem: BlockContent, favoriteIdsList: List<String>) {
        super.fillView(newsItem, viewType, favoriteIdsList)

        tvTitle.text = newsItem.title!!.contentColumn

        if (mTypefaceTitle != null) {
            tvTitle.typeface = mTypefaceTitle
            tvCaption.typeface = mTypefaceTitle
        }

        // 7 and 9 show image and summary, 8 shows the title only
        when (viewType) {
            7, 9 -> {
                if (onUIThreadViewFunctions != null) {
                    // The image is made visible only when there is a helper to load it; without
                    // one, its visibility stays as it was.
                    ivImage.visibility = View.VISIBLE
                    onUIThreadViewFunctions.populateImage(ivImage, newsItem.image, AJImageSizeHelper.getImageSizeForViewType(viewType))
                }

                // The !! below assumes that hasSummary being true means the summary is set, and it
                // throws if not.
                if (newsItem.hasSummary) {
                    tvSummary.visibility = View.VISIBLE
                    tvSummary.text = newsItem.summary!!.contentColumn
                    if (mTypefaceSummary != null)
                        tvSummary.typeface = mTypefaceSummary
                } else {
                    tvSummary.visibility = View.GONE
                }
            }
            // Type 8 shows the title only. View types not listed here leave image and summary
            // visibility unchanged.
            8 -> {
                tvSummary.visibility = View.GONE
                ivImage.visibility = View.GONE
            }
        }
    }

}
