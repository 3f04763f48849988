/*
 * Row holder for a user's saved articles. setData rebuilds a News from the stored JSON string and
 * fills in the image, title, date and summary. setFavoriteAction wires the favorite button to
 * delete the saved entry. The holder is its own coroutine scope on the main dispatcher, so the
 * delete is launched from the click and its result updates views directly. A successful removal
 * edits the parent fragment's favoriteNews list and then refreshes the whole adapter.
 */
package net.alsatro.english.ui.viewholder

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.base.helper.applyLightStyle
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.controller.ArticleController
import net.alsatro.english.controller.ImageController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.controller.SectionIntentController
import net.alsatro.english.controller.UserController
import net.alsatro.english.model.FavoritesNews
import net.alsatro.english.model.News
import net.alsatro.english.ui.AJImageSizeHelper
import net.alsatro.english.ui.fragment.personaltitle.ArticlesPersonalTitleFragment
import net.alsatro.english.util.DateStringUtils

class ArticlePersonalTitleViewHolder(view: View) : RecyclerView.ViewHolder(view), CoroutineScope {

    private val titleTextView: TextView = view.findViewById(R.id.section_title)
    private val contentTextView: TextView = view.findViewById(R.id.paragraphTextView)
    private val articleImage: ImageView = view.findViewById(R.id.article_image)
    private val dateTextView: TextView = view.findViewById(R.id.dateTextView)
    private val summaryLayout: LinearLayout = view.findViewById(R.id.summaryLayout)
    internal val favoriteBtn: Button = view.findViewById(R.id.favorite_article_btn)
    private val clockImageView: ImageView = view.findViewById(R.id.clockImageView)

    init {
        // The button starts visible with the active icon; setData resets the icon again on every
        // bind.
        favoriteBtn.visibility = View.VISIBLE
        favoriteBtn.setBackgroundResource(R.drawable.icon_favorite_active)

        contentTextView.applyPlainStyle()
        titleTextView.applyBoldStyle()
        dateTextView.applyLightStyle()


    }

    /**
     * Main dispatcher only, with no Job, so coroutines launched here run on the UI thread and
     * their bodies may touch views.
     */
    override val coroutineContext: MainCoroutineDispatcher
        get() = Dispatchers.Main

    fun setData(userNews: FavoritesNews) {
        val news = News.fromCustomJSONString(userNews.jsonString)
        // A failed delete on the row this holder showed before left the inactive icon.
        favoriteBtn.setBackgroundResource(R.drawable.icon_favorite_active)

        setImage(news.imageUrl)

        titleTextView.text = news.title?.contentColumn

        clickEvent(news)

        // A pubDate of 0 means no date. Clock and date become invisible rather than gone, so the
        // row keeps its layout space.
        if (news.pubDate == 0L) {
            clockImageView.visibility = View.INVISIBLE
            dateTextView.visibility = View.INVISIBLE
        } else {
            clockImageView.visibility = View.VISIBLE
            dateTextView.visibility = View.VISIBLE
            val context = itemView.context
            dateTextView.text = DateStringUtils.getFormattedDateForNewsGrid(context, news.pubDate)
        }

        // Null and empty summaries both hide the block; setContent shows it again, which a
        // recycled holder that hid it earlier needs.
        if (news.summary?.contentColumn.isNullOrEmpty()) {
            summaryLayout.visibility = View.GONE
        } else {
            setContent(news.summary?.contentColumn)
        }
    }

    private fun clickEvent(news: News) {
        itemView.setOnClickListener {
            // The content type is set on the parsed News before the detail screen opens, passing
            // the my_feed string and the "MY_FEED" tag.
            news.contentType = "item"
            SectionIntentController.goToArticleDetail(itemView.context, news, itemView.context.getString(R.string.my_feed), "", "MY_FEED")
        }
    }

    private fun setImage(url: String?) {
        // The URL is first resized to the extra large 16:9 size; if that gives null, the image
        // view keeps whatever it showed before.
        val link = ImageUrlController.resizeImage(url, AJImageSizeHelper.EXTRA_LARGE_IMAGE_SIZE_16_9)
        link?.let {
            ImageController.loadImage(link, R.drawable.default_image_loader, articleImage)
        }
    }

    fun setFavoriteAction(news: News, parent: Fragment?, adapter: RecyclerView.Adapter<*>) {
        favoriteBtn.setOnClickListener {
            // Without stored user info, the click does nothing.
            if (UserController.hasUserInfo(itemView.context)) {
                launch {
                    // On success drop the article from the list, otherwise show the inactive icon.
                    if (ArticleController.deleteCollection(news.guid)) {

                        // Removal from the list only happens when the parent is the personal title
                        // fragment; any other parent, or null, leaves the list as it is even after
                        // a successful delete.
                        if (parent is ArticlesPersonalTitleFragment) {
                            val listFavorite = parent.favoriteNews
                            // Matched by guid, so only the first entry with that guid is removed.
                            listFavorite.find { it.guid == news.guid }?.also {
                                listFavorite.remove(it)
                            }

                            // An emptied list switches the fragment to its empty state before the
                            // adapter redraws all rows.
                            if (listFavorite.isEmpty()) {
                                parent.showEmptyState()
                            }

                            adapter.notifyDataSetChanged()
                        }
                    } else {
                        favoriteBtn.setBackgroundResource(R.drawable.icon_favorite)
                    }
                }
            }
        }
    }

    private fun setContent(content: String?) {
        summaryLayout.visibility = View.VISIBLE
        contentTextView.text = content
        // The summary is shown at size 21 in scaled pixels and capped at two lines.
        contentTextView.textSize = 21f
        contentTextView.maxLines = 2
    }

}
