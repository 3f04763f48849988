/*
 * Caricature items are bound exactly as card news items, since this subclass adds nothing to
 * CardNewsViewHolder.
 */
package net.alsatro.english.ui.viewholder

import android.content.Context
import android.view.View

import net.alsatro.english.interfaces.OnUIThreadViewFunctions

class CaricatureNewsViewHolder(view: View, context: Context, onUIThreadViewFunctions: OnUIThreadViewFunctions?, private val viewType: Int) : CardNewsViewHolder(view, context, onUIThreadViewFunctions, viewType)
