/*
 * Adds no fields or binding of its own to ViewHolderParent.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.view.View

class BreakViewHolder(view: View) : ViewHolderParent(view)
