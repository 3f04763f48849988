package net.alsatro.english.util

import net.alsatro.english.model.ArticleDataEvent
import org.json.JSONObject

object AnalyticsDataUtils {

    /**
     * Builds the tracking data of an article from its {"article": {...}} data. Null when the
     * article or its guid, which is the view id, is missing.
     */
    fun processArticleData(data: JSONObject): ArticleDataEvent? {
        val article = data.optJSONObject("article") ?: return null
        val guid = article.optString("guid")
        if (guid.isEmpty()) return null
        return ArticleDataEvent(
            author = article.optJSONObject("author")?.optString("name")?.takeIf { it.isNotEmpty() },
            section = article.optString("section", null),
            viewId = guid,
            title = article.optJSONObject("title")?.optString("#cdata-section", null)
        )
    }
}
