/*
 * RecyclerView holder for a saved-topic card. setNews parses the stored JSON into a News object,
 * then fills the image, the title and the section label. It also installs a click listener that
 * opens article detail for that News. The card's favorite button is always made visible when the
 * holder is created.
 */
package net.alsatro.english.ui.viewholder

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.controller.SectionIntentController
import net.alsatro.english.model.FavoritesNews
import net.alsatro.english.model.News
import net.alsatro.english.ui.widget.FadeInNetworkImageView

/**
 * ViewHolder class for personal topic title cards.
 */
class TopicsPersonalTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Readable from outside, but only setNews assigns it.
     */
    var news: News? = null
        private set
    private val mTitleTextView: TextView?
    private val mSectionTextView: TextView?
    private var mUserNews: FavoritesNews? = null
    private var mTitle: String? = null
    private var mTopicImage: FadeInNetworkImageView? = null
    var favoriteBtn : Button

    init {
        mTitleTextView = view.findViewById(R.id.section_title)
        mSectionTextView = view.findViewById(R.id.sectionText)
        mTopicImage = view.findViewById(R.id.topic_image)
        favoriteBtn = view.findViewById(R.id.favorite_topic_button)
        favoriteBtn.visibility = View.VISIBLE
        mSectionTextView?.applyBoldStyle()
        mTitleTextView?.applyBoldStyle()
    }

    fun setNews(userNews: FavoritesNews) {
        mUserNews = userNews
        news = News.fromCustomJSONString(mUserNews?.jsonString)
        mTopicImage?.apply {
            // post queues the image load to run later on the view's thread instead of inside this
            // bind call.
            post {
                setImageUrl(news?.imageUrl)
            }
        }
        // Category wins when it is non-empty. For example, category "Sport" shows "Sport", while
        // an empty or null category falls back to the title's contentColumn.
        mTitle = if (!news?.category.isNullOrEmpty()) {
            news?.category
        } else {
            news?.title?.contentColumn
        }
        mTitleTextView?.text = mTitle
        setNameSection(news?.sectionTitle)
        onClickEvent(news)
    }


    private fun onClickEvent(news: News?) {
        itemView.setOnClickListener {
            // A stored isCollection of 1 opens the item as a "collection"; any other value opens
            // it as an "item".
            val type: String = if (mUserNews?.isCollection == USER_NEWS_COLLECTION) {
                "collection"
            } else {
                "item"
            }
            // This mutates the same News instance held by the holder, so its contentType and
            // category change before navigation.
            news?.contentType = type
            news?.category = mTitle
            SectionIntentController.goToArticleDetail(itemView.context, news, mUserNews?.mediaType,
                    this@TopicsPersonalTitleViewHolder.news?.sectionTitle, itemView.context.getString(R.string.my_feed), "","MY_FEED")
        }
    }

    private fun setNameSection(nameSection: String?) {
        // Upper-cased with the default locale. A textSize set as a plain float is in sp.
        mSectionTextView?.text = nameSection?.toUpperCase()
        mSectionTextView?.textSize = 21f
        mSectionTextView?.maxLines = 2
    }

    companion object {
        private const val USER_NEWS_COLLECTION = 1
    }
}
