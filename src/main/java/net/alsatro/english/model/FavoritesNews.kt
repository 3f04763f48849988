/*
 * Builds favourite-news records from database cursor rows, reading the same seven columns by name
 * in each full-record builder. One builder returns only the first row, another collects every row
 * into a list and then reverses it, and a third collects only the guid column. Each builder begins
 * with moveToFirst, so the cursor's earlier position does not matter, and an empty cursor yields
 * null or an empty list.
 */
package net.alsatro.english.model

import android.database.Cursor

import java.io.Serializable

/**
 * Model object for user favourite news.
 */
class FavoritesNews(
    var guid: String? = null,
    var jsonString: String? = null,
    var mediaType: String? = null,
    var isCollection: Int = 0,
    var timeStamp: Long = 0,
    var shouldSync: Int = 0,
    var shouldDelete: Int = 0
) : User(), Serializable {

    companion object {
        /**
         * Only the first row is read, even when the cursor holds more.
         */
        fun cursorToFavoriteNewsModel(cursor: Cursor): FavoritesNews? {
            return if (cursor.moveToFirst()) {
                FavoritesNews(
                    cursor.getString(cursor.getColumnIndex("guid")),
                    cursor.getString(cursor.getColumnIndex("JSONstring")),
                    cursor.getString(cursor.getColumnIndex("mediaType")),
                    cursor.getInt(cursor.getColumnIndex("isCollection")),
                    cursor.getLong(cursor.getColumnIndex("timestamp")),
                    cursor.getInt(cursor.getColumnIndex("shouldSync")),
                    cursor.getInt(cursor.getColumnIndex("shouldDelete"))
                )
            } else {
                null
            }
        }

        fun cursorToFavoriteNewsItems(cursor: Cursor): List<FavoritesNews> {
            val favList: MutableList<FavoritesNews> = ArrayList()
            if (cursor.moveToFirst()) {
                do {
                    val favNews = FavoritesNews(
                        cursor.getString(cursor.getColumnIndex("guid")),
                        cursor.getString(cursor.getColumnIndex("JSONstring")),
                        cursor.getString(cursor.getColumnIndex("mediaType")),
                        cursor.getInt(cursor.getColumnIndex("isCollection")),
                        cursor.getLong(cursor.getColumnIndex("timestamp")),
                        cursor.getInt(cursor.getColumnIndex("shouldSync")),
                        cursor.getInt(cursor.getColumnIndex("shouldDelete"))
                    )
                    favList.add(favNews)
                } while (cursor.moveToNext())
            }
            // The returned order is the opposite of the cursor's; rows A, B, C come back as C, B,
            // A.
            favList.reverse()
            return favList
        }

        /**
         * Unlike the list builder above, this keeps the cursor's row order.
         */
        fun cursorToFavoriteNewsItemIds(cursor: Cursor): List<String> {
            val favList: MutableList<String> = ArrayList()
            if (cursor.moveToFirst()) {
                do {
                    val id: String = cursor.getString(cursor.getColumnIndex("guid"))
                    favList.add(id)
                } while (cursor.moveToNext())
            }
            return favList
        }
    }
}
