/*
 * Row holder for a settings menu list that shows a menu item's label, with a fixed suffix added
 * for the item whose identifier matches "version" in any case.
 */
package net.alsatro.english.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyLightStyle
import net.alsatro.english.model.settings.MenuItem
import net.alsatro.english.util.equalsIgnoreCase

class AboutUsViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    private val titleTextView: TextView? = view.findViewById(R.id.section_title)

    init {
        titleTextView?.applyLightStyle()
    }

    fun getView(): View{
        return view
    }

    fun setTitle(menuItem: MenuItem) {
        // For a label "Version" the version row reads "Version (247)4.10"; a null label text gives
        // "null (247)4.10".
        val copyTitle = "${menuItem.label?.text} (247)4.10"

        // A null identifier gives null here, so that item shows the plain label.
        titleTextView?.text = if (menuItem.identifier?.equalsIgnoreCase("version") == true) {
            copyTitle
        } else {
            menuItem.label?.text
        }

        // The identifier also serves as the row's accessibility description.
        titleTextView?.contentDescription = menuItem.identifier
    }
}
