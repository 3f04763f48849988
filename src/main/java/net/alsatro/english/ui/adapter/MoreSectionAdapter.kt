/*
 * Lists apps one row each, showing the app name. Tapping a row hands that app's url and name to
 * the callback supplied by the owner, then logs an analytics event named by the app.
 */
package net.alsatro.english.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.alsatro.english.R
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.model.App
import net.alsatro.english.ui.viewholder.MoreViewHolder

class MoreSectionAdapter(
    private val apps: List<App>,
    private val onClickItem: (String?, String?) -> Unit
) : RecyclerView.Adapter<MoreViewHolder>() {
    override fun getItemCount(): Int {
        return apps.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_more_sections, parent, false)
        return MoreViewHolder(
            view
        )
    }

    /**
     * The url and name are captured at bind time, so a click reports the app this holder was last
     * bound to.
     */
    override fun onBindViewHolder(holder: MoreViewHolder, position: Int) {
        val url = apps[position].url
        val name = apps[position].name
        holder.setTitleTextView(apps[position].name)
        holder.itemView.setOnClickListener { v: View? ->
            onClickItem(url, name)
            AnalyticsController.logBasicEvent("event_more",name!!)
        }
    }
}
