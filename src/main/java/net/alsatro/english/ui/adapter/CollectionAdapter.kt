/*
 * Shows a collection as a list whose row 0 is a header and whose later rows map to the news items,
 * offset by one: row p shows mNews[p-1]. Items whose guid is exactly "ad" become ad rows, and
 * every other item becomes a news row. The header binds data from the shared bundle and hosts a
 * favourite toggle. The toggle launches main-thread coroutines that add or remove the collection,
 * then recolour the button and update the stored flags from the result. Tapping a news row opens
 * article detail and passes along the offline article list built at construction.
 */
package net.alsatro.english.ui.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import net.alsatro.english.R
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ArticleController
import net.alsatro.english.controller.SectionIntentController
import net.alsatro.english.controller.UserController
import net.alsatro.english.model.News
import net.alsatro.english.model.article.ArticleOffline
import net.alsatro.english.model.responses.SectionResponseModel
import net.alsatro.english.ui.viewholder.NewsCollectionViewHolder
import net.alsatro.english.ui.viewholder.section.HeaderViewHolder
import net.alsatro.english.ui.viewholder.section.SectionAdViewHolder
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils
import net.alsatro.english.util.isValid

class CollectionAdapter(
        private val header : View,
        private val sectionModel: SectionResponseModel,
        private val bundle: Bundle,
        private val context : Context,
        private var isFavorite: Boolean,
        private val title: String,
        private val guid: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    CoroutineScope {

    /**
     * Null when the response has no data or no news list; getItemCount then reports zero rows, so
     * not even the header is shown.
     */
    private val mNews = sectionModel.data?.newsModels
    private var mHeaderViewHolder: HeaderViewHolder? = null
    private var mNewsCoverIsSelect = false
    /**
     * Built once in init, and only when the "swipeable-articles" preference is set; otherwise it
     * stays null and each opened article receives null.
     */
    private var mGuids : List<ArticleOffline>? =null

    /**
     * Keeps list order and includes only items whose guid passes isValid; a null feed gives an
     * empty list.
     */
    private fun getGuids(feed: List<News>?): List<ArticleOffline> {
        val guids = mutableListOf<ArticleOffline>()
        if (feed != null) {
            for (n in feed) {
                if (n.guid.isValid())
                    guids.add(n.dataForOffline)
            }
        }
        return guids
    }

    /**
     * Uses the same one-row offset, so position 3 checks the third news item; position 0 looks up
     * index -1, which getOrNull turns into null and so false.
     */
    fun isAd(position : Int) : Boolean {
        return "ad" == mNews?.getOrNull(position-1)?.guid
    }

    /**
     * Coroutines launched by the favourite toggle run on the main dispatcher, so their results may
     * touch views directly.
     */
    override val coroutineContext: MainCoroutineDispatcher
        get() = Dispatchers.Main

    companion object {
        private const val ITEM_VIEW_TYPE_HEADER = 0
        private const val ITEM_VIEW_TYPE_ITEM = 1
        private const val ITEM_VIEW_TYPE_AD = 2
    }

    init {
        if (PreferenceHelper.getBooleanPreference("swipeable-articles", context)) {
            mGuids = getGuids(mNews)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_HEADER -> HeaderViewHolder(header)
            ITEM_VIEW_TYPE_AD -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_ad, parent, false)
                SectionAdViewHolder(view, context)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_section, parent, false)
                NewsCollectionViewHolder(view)
            }
        }
    }

    /**
     * Only ad holders are told about attach and detach; other row types are passed straight to the
     * default handling.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is SectionAdViewHolder) {
            holder.onViewAttachedToWindow()
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is SectionAdViewHolder) {
            holder.onViewDetachedFromWindow()
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isHeader(position)) {
            // The header holder is kept so that favourite results arriving later can recolour its
            // button.
            mHeaderViewHolder = holder as HeaderViewHolder
            var  images : String = ""
            sectionModel.data?.header?.imageURL?.let {
                images = it
            }

            // Writes "images" into the shared bundle only for a non-empty URL; otherwise any value
            // already stored there is left unchanged.
            if (images.isNotEmpty()) {
                bundle.putString("images", images)
            }

            mHeaderViewHolder?.setInformation(bundle)
            // Each rebind resets the toggle from isFavorite, which the coroutines change only when
            // a request succeeds.
            mNewsCoverIsSelect = isFavorite
            if (mNewsCoverIsSelect) {
                mHeaderViewHolder?.favoritesButton?.setBackgroundResource(R.drawable.icon_tag)
            } else {
                mHeaderViewHolder?.favoritesButton?.setBackgroundResource(R.drawable.ic_tag_grey)
            }

            mHeaderViewHolder?.favoritesButton?.setOnClickListener {
                AnalyticsController.trackerEvent("OnClick_FavoriteCollection")
                setFavorite()
            }
        } else {
            if (isAd(position)) {
                val adViewHolder = (holder as? SectionAdViewHolder)
                adViewHolder?.guid = guid
            }
            else if (holder is NewsCollectionViewHolder) {
                // Position 1 shows mNews[0].
                holder.setData(mNews!![position - 1])
                holder.itemView.setOnClickListener {
                    AnalyticsController.trackerEvent("OnClick_Item_News")
                    // The position is read at click time rather than bind time, so a row that has
                    // moved still opens its current item; the check skips the header (0) and an
                    // unset position (-1).
                    val adapterPosition = holder.adapterPosition
                    if (adapterPosition > 0) {
                        val news = mNews!![adapterPosition-1]
                        news.contentType = "item"
                        news.guids = mGuids
                        SectionIntentController.goToArticleDetail(
                            holder.itemView.context, news, title, guid,
                            Utils.getValueForFirebaseEvent(
                                bundle.getString("TOPIC_TITLE")
                            ) + "@" + title
                        )
                    }
                }
            }
        }
    }

    /**
     * Does nothing without stored user info. Otherwise it builds a News from bundle fields, then
     * removes the collection if the toggle is on, or adds it if off.
     */
    private fun setFavorite() {
        if (UserController.hasUserInfo(context)) {
            val news = News()
            news.title.contentColumn = news.nameCDataSection
            news.imageUrl = bundle.getString("imageURL")
            news.sectionTitle = bundle.getString("TOPIC_TITLE")
            news.title.contentColumn = bundle.getString("category")
            news.category = bundle.getString("category")
            news.guid = bundle.getString("guid")
            news.datasource = bundle.getString("datasource")

            if (mNewsCoverIsSelect) {
                deleteCollection(news)
            } else {
                updateCollection(news)
            }
        }
    }

    /**
     * On success, both flags become true and the button turns solid; on failure, the toggle
     * reverts to off while isFavorite keeps its old value.
     */
    private fun updateCollection(news: News) {
        launch {
            val statusUpdate = ArticleController.updateCollection(news,bundle.getString("contentType").orEmpty(), isCollection = true)
            if (statusUpdate) {
                mHeaderViewHolder?.favoritesButton?.setBackgroundResource(R.drawable.icon_tag)
                mNewsCoverIsSelect = true
                isFavorite = true
            } else {
                mNewsCoverIsSelect = false
                mHeaderViewHolder?.favoritesButton?.setBackgroundResource(R.drawable.ic_tag_grey)
            }
        }
    }

    /**
     * Mirrors updateCollection: success clears both flags, and failure restores the selected look
     * and state while isFavorite is left as it was.
     */
    private fun deleteCollection(news: News) {
        launch {
            val statusUpdate = ArticleController.deleteCollection(news.guid)
            if (statusUpdate) {
                mHeaderViewHolder?.favoritesButton?.setBackgroundResource(R.drawable.ic_tag_grey)
                mNewsCoverIsSelect = false
                isFavorite = false
            } else {
                mHeaderViewHolder?.favoritesButton?.setBackgroundResource(R.drawable.icon_tag)
                mNewsCoverIsSelect = true
            }
        }
    }

    /**
     * The header check wins at position 0, then the ad check runs, and any other row is a plain
     * item.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isHeader(position)) {
            ITEM_VIEW_TYPE_HEADER
        } else {
            if (isAd(position)) {
                ITEM_VIEW_TYPE_AD
            }
            else {
                ITEM_VIEW_TYPE_ITEM
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the header; for example, 5 news items give 6 rows.
        return if (mNews == null) 0 else mNews.size + 1
    }

    fun isHeader(position: Int): Boolean {
        return position == 0
    }
}
