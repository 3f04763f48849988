/*
 * Keeps the user's favorite articles in a local content provider table and pushes pending changes
 * to a remote store. Each row carries two flags: shouldSync marks a favorite not yet registered
 * remotely, and shouldDelete marks one the user removed that still awaits remote deletion. The
 * query methods filter on these flags and map cursors through FavoritesNews helpers. saveFavorite
 * and deleteFavoriteLocally first look the row up by guid to choose between insert and update.
 * updateOfflineArticles reads both pending sets and launches background calls to
 * AmazonSimpleDBHelper, then clears the flag or removes the row when a call succeeds.
 */
package net.alsatro.english.dao

import android.content.ContentValues
import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.alsatro.english.controller.UserController
import net.alsatro.english.model.FavoritesNews
import net.alsatro.english.model.contract.UserNewsContract
import net.alsatro.english.service.simpledb.AmazonSimpleDBHelper
import timber.log.Timber

/**
 * The scope uses Dispatchers.Default with no Job, so work launched in updateOfflineArticles keeps
 * running after that call has returned, and nothing in this object cancels it.
 */
object FavoriteDao:CoroutineScope{


    // CoroutineScope
    override val coroutineContext: CoroutineDispatcher
        get() = Dispatchers.Default

    private val TAG = FavoriteDao::class.java.simpleName
    /**
     * When excludeDeleted is true, rows flagged shouldDelete are left out; when false, any row
     * with this guid matches. A null or empty id, a null context or a failed query all give null.
     */
    fun getFavoriteNewsByGuid(context: Context?, id: String?, excludeDeleted: Boolean): FavoritesNews? {
        // A null or empty id skips the query and falls through to return null.
        if (id != null && id.isNotEmpty()) {
            var args = arrayOf(id)
            var selection = "guid = ? "
            if (excludeDeleted) {
                selection +=  " AND shouldDelete = ? "
                // The argument array must have one entry per placeholder. For example, id "abc"
                // gives the selection "guid = ?  AND shouldDelete = ? " with args ["abc", "0"].
                args = arrayOf(id, 0.toString())
            }
            try {
                context?.contentResolver?.query(
                    UserNewsContract.CONTENT_URI, null,
                    selection, args, null
                )?.use {
                    // use closes the cursor even though the value is returned from inside the
                    // block.
                    return FavoritesNews.cursorToFavoriteNewsModel(it)
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
        return null
    }

    /**
     * Lists the favorites the user can see, which are rows with shouldDelete 0. A null context or
     * a thrown exception gives an empty list.
     */
    fun getFavoriteArticles(context: Context?): List<FavoritesNews> {
        try {
            val selection = "shouldDelete = ? "
            val args: Array<String> = arrayOf(0.toString())
            context?.contentResolver?.query(
                UserNewsContract.CONTENT_URI, null,
                selection, args, null
            )?.use {
                return FavoritesNews.cursorToFavoriteNewsItems(it)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
        return emptyList()
    }

    /**
     * Uses the same filter as getFavoriteArticles but maps the cursor to guids only.
     */
    fun getFavoriteArticleIds(context: Context?): List<String> {
        try {
            val selection = "shouldDelete = ? "
            val args: Array<String> = arrayOf(0.toString())
            context?.contentResolver?.query(
                UserNewsContract.CONTENT_URI, null,
                selection, args, null
            )?.use {
                return FavoritesNews.cursorToFavoriteNewsItemIds(it)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
        return emptyList()
    }

    /**
     * Rows flagged shouldDelete are left out: they wait for the remote delete only, so that a
     * register does not bring them back.
     */
    fun getUnsyncedFavoriteArticles(context: Context?): List<FavoritesNews> {
        try {
            val selection = "shouldSync = ? AND shouldDelete = ? "
            val args: Array<String> = arrayOf(1.toString(), 0.toString())
            context?.contentResolver?.query(
                UserNewsContract.CONTENT_URI, null,
                selection, args, null
            )?.use {
                return FavoritesNews.cursorToFavoriteNewsItems(it)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
        return emptyList()
    }

    /**
     * Selects rows with shouldDelete equal to 1. These are favorites removed locally whose remote
     * delete has not yet succeeded.
     */
    fun getUnDeletedFavoriteArticles(context: Context?): List<FavoritesNews> {
        try {
            val selection = "shouldDelete = ? "
            val args: Array<String> = arrayOf(1.toString())
            context?.contentResolver?.query(
                UserNewsContract.CONTENT_URI, null,
                selection, args, null
            )?.use {
                return FavoritesNews.cursorToFavoriteNewsItems(it)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
        return emptyList()
    }

    /**
     * The lookup passes excludeDeleted false so that a soft-deleted row with the same guid is
     * revived by an update instead of getting a second row. The update changes only JSONstring and
     * the two flags, and keeps the other columns as first stored.
     */
    fun saveFavorite(context: Context?, data: FavoritesNews, shouldSync: Boolean) {
        try {
            val contentValues = ContentValues()
            val favoriteNewsByGuid =
                getFavoriteNewsByGuid(context, data.guid, false)

            if (favoriteNewsByGuid == null) {

                contentValues.put("guid", data.guid)
                contentValues.put("isCollection", data.isCollection)
                contentValues.put("JSONstring", data.jsonString)
                contentValues.put("mediaType", data.mediaType)
                contentValues.put("timestamp", data.timeStamp)
                contentValues.put("shouldSync", if (shouldSync) 1 else 0)
                contentValues.put("shouldDelete", false)

                val result = context?.contentResolver?.insert(
                    UserNewsContract.CONTENT_URI,
                    contentValues
                )
                Timber.tag(TAG).d("Favorite: Insert Group :$result")
            } else {
                contentValues.put("JSONstring", data.jsonString)
                contentValues.put("shouldSync", if (shouldSync) 1 else 0)
                contentValues.put("shouldDelete", false)
                val result = context?.contentResolver?.update(
                    UserNewsContract.CONTENT_URI,
                    contentValues,
                    "guid =? ",
                    arrayOf(favoriteNewsByGuid.guid)
                )
                Timber.tag(TAG).d("Favorite: Update Group : ${favoriteNewsByGuid.guid} result: $result")
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }

    /**
     * This is a soft delete: it only sets the flag, so the row stays in the table until
     * deleteFavoriteByGUID runs after the remote delete. Passing false clears the flag, and a guid
     * with no row does nothing.
     */
    fun deleteFavoriteLocally(context: Context?, data: FavoritesNews, shouldDelete: Boolean) {
        try {
            val contentValues = ContentValues()
            val favoriteNewsByGuid =
                getFavoriteNewsByGuid(context, data.guid, false)
            if (favoriteNewsByGuid != null) {
                contentValues.put("shouldDelete", if (shouldDelete) 1 else 0)
                val result = context?.contentResolver?.update(
                    UserNewsContract.CONTENT_URI,
                    contentValues,
                    "guid =? ",
                    arrayOf(favoriteNewsByGuid.guid)
                )
                Timber.tag(TAG).d("Favorite: Delete Group locally: ${favoriteNewsByGuid.guid} result $result")
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }

    /**
     * This is the hard delete. Unlike the other methods it has no try/catch, so a provider
     * exception reaches the caller, and that caller's launched coroutine.
     */
    fun deleteFavoriteByGUID(context: Context, guid: String?) {

        context.contentResolver.delete(
            UserNewsContract.CONTENT_URI,
            "guid = ?",
            arrayOf(guid)
        ).also {
            Timber.tag(TAG).d("Favorite ($guid) deleted $it")
        }

    }


    /**
     * Returns true as soon as any pending row is found, not when the remote calls succeed, because
     * each launch returns before its call finishes. For example, two unsynced rows whose
     * registration both fail still give true.
     */
    fun updateOfflineArticles(context: Context): Boolean {
        var isUpdateSuccess = false
        val userPreference = UserController.getUserPreference(context)
        val unsyncedFavoriteArticles =
            FavoriteDao.getUnsyncedFavoriteArticles(
                context
            )
        if (unsyncedFavoriteArticles.isNotEmpty()) {
            for (favoritesNews in unsyncedFavoriteArticles) {
                isUpdateSuccess = true
                // The current user's uid and email are stamped on the row before it is sent, so
                // the remote record belongs to that user.
                favoritesNews.uid = userPreference.uid
                favoritesNews.email = userPreference.email

                launch {
                    if (AmazonSimpleDBHelper.registerFavoritesCollections(favoritesNews)) {
                        // Saving with shouldSync false clears the pending flag. On failure the row
                        // stays flagged and is retried on the next call.
                        FavoriteDao.saveFavorite(
                            context,
                            favoritesNews,
                            false
                        )
                    } else {
                        Timber.tag(TAG).d("Sync: failed: ${favoritesNews.guid}")
                    }
                }


            }
        }
        // This query runs right after the sync jobs are launched, not after they finish. The two
        // sets cannot overlap, because the unsynced query leaves out rows with shouldDelete set.
        val unDeletedFavoriteArticles =
            FavoriteDao.getUnDeletedFavoriteArticles(
                context
            )
        if (unDeletedFavoriteArticles.isNotEmpty()) {
            for (favoritesNews in unDeletedFavoriteArticles) {
                isUpdateSuccess = true
                favoritesNews.uid = userPreference.uid
                favoritesNews.email = userPreference.email
                launch {
                    if (AmazonSimpleDBHelper.deleteFavoritesCollections(favoritesNews)) {
                        // The local row is removed only after the remote delete succeeds. On
                        // failure shouldDelete stays 1, so the row is picked up again next time.
                        FavoriteDao.deleteFavoriteByGUID(
                            context,
                            favoritesNews.guid
                        )
                    } else {
                        Timber.tag(TAG).d("Sync: Delete failed: ${favoritesNews.guid}")
                    }
                }
            }
        }
        return isUpdateSuccess
    }
}
