/*
 * Shows a user's saved FavoritesNews entries and lets the user remove one by tapping its favorite
 * button. The adapter edits the caller's mutable list in place. notifyDataSetChanged(list)
 * replaces its whole content. A successful delete removes the entry and then calls onChangeData so
 * the owner can react. Deletes run as coroutines on the main dispatcher, which the adapter
 * supplies as its own CoroutineScope.
 */
package net.alsatro.english.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

import net.alsatro.english.R
import net.alsatro.english.controller.ArticleController
import net.alsatro.english.controller.UserController
import net.alsatro.english.model.FavoritesNews
import net.alsatro.english.ui.viewholder.TopicsPersonalTitleViewHolder

class TopicsPersonalTitleAdapter(
    private val rowLayout: Int,
    private val context: Context,
    private val items: MutableList<FavoritesNews>,
    private val onChangeData: () -> Unit
) : RecyclerView.Adapter<TopicsPersonalTitleViewHolder>(), CoroutineScope {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TopicsPersonalTitleViewHolder {
        val view = LayoutInflater.from(context).inflate(rowLayout, viewGroup, false)
        return TopicsPersonalTitleViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: TopicsPersonalTitleViewHolder, position: Int) {
        viewHolder.setNews(items[position])
        // Taps do nothing unless UserController.hasUserInfo reports a user, and the guid is read
        // from the holder when the tap happens.
        viewHolder.favoriteBtn.setOnClickListener {
            if (UserController.hasUserInfo(context)) {
                deleteCollection(viewHolder.news?.guid, viewHolder)
            }
        }
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun getItemCount(): Int = items.size

    fun notifyDataSetChanged(userNewsList: List<FavoritesNews>) {
        items.clear()
        items.addAll(userNewsList)
        notifyDataSetChanged()
    }

    /**
     * No Job is added here, so nothing in the adapter cancels a delete that is still running.
     */
    override val coroutineContext: MainCoroutineDispatcher
        get() = Dispatchers.Main

    private fun deleteCollection(guid: String?, viewHolder: TopicsPersonalTitleViewHolder) {
        launch {
            val result = ArticleController.deleteCollection(guid)
            // On a successful delete the entry is dropped from the local list
            if (result) {
                // Only the first entry with a matching guid is removed, and the list is still
                // refreshed when nothing matched.
                val favoriteNews = items.find { it.guid == guid }
                if (favoriteNews != null) {
                    items.remove(favoriteNews)
                }
                notifyDataSetChanged()
                onChangeData()
            } else {
                viewHolder.favoriteBtn.setBackgroundResource(R.drawable.icon_favorite_active)
            }
        }
    }
}
