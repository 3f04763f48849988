/*
 * Binds one settings row whose label is a switch. Checking or unchecking it reports the row's
 * identifier to an OnClickMoreOption listener as selected or deselected.
 */
package net.alsatro.english.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.base.helper.applyLightStyle
import net.alsatro.english.interfaces.OnClickMoreOption
import net.alsatro.english.model.settings.MenuItem

class MoreOptionViewHolder(
    val view: View,
    private val listener: OnClickMoreOption?
) : RecyclerView.ViewHolder(view) {
    private val titleTextView: SwitchCompat = view.findViewById(R.id.section_title)
    private val descriptionTextView: TextView? = view.findViewById(R.id.description)

    /**
     * A tap anywhere on the row flips the switch. That flip reaches the listener through the
     * checked-change listener set here, so taps and direct switch toggles report the same way.
     */
    fun setTitle(menuItem: MenuItem) {
        itemView.setOnClickListener {
            setChecked(!titleTextView.isChecked)
        }
        titleTextView.setOnCheckedChangeListener { _, isChecked ->
            handleCheckChange(isChecked, menuItem.identifier)
        }
        titleTextView.text = menuItem.label?.text
        titleTextView.contentDescription = menuItem.identifier
        descriptionTextView?.text = menuItem.description?.text

    }

    private fun handleCheckChange(isChecked: Boolean, identifier: String?) {
        if (isChecked) {
            listener?.onOptionSelected(identifier)
        } else {
            listener?.onOptionDeselected(identifier)
        }
    }

    /**
     * A switch fires its checked-change listener on programmatic changes whenever the state
     * actually changes. Called after setTitle, this reports the change to the listener. Called
     * before setTitle on a reused holder, it reports with the previous row's identifier.
     */
    fun setChecked(isChecked: Boolean) {
        titleTextView.isChecked = isChecked
    }

    init {
        titleTextView.applyLightStyle()
        descriptionTextView?.applyLightStyle()
    }
}
