/*
 * Shows a single label in a list row and applies the light text style to it.
 */
package net.alsatro.english.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyLightStyle

class MoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleTextView: TextView? = view.findViewById(R.id.moreTextView)
    /**
     * A layout without moreTextView is left untouched.
     */
    fun setTitleTextView(title: String?) {
        titleTextView?.apply {
            text = title
            applyLightStyle()
        }
    }
}
