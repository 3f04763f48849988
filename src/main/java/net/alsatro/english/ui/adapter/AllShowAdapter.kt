/*
 * Lists News entries by name and opens the article detail screen for the entry that is tapped. The
 * values it passes along are read from the optional bundle.
 */
package net.alsatro.english.ui.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.controller.SectionIntentController
import net.alsatro.english.model.News
import net.alsatro.english.ui.viewholder.AllShowViewHolder

class AllShowAdapter(private val listData : List<News>, private val bundle: Bundle? ) : RecyclerView.Adapter<AllShowViewHolder>() {


    /**
     * This is null when no bundle is given. When a bundle lacks TOPIC_TITLE, it becomes "All
     * Shows".
     */
    val title = bundle?.getString("TOPIC_TITLE", "All Shows")

    override fun onBindViewHolder(holder: AllShowViewHolder, position: Int) {
        val newsCover = listData[position]
        holder.setTitle(newsCover.nameCDataSection)

        holder.itemView.setOnClickListener {
            // The tapped News object is changed in place, so its category equals its name both for
            // the detail screen and for any other holder of the same list.
            newsCover.category = newsCover.nameCDataSection
            SectionIntentController.goToArticleDetail(holder.itemView.context, newsCover,
                bundle?.getString("contentType"), bundle?.getString("TOPIC_TITLE"),
                title, "", "ALL_SHOW@")
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllShowViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return AllShowViewHolder(layoutInflater.inflate(R.layout.programmes_audio_adapter,parent,false))
    }
}
