/*
 * Shows news search results, one adapter_search row per News item. The list is fixed when the
 * adapter is constructed, and SearchViewHolder.setData does all of the binding.
 */
package net.alsatro.english.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.model.News
import net.alsatro.english.ui.viewholder.SearchViewHolder

class SearchAdapter(private val newsList: List<News>) : RecyclerView.Adapter<SearchViewHolder>() {
    override fun getItemCount(): Int {
        return newsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_search, parent, false)
        return SearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        // Each bind passes only the News item at this position, and no position or listener is
        // given to the holder.
        holder.setData(newsList[position])
    }
}
