/*
 * Binds a News item to a card with a large image, a bold title, an optional publication time and a
 * two-line summary.
 */
package net.alsatro.english.ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.base.helper.applyLightStyle
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.controller.ImageController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.model.News
import net.alsatro.english.ui.AJImageSizeHelper
import net.alsatro.english.util.DateStringUtils

class NewsCollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleTextView: TextView? = view.findViewById(R.id.section_title)
    private val articleImage: ImageView? = view.findViewById(R.id.article_image)
    private val newsElapsedTimeField: TextView? = view.findViewById(R.id.dateTextView)
    private val summaryTextView: TextView? = view.findViewById(R.id.paragraphTextView)
    private val timeLayout: RelativeLayout? = view.findViewById(R.id.time_layout)
    fun setData(news: News) {
        val url = ImageUrlController.resizeImage(news.imageUrl, AJImageSizeHelper.LARGE_IMAGE_SIZE)
        // The image loads only when a resized URL comes back. The `!!` then throws if the layout
        // has no article_image.
        if (url != null) {
            ImageController.loadImage(url, R.drawable.default_image_loader, articleImage!!)
        }
        titleTextView?.text = news.title.contentColumn
        titleTextView?.applyBoldStyle()
        // A date of 0 or less counts as missing. The time row is made INVISIBLE rather than GONE,
        // so it keeps its space and the card keeps the same height.
        if (news.pubDate > 0) {
            timeLayout?.visibility = View.VISIBLE
            newsElapsedTimeField?.text = DateStringUtils.getFormattedDateForNewsGrid(itemView.context, news.pubDate)
            newsElapsedTimeField?.applyLightStyle()
        } else {
            timeLayout?.visibility = View.INVISIBLE
        }
        // The size set last wins. Whatever applyPlainStyle does, the summary ends at 21 sp,
        // because TextView.setTextSize(float) takes sp, and it is cut to two lines.
        summaryTextView?.textSize = 18f
        summaryTextView?.text = news.summary?.contentColumn
        summaryTextView?.applyPlainStyle()
        summaryTextView?.textSize = 21f
        summaryTextView?.maxLines = 2
    }
}
