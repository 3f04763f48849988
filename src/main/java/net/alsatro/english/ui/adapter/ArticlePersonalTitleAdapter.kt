/*
 * Shows saved FavoritesNews rows in a RecyclerView; each bind fills the holder from the item and
 * wires a favorite action from the item's stored JSON.
 */
package net.alsatro.english.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import net.alsatro.english.R
import net.alsatro.english.model.FavoritesNews
import net.alsatro.english.model.News
import net.alsatro.english.ui.viewholder.ArticlePersonalTitleViewHolder

class ArticlePersonalTitleAdapter(private val items: List<FavoritesNews>) : RecyclerView.Adapter<ArticlePersonalTitleViewHolder>() {

    /**
     * Passed unchanged to every holder on bind; null unless a caller assigns it.
     */
    var parentFragment: Fragment? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ArticlePersonalTitleViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.personal_title_articles_adapter, viewGroup, false)
        return ArticlePersonalTitleViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ArticlePersonalTitleViewHolder, position: Int) {
        viewHolder.setData(items[position])
        // The News is rebuilt from the stored JSON string on every bind.
        viewHolder.setFavoriteAction(News.fromCustomJSONString((items[position].jsonString)), parentFragment, this)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returning the position gives every row its own view type, so a holder is reused only for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
