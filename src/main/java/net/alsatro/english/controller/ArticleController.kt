/*
 * Fetches article lists and article details from the network and keeps the user's favorites in
 * step between the remote store and a local database. loadWatchList and loadBrowseList each store
 * a raw response in preferences together with a timestamp. updateCollection and deleteCollection
 * write to the remote store when online, mirror the change locally, broadcast a "user_message"
 * intent and then rebuild the cached favorites through saveFavoritesNews. When offline they only
 * change the local database, passing true instead of false as the last argument.
 * loadScreenArticles walks a screen's blocks and launches detail fetches for articles that are
 * missing from ArticleRepository or out of date there.
 */
package net.alsatro.english.controller

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.Date

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.alsatro.english.api.AJApiService
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.dao.FavoriteDao
import net.alsatro.english.model.BlockContent
import net.alsatro.english.model.FavoritesNews
import net.alsatro.english.model.News
import net.alsatro.english.repository.ArticleRepository
import net.alsatro.english.service.simpledb.AmazonSimpleDBHelper
import net.alsatro.english.util.equalsIgnoreCase
import net.alsatro.english.util.isValid
import net.alsatro.english.util.InternalStorage
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils

import org.json.JSONObject

import timber.log.Timber

/**
 * The scope's context is only Dispatchers.IO and has no Job, so every launch runs on the IO pool
 * and produces a coroutine with no parent to cancel it.
 */
object ArticleController :CoroutineScope{
    override val coroutineContext: CoroutineDispatcher
        get() = Dispatchers.IO

    /**
     * Checked before each top-level block in loadScreenArticles. Once a Special Coverage block
     * starts, all of its valid items are requested, so the count can pass this value.
     */
    private const val MAX_ARTICLES_TO_FETCH = 8
    private val TAG = ArticleController::class.java.simpleName
    /**
     * Description: Load latest articles from network and save them in local shared preference
     */
    suspend fun loadWatchList(): String? {
        // The result stays null when the service returns nothing. An exception is logged and also
        // yields null, so callers cannot tell failure from an empty response.
        var response: String?=null
        try {
            val application = AlJazeeraApplication.getInstance()
            response = AJApiService.loadWatchList()
            if (response != null) {
                PreferenceHelper.saveStringPreference("APP_WATCH_ARTICLE", response, application)
                // Written only after the list is saved, so the timestamp records the last
                // successful load in epoch milliseconds, stored as text.
                PreferenceHelper.saveStringPreference(
                    "APP_HOME_DATE_UPDATE",
                    Date().time.toString(),
                    application
                )
            }

        } catch (ex: Exception) {
            Timber.tag(TAG).e(ex)
            return null
        }
        return response
    }

    /**
     * Description: load articles from network and save it in local shared preference
     */
    suspend fun loadBrowseList():String? {
        var response:String?=null
        try {
            val application = AlJazeeraApplication.getInstance()
            response = AJApiService.loadBrowse()
            if (response != null) {
                PreferenceHelper.saveStringPreference("APP_BROWSE_ARTICLE", response, application)
                PreferenceHelper.saveStringPreference(
                    "APP_BROWSE_DATE_UPDATE",
                    Date().time.toString(),
                    application
                )

            }

        } catch (ex: Exception) {
            Timber.tag(TAG).e(ex)
            return null
        }
        return response
    }

    // Load user favorites articles and cache them
    suspend fun saveFavoritesNews():Boolean {
        var result =false
        val application = AlJazeeraApplication.getInstance()
        // A null result leaves the cache untouched and returns false. A failing write also returns
        // false, after logging.
        val articles = AmazonSimpleDBHelper.getUserArticles(application)
        if (articles != null) {
            try {
                // persist articles in cache
                InternalStorage.writeObject(application, "APP_USER_FAVORITES_ARTICLE", articles)
                result=true
            } catch (ex: Exception) {
                result=false
                Timber.tag(TAG).e(ex)

            }

        } else {
            result=false
        }
        return result
    }


 /**
  * Builds a favorite from a news cover: user fields come from createUserNews, guid is copied, and
  * the cover is serialized by the News overload of customJSONString.
  */
 private fun createNews(newsCover: News?, mediaType: String, isCollection: Boolean): FavoritesNews {
        val favoritesNews = createUserNews(mediaType, isCollection)
        favoritesNews.guid = newsCover?.guid
        favoritesNews.jsonString = customJSONString(newsCover!!)
        return favoritesNews
    }

