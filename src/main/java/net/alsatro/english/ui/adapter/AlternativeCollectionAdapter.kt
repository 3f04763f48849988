/*
 * Shows a list of News items. When an item that has a video URL is tapped, its video opens full
 * screen through ActivityLaunchHelper.
 */
package net.alsatro.english.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.model.News
import net.alsatro.english.ui.viewholder.NewsCollectionViewHolder
import net.alsatro.english.util.ActivityLaunchHelper
import net.alsatro.english.util.Constants

class AlternativeCollectionAdapter(private val news : List<News>) : RecyclerView.Adapter<NewsCollectionViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsCollectionViewHolder {
        return NewsCollectionViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_section, parent, false))
    }

    override fun onBindViewHolder(holder: NewsCollectionViewHolder, position: Int) {

        holder.setData(news[position])

        holder.itemView.setOnClickListener {
            // The item is looked up by adapterPosition at tap time, not by the bound position.
            // This way the listener follows the holder if rows shift after binding.
            val videoURL = news[holder.adapterPosition].videoURL
            val title = news[holder.adapterPosition].title.contentColumn
            // Tapping an item without a video URL does nothing, although its title is still read
            // first.
            videoURL?.let {
                ActivityLaunchHelper.launchFullscreenLiveVideo(
                        ActivityLaunchHelper.getVideoBundle(null, videoURL, title),
                        "", "WATCH_ALTERNATIVE",
                        Constants.FULL_SCREEN_VIDEO_SOURCE.WATCH.ordinal, "WATCH_ALTERNATIVE",
                        "20015")
            }
        }
    }

    override fun getItemCount(): Int {
        return news.size
    }
}
