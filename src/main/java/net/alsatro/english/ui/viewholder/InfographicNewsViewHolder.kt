/*
 * Infographic card that adds nothing to CardNewsViewHolder; it forwards its arguments, viewType
 * included, and inherits all binding.
 */
package net.alsatro.english.ui.viewholder

import android.content.Context
import android.view.View

import net.alsatro.english.interfaces.OnUIThreadViewFunctions

class InfographicNewsViewHolder(view: View, context: Context, onUIThreadViewFunctions: OnUIThreadViewFunctions?, private val viewType: Int) : CardNewsViewHolder(view, context, onUIThreadViewFunctions, viewType) {


}