    private fun createNews(newsItem: BlockContent?, mediaType: String, isCollection: Boolean): FavoritesNews {
        val favoritesNews = createUserNews(mediaType, isCollection)
        favoritesNews.guid = newsItem?.guid
        favoritesNews.jsonString = customJSONString(newsItem!!)
        return favoritesNews
    }

    private fun createUserNews(mediaType: String, isCollection: Boolean): FavoritesNews {
        val application = AlJazeeraApplication.getInstance()
        val user = UserController.getUserPreference(application)
        val favoritesNews =
            FavoritesNews("", "", mediaType, if (isCollection) 1 else 0, Date().time / 1000)
        favoritesNews.uid = user.uid
        favoritesNews.email = user.email
        return favoritesNews
    }

    // insert specific collection in Amazon SimpleDB, or keep it locally when offline
    suspend fun updateCollection(newsCover: News?, mediaType: String, isCollection: Boolean):Boolean {
        var result=false
        val application = AlJazeeraApplication.getInstance()
        val favoritesNews = createNews(newsCover, mediaType, isCollection)
        // Offline: only the local database is changed and the call reports success.
        if (!Utils.isNetworkConnected(application)) {
            FavoriteDao.saveFavorite(application, favoritesNews, true)
            result=true
        } else {
            // Online: the local copy is saved only after the remote insert succeeds.
            result = AmazonSimpleDBHelper.registerFavoritesCollections(favoritesNews)
            if (result) {
                FavoriteDao.saveFavorite(application, favoritesNews, false)
                val intent = Intent("user_message")
                intent.putExtra("operation", "show")
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
                // The final result is the outcome of refreshing the favorites cache, so a
                // successful remote insert can still return false.
                result=saveFavoritesNews()
            }
            else{
                result=false
            }

        }
        return result
    }

    private fun customJSONString(newsCover: News): String {
        val json = JSONObject()
        json.put("guid", newsCover.guid)
        json.put("category", newsCover.category)
        json.put("sectionTitle", newsCover.sectionTitle)
        json.put("title", newsCover.title.contentColumn)
        json.put("pubDate", newsCover.pubDate.toString())
        json.put("imageURL", newsCover.imageUrl)
        json.put("datasource", newsCover.datasource)

        val summary = JSONObject()
        summary.put("type", "summary")
        val content = JSONObject()
        // JSONObject.put with a null value removes the key, so a missing summary leaves content as
        // an empty object. The same applies to the author fields.
        content.put("#cdata-section", newsCover.summary?.contentColumn)
        summary.put("content", content)
        json.put("summary", summary)

        val author = JSONObject()
        author.put("name", newsCover.author?.name)
        author.put("picture", newsCover.author?.picture)
        json.put("author", author)

        if (newsCover.sectionTitle != null) {
            json.put("sectionTitle", newsCover.sectionTitle)
        }
        if (newsCover.section != null) {
            json.put("section", newsCover.section)
        }

        return json.toString()
    }

    // Delete specific collection based in Amazon SimpleDB and remove it from Local SQLite
    suspend fun deleteCollection(guid: String?):Boolean {
        var result=false
        val application = AlJazeeraApplication.getInstance()
        // Only guid and uid are set, which is all the deletion path uses.
        val favoritesNews = FavoritesNews(guid)
        val user = UserController.getUserPreference(application)
        favoritesNews.uid = user.uid
        if (!Utils.isNetworkConnected(application)) {
            FavoriteDao.deleteFavoriteLocally(application, favoritesNews, true)
            result=true
        } else {
            result= AmazonSimpleDBHelper.deleteFavoritesCollections(favoritesNews)
            if (result) {
                FavoriteDao.deleteFavoriteByGUID(application, favoritesNews.guid)
                // Set only after the remote delete succeeds, never on the offline path.
                PreferenceHelper.saveBooleanPreference(
                    "USER_DELETE_FAVORITE",
                    true,
                    application
                )
                val intent = Intent("user_message")
                intent.putExtra("operation", "show")
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
                // As in updateCollection, the return value comes from rebuilding the cached
                // favorites.
                result = saveFavoritesNews()
            }
            else{
                result=false
            }
        }

        return result

    }

