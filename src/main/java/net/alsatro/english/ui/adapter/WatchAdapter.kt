/*
 * Feeds a fixed list of News items into watch rows sized to the given container width and height.
 * Each bind passes the item and both sizes to the holder and sets the holder's onClickListener.
 * That listener opens the article detail with the adapter's title and two fixed section labels.
 */
package net.alsatro.english.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.controller.SectionIntentController
import net.alsatro.english.model.News
import net.alsatro.english.ui.viewholder.RightSectionWatchViewHolder

class WatchAdapter(
    private val data: List<News>,
    private val widthContainer: Int,
    private val heightContainer: Int,
    private val title: String
): RecyclerView.Adapter<RightSectionWatchViewHolder>() {

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RightSectionWatchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.browse_collection_item, parent, false)
        return RightSectionWatchViewHolder(view)
    }

    override fun onBindViewHolder(holder: RightSectionWatchViewHolder, position: Int) {
        holder.setData(data[position], widthContainer, heightContainer)
        // The listener captures the position from bind time and looks the item up again in data
        // when it is tapped.
        holder.onClickListener = View.OnClickListener {
            SectionIntentController.goToArticleDetail(
                    holder.itemView.context, data[position], title, "Watch", "WATCH")
        }
    }

}
