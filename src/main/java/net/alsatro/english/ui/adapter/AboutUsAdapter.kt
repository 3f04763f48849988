/*
 * Shows a menu list in a RecyclerView, with a logo header at position 0 and one row per MenuItem
 * after it. Items flagged isCustom become toggle rows, and each toggle's checked state is read
 * from a boolean preference keyed by the item's identifier. Other items are tappable text rows
 * that pass the item to onClickShare. The adapter itself receives toggle changes through
 * OnClickMoreOption and saves the new value under the same key. For two known identifiers it also
 * starts or cancels a background refresh alarm and logs an analytics event.
 */
package net.alsatro.english.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ConfigurationAppController
import net.alsatro.english.interfaces.OnClickMoreOption
import net.alsatro.english.model.settings.MenuItem
import net.alsatro.english.ui.viewholder.AboutUsViewHolder
import net.alsatro.english.ui.viewholder.HeaderLogoViewHolder
import net.alsatro.english.ui.viewholder.MoreOptionViewHolder
import net.alsatro.english.util.PreferenceHelper

class AboutUsAdapter(private val aboutItems: List<MenuItem>, private val onClickShare: (MenuItem) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnClickMoreOption {

    companion object {
        const val HEADER = 1
        const val ITEM = 0
        const val OPTION = 2
    }

    /**
     * Adapter positions are one ahead of aboutItems because of the header. With three items,
     * getItemCount returns 4, and position 2 reads aboutItems[1].
     */
    override fun getItemViewType(position: Int): Int {
        return if (position > 0)
            if (aboutItems[position - 1].isCustom) OPTION else ITEM
        else HEADER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Any other type, including ITEM, gets a text row.
            HEADER -> HeaderLogoViewHolder(layoutInflater.inflate(R.layout.adapter_header_logo, parent, false))
            OPTION -> MoreOptionViewHolder(layoutInflater.inflate(R.layout.adapter_option, parent, false),this)
            else ->
                AboutUsViewHolder(layoutInflater.inflate(R.layout.adapter_text, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AboutUsViewHolder) {
            val menuItem = aboutItems[position - 1]
            holder.setTitle(menuItem)
            holder.getView().setOnClickListener {onClickShare(menuItem)  }
        }else if (holder is MoreOptionViewHolder){
            val item = aboutItems[position - 1]
            holder.setTitle(item)
            // The identifier must be non-null here, because a null one throws at the !! operator.
            holder.setChecked(PreferenceHelper.getBooleanPreference(item.identifier!!, holder.itemView.context))

        }
    }

    override fun getItemCount(): Int {
        return aboutItems.size + 1
    }

    /**
     * Switching a toggle on always stores true. Only "background-refresh" and "swipeable-articles"
     * trigger extra work, and any other identifier is simply saved.
     */
    override fun onOptionSelected(identifier: String?) {
        PreferenceHelper.saveBooleanPreference(identifier!!, true, AlJazeeraApplication.getInstance())
        if ("background-refresh" == identifier) {
            ConfigurationAppController.setBackgroundRefreshAlarm()
            AnalyticsController.logBasicEvent("event_more", "bg_refresh_enabled")
        } else if ("swipeable-articles" == identifier) {
            AnalyticsController.logBasicEvent("event_more", "swipe_enabled")
        }
    }

    /**
     * Mirrors onOptionSelected, but stores false and cancels the alarm instead of setting it.
     */
    override fun onOptionDeselected(identifier: String?) {
        PreferenceHelper.saveBooleanPreference(identifier!!, false, AlJazeeraApplication.getInstance())
        if ("background-refresh" == identifier) {
            ConfigurationAppController.cancelBackgroundRefreshAlarm()
            AnalyticsController.logBasicEvent("event_more", "bg_refresh_disabled")
        } else if ("swipeable-articles" == identifier) {
            AnalyticsController.logBasicEvent("event_more", "swipe_disabled")
        }
    }


}