    suspend fun updateCollection(newsItem: BlockContent?, mediaType: String, isCollection: Boolean):Boolean {
        var result=false
        val application = AlJazeeraApplication.getInstance()

        // Same flow as the News overload, but serialized by the BlockContent overload of
        // customJSONString.
        val favoritesNews = createNews(newsItem!!, mediaType, isCollection)
        if (!Utils.isNetworkConnected(application)) {
            FavoriteDao.saveFavorite(application, favoritesNews, true)
            result=true
        }
        else {

            result = AmazonSimpleDBHelper.registerFavoritesCollections(favoritesNews)
            if (result) {
                FavoriteDao.saveFavorite(application, favoritesNews, false)
                val intent = Intent("user_message")
                intent.putExtra("operation", "show")
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
                result = saveFavoritesNews()
            }
            else{
                result=false
            }
        }

        return result


    }




    /**
     * Unlike the News overload, summary and author are added only when present, and category,
     * sectionTitle and datasource are not written.
     */
    private fun customJSONString(newsItem: BlockContent): String {
        val json = JSONObject()
        json.put("guid", newsItem.guid)
        json.put("title", newsItem.title.contentColumn)
        json.put("pubDate", newsItem.pubDate.toString())
        json.put("imageURL", newsItem.image)
        if (newsItem.hasSummary) {
            val summary = JSONObject()
            summary.put("type", "summary")
            val content = JSONObject()
            content.put("#cdata-section", newsItem.summary)
            summary.put("content", content)
            json.put("summary", summary)
        }
        if (null != newsItem.authorName) {
            val author = JSONObject()
            author.put("name", newsItem.authorName)
            author.put("picture", newsItem.authorImage)
            json.put("author", author)
        }
        if (newsItem.section != null) {
            json.put("section", newsItem.section)
        }

        return json.toString()

    }


    fun loadDetailArticleByGUID(guid: String?) {
        // Returns at once. The fetch and save run later on the IO pool, and callers are not told
        // when they finish or whether they succeeded.
        launch {
            if (guid == null) {
                return@launch
            }
            try {
                val response = AJApiService.getArticleDetails(guid)
                // The article must sit at data.article in the response. If any level is missing,
                // nothing is saved.
                val article = response?.optJSONObject("data")?.optJSONObject("article")
                if (article != null) {
                    ArticleRepository.saveArticle(article)
                }

            } catch (ex: Exception) {
                Timber.tag(TAG).e(ex)

            }

        }
    }

    /**
     * Does nothing when offline or when the list is null or empty.
     */
    fun loadScreenArticles(data: List<BlockContent>?) {
        val application = AlJazeeraApplication.getInstance()
        if (!Utils.isNetworkConnected(application)) {
            return
        }
        if (data == null || data.isEmpty()) {
            return
        }
        val counter = Counter()
        for (item in data) {
            if (counter.loadedCount >= MAX_ARTICLES_TO_FETCH) {
                break
            }
            // Matched case-insensitively. For such a block only its coverage items are fetched,
            // each compared against the parent block's lastUpdatedDate.
            if ("Special Coverage".equalsIgnoreCase(item.storyType)) {
                val coveageItems = item.newsCoverageItems
                if (coveageItems != null) {
                    for (groupItem in coveageItems) {
                        if (groupItem.guid.isValid()) {
                            fetchArticleByGUID(
                                groupItem
                                    .guid, item, counter
                            )
                        }
                    }
                }

            } else {
                if (item.guid.isValid()) {
                    fetchArticleByGUID(item.guid, item, counter)
                }
            }
        }
    }

    private fun fetchArticleByGUID(guid: String?, item: BlockContent, counter: Counter) {
        val existingItem = ArticleRepository.getArticleByGuid(guid)
        if (existingItem == null) {
            // add to db
            loadDetailArticleByGUID(guid)
            // This counts requests started, not articles saved, because loadDetailArticleByGUID
            // returns before its coroutine finishes. Articles cached and up to date never count
            // toward the cap.
            counter.loadedCount = counter.loadedCount + 1
        } else {
            // The cached data is parsed as JSON, and lastupdateddate is read from its article
            // object.
            val json = JSONObject(existingItem.data)
            // It stays 0 when article or lastupdateddate is missing. For example, a cached copy
            // without the field and a block with lastUpdatedDate 5 trigger a refetch.
            var mUpdatedTime: Long = 0
            val article = json.optJSONObject("article")
            if (article != null) {
                mUpdatedTime = article.optLong("lastupdateddate")
            }
            // A differing lastupdateddate fetches the article again, which replaces the cached copy.
            if (item.lastUpdatedDate != mUpdatedTime) {
                Timber.tag(TAG)
                    .d("fetchArticleByGUID $guid ${item.title}")
                loadDetailArticleByGUID(guid)
                counter.loadedCount = counter.loadedCount + 1
            }
        }
    }

}
