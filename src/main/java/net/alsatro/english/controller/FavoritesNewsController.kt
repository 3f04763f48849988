/*
 * Refreshes the user's favorite articles from Amazon SimpleDB on an IO coroutine when the device
 * is online. updateOfflineArticles checks connectivity and whether FavoriteDao reports a prior
 * refresh. It then fetches the user's items, stores each as a favorite, broadcasts a "show"
 * operation, and finally loads article details for stored favorites.
 */
package net.alsatro.english.controller

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazonaws.services.simpledb.model.Item
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.dao.FavoriteDao
import net.alsatro.english.repository.ArticleRepository
import net.alsatro.english.service.simpledb.AmazonSimpleDBHelper
import net.alsatro.english.util.Utils
import kotlin.coroutines.CoroutineContext

object FavoritesNewsController : CoroutineScope {

    override val coroutineContext: CoroutineContext
    get() = Dispatchers.IO


    /**
     * Updates offline articles for home user page
     * Do not update is already updated or no network
     */
    fun updateOfflineArticles() {

        val context = AlJazeeraApplication.instance

        // Without a network nothing is launched; the check runs on the caller's thread before the
        // coroutine starts.
        if (Utils.isNetworkConnected(context)) {

            launch {
                if (FavoriteDao.updateOfflineArticles(context)) {
                    // Data already refreshed
                    return@launch
                }

                val userArticles = AmazonSimpleDBHelper.getUserArticles(context)

                // A null result from SimpleDB ends the refresh with no save, broadcast or detail
                // fetch.
                if (userArticles != null) {
                    saveNews(context, userArticles)
                    fetchMyFeedArticles(context)
                }
            }
        }
    }

    /**
     * Saves news as favorites and sends a broadcast
     * to the user message receivers.
     *
     * @param news list of user article.
     */
    private fun saveNews(context: Context, news: List<Item>) {

        // An empty list saves nothing and sends no broadcast.
        if (news.isNotEmpty()) {
            var userList = AmazonSimpleDBHelper.getUserList(news)
            for (userArticle in userList) {
                FavoriteDao.saveFavorite(context, userArticle, false)
            }
            val response = Intent("user_message")
            response.putExtra("operation", "show")
            LocalBroadcastManager.getInstance(context).sendBroadcast(response)
        }
    }

    /**
     * Fetch user article detail.
     */
    private fun fetchMyFeedArticles(context: Context) {

        // Connectivity is checked again because this runs after the SimpleDB fetch and saves.
        if (Utils.isNetworkConnected(context)) {

            val articles = FavoriteDao.getFavoriteArticles(context)

            for (articel in articles) {
                val guid = articel.guid
                // Details are requested only for guids that ArticleRepository reports it has;
                // others are skipped.
                if (ArticleRepository.hasArticle(guid)) {
                    ArticleController.loadDetailArticleByGUID(guid)
                }
            }
        }
    }


}
