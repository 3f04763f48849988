/*
 * Room reads and writes Article rows; an insert replaces any conflicting row, and hasArticle
 * returns the match count.
 */
package net.alsatro.english.dao.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import net.alsatro.english.model.article.Article

@Dao
interface ArticleDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: Article)

    /**
     * Returns null when no row has the given guid.
     */
    @Query("SELECT * FROM Article WHERE guid = :guid")
    fun getArticle(guid: String): Article?

    @Query("SELECT COUNT(*) FROM Article where guid = :guid")
    fun hasArticle(guid: String): Int

}
