/*
 * Row holder that shows one title string in a light style; if the layout has no such text view,
 * setting the title does nothing.
 */
package net.alsatro.english.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyLightStyle

class AllShowViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
    private val titleTextView: TextView? = parent.findViewById(R.id.showTexView)

    init {
        titleTextView?.applyLightStyle()
    }

    fun setTitle(title: String) {
        titleTextView?.text = title
    }
}
