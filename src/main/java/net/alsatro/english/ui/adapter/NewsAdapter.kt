/*
 * Shows a list of news cards for NewsFragment in a RecyclerView, picking a card layout and holder
 * class for each item. setData replaces the item and favorite lists and redraws everything. For
 * each position, getItemViewType turns the item into an integer type, onCreateViewHolder turns
 * that type into a layout and a holder, and onBindViewHolder passes the item and the favorite ids
 * to holders that are DefaultViewHolder. Attach and detach events are passed on to live stream and
 * ad holders, and the newest live stream holder is kept so it can be refreshed from outside.
 */
package net.alsatro.english.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import net.alsatro.english.R
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.model.BlockContent
import net.alsatro.english.ui.fragment.navigator.NewsFragment
import net.alsatro.english.ui.viewholder.AdHomeScreenViewHolder
import net.alsatro.english.ui.viewholder.BlogNewsViewHolder
import net.alsatro.english.ui.viewholder.BreakingNewsViewHolder
import net.alsatro.english.ui.viewholder.CaricatureNewsViewHolder
import net.alsatro.english.ui.viewholder.DefaultNewsViewHolder
import net.alsatro.english.ui.viewholder.DefaultViewHolder
import net.alsatro.english.ui.viewholder.DevelopingNewsViewHolder
import net.alsatro.english.ui.viewholder.InfographicNewsViewHolder
import net.alsatro.english.ui.viewholder.LiveStreamQIDViewHolder
import net.alsatro.english.ui.viewholder.LiveStreamViewHolder
import net.alsatro.english.ui.viewholder.MidanNewsViewHolder
import net.alsatro.english.ui.viewholder.OpinionNewsViewHolder
import net.alsatro.english.ui.viewholder.PictureGalleryNewsViewHolder
import net.alsatro.english.ui.viewholder.SpecialCoverageNewsViewHolder
import net.alsatro.english.ui.viewholder.VideoNewsViewHolder
import net.alsatro.english.util.Constants
import net.alsatro.english.util.NewsItemHelper

/**
 * The context is read from the fragment once, at construction, so the adapter must be built while
 * the fragment has a context; otherwise every non-ad branch of onCreateViewHolder throws on
 * mContext!!.
 */
