/*
 * Turns a JSON block into a row of suggested-article cards under an article. setData parses the
 * JSON with Gson into a SuggestedArticle. When its list has items, setSuggestedArticleList
 * inflates one adapter_suggested view per item, fills it through a SuggestedArticleViewHolder and
 * appends it to the linearSuggest container. Each card's click listener records analytics and
 * opens that article. The container's child count is shared state: once cards exist, later calls
 * add nothing.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ImageController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.SectionIntentController
import net.alsatro.english.model.News
import net.alsatro.english.model.article.SuggestedArticle
import net.alsatro.english.ui.AJImageSizeHelper
import net.alsatro.english.util.DateStringUtils

import org.json.JSONObject

import timber.log.Timber

import java.util.Locale

/**
 * Suggested articles list view holder.
 */
class SuggestedArticleHolder(view: View) : ViewHolderParent(view) {

    /**
     * Receives every card; its child count is what stops a second bind from adding the cards
     * twice.
     */
    private val suggestedArticleContainerLayout: LinearLayout = view.findViewById(R.id.linearSuggest)

    init {
        //case of tablet only
        if (ScreenController.isTablet()) {
            val scrollView =
                    view.findViewById<HorizontalScrollView>(R.id.suggest_article_scroll)
            // post defers this until after layout, when the first child's width is known; scrollX
            // is then set to that full width.
            scrollView?.post { scrollView.scrollX = scrollView.getChildAt(0).width }
        }
        val suggestTitle = view.findViewById<TextView>(R.id.titleSuggestText)
        suggestTitle.textSize = 14.0f
        suggestTitle.applyBoldStyle()
        suggestTitle.setTextColor(Color.BLACK)
    }

    override fun setData(jsonObject: JSONObject): Any? {

        val content = jsonObject.toString()
        val gson = Gson()
        val suggestedArticle = gson.fromJson(content,
                SuggestedArticle::class.java)
        // A null result, a missing list or an empty list leaves the container untouched, but the
        // parsed object is still returned to the caller.
        if (suggestedArticle != null && suggestedArticle.list != null && !suggestedArticle.list!!.isEmpty()) {
            setSuggestedArticleList(suggestedArticle.list!!)
        }
        return suggestedArticle
    }

    private fun setSectionText(suggestedArticleItem: SuggestedArticle.SuggestedArticleItem,
                               suggestedArticleHolder: SuggestedArticleViewHolder) {
        // An item without a section gets an empty label. Upper-casing uses the device's default
        // locale, so "sport" shows as "SPORT", while some locales map letters differently.
        val sectionTextView = suggestedArticleHolder.sectionTextView
        val sectionText = suggestedArticleItem.section ?: ""
        sectionTextView?.text = sectionText.uppercase(Locale.getDefault())
    }

    /**
     * setup the suggested articles on the current jsonObject/Detail page
     * @param suggestedArticleList the list that need to add to the UI
     */
    private fun setSuggestedArticleList(suggestedArticleList: List<SuggestedArticle.SuggestedArticleItem>) {
        // If cards were already added, say on a second setData call, the whole list is skipped, so
        // the first list shown stays even if a later one differs.
        if (suggestedArticleContainerLayout.childCount > 0) return
        var index = 0
        val inflater =
                LayoutInflater.from(AlJazeeraApplication.getInstance().baseContext)
        for (suggestedArticle in suggestedArticleList) {
            try {
                @SuppressLint("InflateParams") val adapterSuggestedView =
                        inflater.inflate(R.layout.adapter_suggested, null, false)
                // The row's view id is its list position; index is bumped outside the try block,
                // so if item 1 throws, item 2 still gets id 2.
                adapterSuggestedView.id = index
                val suggestedArticleViewHolder =
                        SuggestedArticleViewHolder(adapterSuggestedView)
                //add section
                setSectionText(suggestedArticle, suggestedArticleViewHolder)

                //add image
                if (suggestedArticle.imageURL != null && suggestedArticle.imageURL!!.length > 0) {
                    val imgUrl =
                            ImageUrlController.resizeImage(suggestedArticle.imageURL,
                                    AJImageSizeHelper.SMALL_IMAGE_SIZE_320_180)
                    // An image loads only for a non-empty imageURL and only if the resize helper
                    // returns a URL.
                    if (imgUrl != null) {
                        ImageController.loadImage(imgUrl,
                                R.drawable.default_image_loader,
                                suggestedArticleViewHolder.imageSuggested!!)
                    }
                }

                //add headline
                suggestedArticleViewHolder.titleTextView?.text =
                        suggestedArticle.title?.content

                //add date
                suggestedArticleViewHolder.dateTextView?.text =
                        DateStringUtils.getFormattedDateForNewsGrid(
                                suggestedArticleContainerLayout.context,
                                suggestedArticle.pubDateTimestamp)

                val layoutParams =
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                // setMargins takes pixels, so the 10 gap above each card is not scaled by screen
                // density.
                layoutParams.setMargins(0, 10, 0, 0)
                adapterSuggestedView.layoutParams = layoutParams
                adapterSuggestedView.setOnClickListener {
                    AnalyticsController.trackerEvent(
                            "OnClick_SuggestArticles")
                    // The detail screen gets a minimal News built from this item's section,
                    // timestamp, guid, image and title.
                    val articlenews =
                            News(section = suggestedArticle.section,
                                    pubDate = suggestedArticle.pubDateTimestamp)

                    articlenews.guid = suggestedArticle.guid
                    articlenews.imageUrl = suggestedArticle.imageURL
                    articlenews.title.contentColumn = suggestedArticle.title?.content

                    SectionIntentController.goToArticleDetail(itemView.context,
                            articlenews,
                            "article",
                            itemView.context.getString(R.string.title_article_detail_back),
                            itemView.context.getString(R.string.title_article_detail_back),
                            "",
                            "SUB_STORIES")
                    // Runs after navigation has started and records the guid and title under the
                    // "related" label.
                    AnalyticsController.logArticleEvent("event_article",
                            "related",
                            false,
                            suggestedArticle.guid,
                            suggestedArticle.title?.content)
                }
                // A card is added only if every step above succeeded; an exception skips that
                // item, is logged, and the loop goes on to the next.
                suggestedArticleContainerLayout.addView(adapterSuggestedView)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
            index++
        }
    }

    companion object {
        private val TAG = SuggestedArticleHolder::class.java.simpleName
    }
}
