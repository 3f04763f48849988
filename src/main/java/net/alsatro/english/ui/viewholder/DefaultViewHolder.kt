/*
 * Base for the news row holders. Its three-argument fillView binds the favourite icon, the share
 * and save buttons and the row click. Subclasses call it from their own override of the
 * two-argument fillView, which does nothing here.
 */
package net.alsatro.english.ui.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageButton

import androidx.recyclerview.widget.RecyclerView

import net.alsatro.english.R
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.model.BlockContent
import net.alsatro.english.util.Utils

/**
 * Base view holder for news items
 */
open class DefaultViewHolder(private val container: View, protected val context: Context?, protected val onUIThreadViewFunctions: OnUIThreadViewFunctions?) : RecyclerView.ViewHolder(container) {

    private val buttonShare: ImageButton? = container.findViewById(R.id.imageButtonShare)
    private val buttonSave: ImageButton? = container.findViewById(R.id.imageButtonSave)

    /**
     * Default fill views for news items
     */
    open fun fillView(newsItem: BlockContent, viewType: Int, favoriteIds: List<String>?) {
        // A null favourites list counts as not favourited, and the item is matched by its guid.
        val favorited: Boolean = favoriteIds?.contains(newsItem.guid) ?: false

        buttonSave?.setImageResource(Utils.getBackgroundFavorites(favorited))
        // Listeners are set again on each bind so the lambdas capture the current item, not one
        // from an earlier binding.
        buttonShare?.setOnClickListener({ onUIThreadViewFunctions?.shareStoryClick(container, newsItem) })
        buttonSave?.setOnClickListener({ onUIThreadViewFunctions?.saveStoryClick(container, newsItem) })

        // view types 20, 21 and 33 don't open the news detail
        if (viewType != 20
                && viewType != 21
                && viewType != 33) {
            container.setOnClickListener({ onUIThreadViewFunctions?.viewOpenNewsDetail(container, newsItem, viewType) })
        }

    }

    /**
     * Subclasses override this to bind their own fields and reach the shared binding through the
     * three-argument overload.
     */
    open fun fillView(newsItem: BlockContent, favoriteIdsList: List<String>) {
    }
}
