/*
 * Feeds a ViewPager with one gallery page per News item, in reverse of the given order. Each page
 * is inflated, filled and added to the container in instantiateItem and removed in destroyItem.
 * The inflated view also serves as the page key, which isViewFromObject checks by identity.
 * Tapping a page rewrites that item's fields and then calls the supplied callback.
 */
package net.alsatro.english.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.model.News
import net.alsatro.english.ui.widget.FadeInNetworkImageView

class BrowseImageGalleryAdapter(news: List<News>, private val categoryContentType: String,
                                private val categoryTitle: String,
                                private val onClickItem: (News, String) -> Unit) : PagerAdapter() {

    /**
     * Read only when a page is instantiated, so a change affects pages created afterwards, not
     * ones already shown.
     */
    var showPlayIcon: Boolean = false
    /**
     * Reversed copy: position 0 shows the last item of the passed list, so [a, b, c] pages as c,
     * b, a.
     */
    private val news = news.reversed()

    override fun getCount(): Int {
        return news.size
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val li = LayoutInflater.from(container.context)
        val layout = li.inflate(R.layout.browse_topic_gallery_item, container, false)

        val news = news[position]

        val topTopicImage = layout.findViewById<FadeInNetworkImageView>(R.id.browse_top_topic_image)
        val topTopicTitle = layout.findViewById<TextView>(R.id.browse_top_topic_title)
        val topTopicSubtitle = layout.findViewById<TextView>(R.id.browse_top_topic_subtitle)
        val playIcon = layout.findViewById<ImageView>(R.id.video_play_icon)

        topTopicTitle?.let { it.text = news.nameCDataSection }
        topTopicSubtitle?.let { it.text = news.category?.toUpperCase() }
        topTopicSubtitle?.let { it.applyBoldStyle() }
        topTopicTitle?.let { it.applyBoldStyle() }

        topTopicImage?.let {
            // Setting the URL is deferred to the view's message queue rather than done during
            // inflation.
            it.post { it.setImageUrl(news.imageUrl) }
        }

        layout.setOnClickListener {
            // The tapped item is changed before the callback: its content type becomes the
            // category's, and its category becomes its own title.
            news.contentType = categoryContentType
            news.category = news.nameCDataSection
            onClickItem.invoke(news, categoryTitle)
        }
        playIcon?.let {
            playIcon.visibility = if (showPlayIcon) View.VISIBLE else View.GONE
        }
        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Return true if obj is equal to view.
        return view === obj

    }
}
