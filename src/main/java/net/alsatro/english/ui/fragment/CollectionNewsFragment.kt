/*
 * Builds one horizontal row per category of a CollectionNews and adds each row to that
 * collection's browseContainer. onCreateView must run first to store the inflater, the parent and
 * the per-row item cap. createContainer then stores the collection, type, title and guid, and
 * launches addContainerItem. For each category from positionInit onward, getListNews drops
 * geo-blocked items twice: capped to maxItemCount to fill the row's CollectionAdapter, and
 * uncapped as JSON for the View All screen. Tapping an item opens the article and logs an
 * analytics event that uses mTitle and mGuid.
 */
package net.alsatro.english.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import net.alsatro.english.R
import net.alsatro.english.activity.AllShowActivity
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.GeoBlockController
import net.alsatro.english.controller.OrientationController
import net.alsatro.english.controller.SectionIntentController
import net.alsatro.english.model.CollectionNews
import net.alsatro.english.model.News
import net.alsatro.english.model.responses.Category
import net.alsatro.english.model.toJson
import net.alsatro.english.ui.viewholder.CollectionViewHolder
import net.alsatro.english.util.Utils
import net.alsatro.english.util.equalsIgnoreCase

class CollectionNewsFragment : BaseFragment() {
    /**
     * Used only as the layout parent when rows are inflated with attachToRoot false. Rows are
     * attached to browseContainer, not to this view.
     */
    private var mContainer: ViewGroup? = null
    private var mInflater: LayoutInflater? = null
    private var collectionNews: CollectionNews? = null
    /**
     * Cap on items shown in each row, and also the size a category must exceed before View All
     * appears.
     */
    private var maxItemCount = 0
    /**
     * Set by createContainer and read only inside item click handlers, for navigation and
     * analytics.
     */
    lateinit var mTitle: String
    lateinit var mGuid: String
    private var type: String? = null

