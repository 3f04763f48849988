/*
 * Lays out a list of BlockContent items as tiles of different sizes in a staggered TwoWayView
 * grid. Each item is shown as a news tile, unless its guid matches Constants.CUSTOM_AD_BLOCK, in
 * which case it is shown as an ad. The tile shapes come from the news grid settings held by
 * AlJazeeraApplication. The first topTiles positions each take their own shape, and every later
 * position cycles through repeatTiles. News holders also receive the tile index and tile list, and
 * their clicks go to onUIThreadViewFunctions.viewOpenNewsDetail.
 */
package net.alsatro.english.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.model.BlockContent
import net.alsatro.english.model.settings.Grid
import net.alsatro.english.ui.viewholder.NewsViewHolder
import net.alsatro.english.ui.viewholder.section.SectionAdViewHolder
import net.alsatro.english.util.Constants

import org.lucasr.twowayview.widget.StaggeredGridLayoutManager
import org.lucasr.twowayview.widget.TwoWayView

/**
 * Special implementation for a RecyclerView for tablets where
 * RecyclerViews are setup in several different ways.
 */

class NewsAdapterTablet(
        private val recyclerView: TwoWayView?,
        var items: List<BlockContent>,
        private val onUIThreadViewFunctions: OnUIThreadViewFunctions) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The settings are read again on every access, using the tablet grid or the phone grid
     * depending on ScreenController.isTablet(). Any missing level of the settings throws through
     * the !! operators.
     */
    private val gridLatest: Grid.Latest
        get() {
            val settingResponse = AlJazeeraApplication.getInstance().settingResponse!!
            return if (ScreenController.isTablet()) {
                settingResponse.data!!.grids!!.news!!.tablet!!
            } else {
                settingResponse.data!!.grids!!.news!!.phone!!
            }
        }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        return when (viewType) {
            NEWS_TYPE -> {
                val view = inflater.inflate(R.layout.item, parent, false)
                NewsViewHolder(view)
            }
            AD_TYPE -> {
                val view = inflater.inflate(R.layout.adapter_ad, parent, false)
                SectionAdViewHolder(view, context)
            }
            else -> {
                // The else branch cannot be reached from getItemViewType, because it only returns
                // the two known types. Any other type still gets the ad layout.
                val view = inflater.inflate(R.layout.adapter_ad, parent, false)
                SectionAdViewHolder(view, context)
            }
        }

    }


    override fun getItemViewType(position: Int): Int {
        return if (Constants.CUSTOM_AD_BLOCK == items[position].guid) AD_TYPE else NEWS_TYPE
    }

    override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            position: Int) {
        val itemView = viewHolder.itemView
        val lp = itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        // The grid is copied into a local value so the settings are read only once per bind
        // instead of at each use below.
        val gridLatest = gridLatest

        val sizeTop = gridLatest.topTiles!!.size
        val sizeRepeat = gridLatest.repeatTiles!!.size
        val gridItemSize = AlJazeeraApplication.getInstance().gridItemSize

        val pair: Pair<Int, List<Grid.Item>> =
        run margin@{
            // The margin falls back to 0 when there is no recyclerView or resources.
            val margin = recyclerView?.resources?.getDimension(R.dimen.news_grid__program_margin)?.toInt() ?: 0

            return@margin if (position < sizeTop) {
                val item = gridLatest.topTiles!![position]
                itemView.layoutParams = recyclerView?.setGridLayout(item.rows, item.columns, lp, gridItemSize, margin)

                Pair(position, gridLatest.topTiles!!)
            } else {
                // Positions after the top tiles wrap around the repeat list. For example, with 3
                // top tiles and 4 repeat tiles, position 9 maps to (9 - 3) % 4 = 2. An empty
                // repeatTiles list makes this a division by zero.
                val newPosition = (position - sizeTop) % sizeRepeat
                val item = gridLatest.repeatTiles!![newPosition]
                itemView.layoutParams = recyclerView?.setGridLayout(item.rows, item.columns, lp, gridItemSize, margin)

                Pair(newPosition, gridLatest.repeatTiles!!)
            }
        }
        val viewPosition = pair.first
        val viewPositionList = pair.second

        // Ad holders only get their tile layout here and receive no item data.
        if (viewHolder is NewsViewHolder) {
            val newsItem = items[position]
            viewHolder.configureNewsView(newsItem, viewPosition, viewPositionList)
            // The listener is set again on each bind, so it captures the item now at this position
            // rather than one from a recycled view.
            viewHolder.itemView.setOnClickListener { onUIThreadViewFunctions.viewOpenNewsDetail(itemView, newsItem, 0) }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    companion object {
        private val NEWS_TYPE = 2
        private val AD_TYPE = 3
    }
}
