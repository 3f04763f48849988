/*
 * Binds a News search result into a row with a title, an optional date and clock icon, and a
 * thumbnail. The constructor applies fixed styling once. setData fills the row and makes a tap
 * open the article detail screen, labelled as coming from search.
 */
package net.alsatro.english.ui.viewholder

import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.base.helper.applyLightStyle
import net.alsatro.english.controller.SectionIntentController
import net.alsatro.english.model.News
import net.alsatro.english.ui.widget.FadeInNetworkImageView
import net.alsatro.english.util.DateStringUtils

class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val titleTextView: TextView? = view.findViewById(R.id.titleSuggestText)
    private val dateTextView: TextView? = view.findViewById(R.id.dateTextView)
    private val clockImageView: ImageView? = view.findViewById(R.id.clockImageView)
    private val imageView: FadeInNetworkImageView? = view.findViewById(R.id.imageSuggested)

    /**
     * This styling stays the same for every bound item, so it is applied once per holder instead
     * of on each bind.
     */
    init {
        dateTextView?.setTextColor(Color.BLACK)
        clockImageView?.background = view.resources.getDrawable(R.drawable.time)
        titleTextView?.applyBoldStyle()
    }

    @Suppress("DEPRECATION")
    fun setData(news: News) {
        // The title may contain HTML markup, which is rendered as styled text. The annotation
        // suppresses the warning for the deprecated single-argument fromHtml.
        titleTextView?.text = Html.fromHtml(news.title.contentColumn)
        // A pubDate of zero or less hides both the date and the clock icon. Both branches set the
        // visibility, because a recycled row may still show the state from its last item.
        if (news.pubDate > 0) {
            dateTextView?.visibility = View.VISIBLE
            clockImageView?.visibility = View.VISIBLE
            dateTextView?.text = DateStringUtils.getFormattedDateForNewsGrid(
                itemView.context, news.pubDate
            )
            dateTextView?.applyLightStyle()
        } else {
            dateTextView?.visibility = View.GONE
            clockImageView?.visibility = View.GONE
        }
        itemView.setOnClickListener {
            // The model's contentType is overwritten before navigating, so the detail screen
            // receives the news item marked as "item".
            news.contentType = "item"
            SectionIntentController.goToArticleDetail(itemView.context,
                news,
                itemView.context.getString(R.string.title_article_detail_back),
                "",
                "SEARCH")
        }
        // The thumbnail is loaded through the application's shared image loader.
        imageView?.post { imageView.setImageUrl(news.imageUrl, AlJazeeraApplication.getInstance().imageLoader) }

    }
}