    // Index of the first category to show; the watch article only skips the first one in landscape
    private val positionInit: Int
        get() = if (null != type) {
            when (type) {
                "APP_BROWSE_ARTICLE", "APP_BLOCK_WATCH_ARTICLE" -> 1
                "APP_WATCH_ARTICLE" -> if (OrientationController.orientationLandscape(AlJazeeraApplication.getInstance())) 1 else 0
                else -> 0
            }
        } else 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_colletion_section, container, false)
        mContainer = container
        mInflater = inflater
        // A missing setting gives 0, so getListNews leaves every row empty and View All shows
        // for any non-empty category.
        maxItemCount = AlJazeeraApplication.getInstance().settingResponse?.data?.lists?.browse?.maxItemCount ?: 0
        return view
    }

    /**
     * Call only after onCreateView, because addContainerItem dereferences mInflater with !!, and
     * collectionNews must hold categories before the coroutine runs.
     */
    fun createContainer(collectionNews: CollectionNews, type: String, title: String, guid: String) {
        this.collectionNews = collectionNews
        this.type = type
        mTitle = title
        mGuid = guid
        launch { addContainerItem() }
    }

    private fun addContainerItem() {
        // Null categories give 0, so the loop does nothing. A positionInit larger than the size
        // also gives an empty range.
        val contentSize = if (null != collectionNews!!.categories) collectionNews!!.categories!!.size else 0
        for (index in positionInit until contentSize) {
            val categoryContent = collectionNews!!.categories?.get(index)
            // The uncapped list is serialized before the row is built, so the View All intent
            // carries every unblocked item as it stood at this moment. It is built even for rows
            // skipped below.
            val arrayNewsString = getListNews(categoryContent, true).toJson()
            // Counts raw content, blocked items included. So View All can appear even when
            // geo-blocking leaves no more than maxItemCount visible items.
            val itemSize = categoryContent!!.content!!.size
            val container = mInflater!!.inflate(R.layout.browse_collection_container, mContainer, false)
            // Categories titled exactly "Top Topics" get no row at all.
            if (categoryContent.title != "Top Topics") {
                val textView = container.findViewById<TextView>(R.id.section_name)
                textView.applyBoldStyle()
                textView.text = categoryContent.title!!.toUpperCase()
                addCollectionImage(categoryContent, container, collectionNews!!.mediaType)
                container.tag = "ARTICLE_CONTAINER_TYPE"
                // An empty category is fully set up but never attached, so it is never shown.
                if (itemSize > 0) {
                    collectionNews!!.browseContainer?.addView(container)
                }
                //View All
                val viewAll = container.findViewById<Button>(R.id.viewAllShowTextView)
                viewAll.applyPlainStyle()
                // Example: with maxItemCount 5, itemSize 6 shows View All and itemSize 5 hides it.
                if (maxItemCount < itemSize) {
                    viewAll.visibility = View.VISIBLE
                    viewAll.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val intent = Intent(activity, AllShowActivity::class.java)
                            intent.putExtra("TOPIC_TITLE", categoryContent.title)
                            intent.putExtra("json", arrayNewsString)
                            intent.putExtra("contentType", collectionNews!!.contentType)
                            intent.putExtra("collection", collectionNews!!.isCollection)
                            startActivity(intent)
                            // The slide animation is applied only while the fragment is still
                            // attached to an activity.
                            if (null != activity) {
                                activity!!.overridePendingTransition(R.anim.animation_slide_out_from_right,
                                        R.anim.animation_slide_in_from_right)
                            }
                        }
                    })
                } else {
                    viewAll.visibility = View.GONE
                }
            }
        }
    }

    private fun addCollectionImage(collectionCategory: Category?, v: View, mediaType: String?) {
        val recyclerView = v.findViewById<View>(R.id.collection_recycler) as RecyclerView
        // Each row gets its own horizontal layout manager, because a RecyclerView cannot share
        // one.
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        // Capped list for the row, unlike the uncapped JSON built for View All.
        val colleciotnNews = getListNews(collectionCategory, false)
        // A null mediaType on the collection throws here.
        val mAdapter = CollectionAdapter(colleciotnNews, collectionCategory!!, mediaType!!)
        mAdapter.notifyDataSetChanged()
        recyclerView.adapter = mAdapter
    }

    /**
     * Besides filtering, this copies the category's contentType onto every item it examines,
     * blocked items included.
     */
    private fun getListNews(collectionCategory: Category?, allNews: Boolean): List<News> {
        val colleciotnNews: MutableList<News> = ArrayList()
        var l = collectionCategory!!.content!!.size - 1
        // Example: 10 items and maxItemCount 5 give l = 9, capped to 4, so indices 0..4 are
        // checked. allNews skips the cap.
        if (l >= maxItemCount && !allNews) {
            l = maxItemCount - 1
        }
        var i = 0
        while (i <= l) {
            collectionCategory.content!![i].contentType = collectionCategory.contentType
            // Blocking is checked after the cap, so a row can show fewer than maxItemCount items.
            // Example: with a cap of 5 and one blocked item among the first five, the row shows 4.
            if (!GeoBlockController.isVideoBlocked(collectionCategory.content!![i].blocked)) colleciotnNews.add(collectionCategory.content!![i])
            i++
        }
        return colleciotnNews
    }

    internal fun isCollection(newsCover: News): Boolean {
        // Relies on contentType, which the click handler sets from the category just before
        // calling this.
        return "collection" == newsCover.contentType
    }

    /**
     * Inner class so that click handlers can read the fragment's mTitle and mGuid.
     */
    inner class CollectionAdapter(private val data: List<News>, val collectionCategory: Category, val mediaType: String) : RecyclerView.Adapter<CollectionViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.collection_item, parent, false)
            return CollectionViewHolder(v)
        }

        override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
            val news = data[position]
            holder.setImage(news.imageUrl)
            holder.setText(news.nameCDataSection)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // These fields are set on the same News object held by the adapter's list,
                    // just before navigation. SectionIntentController is assumed to read them.
                    news.category = news.nameCDataSection
                    news.title.contentColumn = news.nameCDataSection
                    news.type = news.datasource
                    news.contentType = collectionCategory.contentType
                    SectionIntentController.goToArticleDetail(holder.itemView.context, news, mediaType,
                            collectionCategory.title, mTitle, mGuid, Utils.getValueForFirebaseEvent(collectionCategory.title))
                    // A fragment title of "Watch" in any letter case logs as event_watch, and any
                    // other title logs as event_browse.
                    val screenName = if ("Watch".equalsIgnoreCase(mTitle)) "event_watch" else "event_browse"
                    AnalyticsController.logArticleEvent(screenName, collectionCategory.title, isCollection(news), news.guid, news.title.contentColumn)
                }
            })
        }

        override fun getItemCount(): Int {
            return data.size
        }

    }

    companion object {
        private val TAG = CollectionNewsFragment::class.java.simpleName
    }
}