class NewsAdapter(private val newsFragment: NewsFragment, private val onUIThreadViewFunctions: OnUIThreadViewFunctions?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only the newest type 29 holder is stored here; an older one is overwritten when the next is
     * created.
     */
    private var mLiveStreamViewHolder: LiveStreamViewHolder? = null
    /**
     * Read by getItemViewType, onBindViewHolder and getItemCount, so the positions RecyclerView
     * asks about always index into this list.
     */
    private var mItems: MutableList<BlockContent> = ArrayList()
    /**
     * The same whole list is handed to every DefaultViewHolder bind, so each card can check its
     * own item against it.
     */
    private var mFavoriteIds: MutableList<String> = ArrayList()
    private val mContext: Context? = newsFragment.context

    /**
     * Copies the contents of both lists into the adapter's own lists, so later changes to the
     * caller's lists do not reach the adapter. notifyDataSetChanged rebinds every visible card
     * with no diffing, even if only the favorites changed.
     */
    fun setData(items: List<BlockContent>,  favoriteIds: List<String>) {
        mItems.clear()
        mItems.addAll(items)
        mFavoriteIds.clear()
        mFavoriteIds.addAll(favoriteIds)
        notifyDataSetChanged()
    }

    /**
     * Several types share one layout, and the type is passed to the holder so it can tell them
     * apart; for example, 2 and 5 both inflate card_news_normal_big2. Any type not listed,
     * including one NewsItemHelper may return for an unknown key, falls back to the small normal
     * card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val viewHolder: RecyclerView.ViewHolder
        val view: View
        when (viewType) {
            1,
                4 -> {
                view = layoutInflater.inflate(R.layout.card_news_normal_small, parent, false)
                viewHolder = DefaultNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            2,
                5 -> {
                view = layoutInflater.inflate(R.layout.card_news_normal_big2, parent, false)
                viewHolder = DefaultNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            3,
                6 -> {
                view = layoutInflater.inflate(R.layout.card_news_normal_qid, parent, false)
                viewHolder = DefaultNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            7 -> {
                view = layoutInflater.inflate(R.layout.card_news_breaking_qid, parent, false)
                viewHolder = BreakingNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            8,
                9 -> {
                view = layoutInflater.inflate(R.layout.card_news_breaking, parent, false)
                viewHolder = BreakingNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            10 -> {
                view = layoutInflater.inflate(R.layout.card_news_developing_qid, parent, false)
                viewHolder = DevelopingNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            11,
                12 -> {
                view = layoutInflater.inflate(R.layout.card_news_developing, parent, false)
                viewHolder = DevelopingNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            13,
                15 -> {
                view = layoutInflater.inflate(R.layout.card_news_midan, parent, false)
                viewHolder = MidanNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            14 -> {
                view = layoutInflater.inflate(R.layout.card_news_midan_small, parent, false)
                viewHolder = MidanNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            16,
                30,
                34,
                35,
                38,
                39 -> {
                view = layoutInflater.inflate(R.layout.card_news_video, parent, false)
                viewHolder = VideoNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            17,
                31 -> {
                view = layoutInflater.inflate(R.layout.card_news_infographic, parent, false)
                viewHolder = InfographicNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            18,
                25 -> {
                view = layoutInflater.inflate(R.layout.card_news_blog, parent, false)
                viewHolder = BlogNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            19,
                32 -> {
                view = layoutInflater.inflate(R.layout.card_news_caricature, parent, false)
                viewHolder = CaricatureNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            20 -> {
                view = layoutInflater.inflate(R.layout.card_news_picture_gallery, parent, false)
                viewHolder = PictureGalleryNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            21,
                33 -> {
                view = layoutInflater.inflate(R.layout.card_news_special_coverage, parent, false)
                viewHolder = SpecialCoverageNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            22,
                23,
                24,
                26,
                27,
                28 -> {
                view = layoutInflater.inflate(R.layout.card_news_opinion, parent, false)
                viewHolder = OpinionNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
            // Each live stream card gets its own holder; the newest one is kept for
            // updateLiveStreamViewHolder.
            29 -> {
                view = layoutInflater.inflate(R.layout.card_news_live_stream, parent, false)
                // Unlike most other cards, this holder is built from the fragment rather than the
                // context.
                mLiveStreamViewHolder = LiveStreamViewHolder(view, newsFragment, onUIThreadViewFunctions)
                viewHolder = mLiveStreamViewHolder!!
            }
            40,
                41,
                42,
                43 -> {
                // These live cards are created new for each holder and are not stored, so
                // updateLiveStreamViewHolder never reaches them.
                view = layoutInflater.inflate(R.layout.card_news_breaking_live_qid, parent, false)
                viewHolder = LiveStreamQIDViewHolder(view, newsFragment, onUIThreadViewFunctions, viewType)
            }
            44 -> {
                view = layoutInflater.inflate(R.layout.adapter_ad, parent, false)
                // Only this branch passes mContext without asserting it, so an ad card can be
                // created even when the context is null.
                viewHolder = AdHomeScreenViewHolder(view, mContext, onUIThreadViewFunctions)
            }
            else -> {
                view = layoutInflater.inflate(R.layout.card_news_normal_small, parent, false)
                viewHolder = DefaultNewsViewHolder(view, mContext!!, onUIThreadViewFunctions, viewType)
            }
        }
        return viewHolder
    }

    /**
     * RecyclerView calls this before onCreateViewHolder, and the integer it returns picks the
     * branch there.
     */
    override fun getItemViewType(position: Int): Int {
        val viewType: Int
        val newsItem = mItems[position]
        // The ad check runs first, so the ad block never reaches NewsItemHelper. It compares guid
        // against the constant, not against the story fields.
        if (Constants.CUSTOM_AD_BLOCK == newsItem.guid) {
            viewType = 44
        } else {
            // The key joins three fields with dashes: storyType X, storyMode Y and layoutType Z
            // give "X-Y-Z", which NewsItemHelper maps to a type.
            val newsCardType = newsItem.storyType + "-" + newsItem.storyMode + "-" + newsItem.layoutType
            viewType = NewsItemHelper.getViewType(newsCardType)
        }
        return viewType
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val view = viewHolder.itemView
        // Positions are 1-based in the label, so position 0 gets "card_1".
        view.contentDescription = "card_" + (position + 1)

        // Only DefaultViewHolder instances receive item data here; other holders, such as the live
        // stream ones, get nothing from mItems when bound.
        if (viewHolder is DefaultViewHolder) {
            viewHolder.fillView(mItems[position], mFavoriteIds)
        } else if (viewHolder is LiveStreamViewHolder) {
            // This keeps RecyclerView from reusing the live stream view for another position.
            viewHolder.setIsRecyclable(false)
        }
    }

    /**
     * Zero until setData is first called, so the list stays empty until then.
     */
    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * Does nothing until a type 29 card has been created, and refreshes only the newest one.
     */
    fun updateLiveStreamViewHolder() = mLiveStreamViewHolder?.fillView()

    /**
     * Ad and live stream holders are told when their view comes on screen; other holders get no
     * call.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is LiveStreamViewHolder) {
            // Re-marked on every attach so the live stream holder stays out of recycling even if
            // it was never bound.
            holder.setIsRecyclable(false)
            holder.onViewAttachedToWindow()
        } else if (holder is AdHomeScreenViewHolder) {
            holder.onViewAttachedToWindow()
        }
    }

    /**
     * Only the ad holder hears about detach; live stream holders are told about attach but not
     * detach.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is AdHomeScreenViewHolder) {
            holder.onViewDetachedFromWindow()
        }
    }

}
