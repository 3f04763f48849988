package net.alsatro.english.repository

import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.dao.room.AJDatabase
import net.alsatro.english.dao.room.ArticleDao
import net.alsatro.english.model.article.Article
import org.json.JSONObject

/**
 * Room cache of article details, keyed by guid. Each row holds the article wrapped as
 * {"article": {...}}, the shape the article screen reads back.
 */
object ArticleRepository {

    private val CONTEXT = AlJazeeraApplication.instance

    var articleDao: ArticleDao = AJDatabase.appDatabase(CONTEXT).articleDao()

    /**
     * Replaces any stored copy. An article without "guid" throws JSONException.
     */
    fun saveArticle(article: JSONObject) {
        val data = JSONObject().put("article", article).toString()
        articleDao.insert(Article(article.getString("guid"), data))
    }

    fun getArticleByGuid(guid: String?): Article? {
        return guid?.let { articleDao.getArticle(it) }
    }

    fun hasArticle(guid: String?): Boolean {
        return guid != null && articleDao.hasArticle(guid) > 0
    }
}
