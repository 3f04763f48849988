/*
 * Declares the suspending network calls for feeds, sections, watch content, search, settings and
 * article details. Several return raw response strings, while others return parsed models or a
 * JSONObject.
 */
package net.alsatro.english.api

import net.alsatro.english.model.responses.SearchResponse
import net.alsatro.english.model.responses.SectionResponseModel

import org.json.JSONObject

interface AJApi {
    suspend fun loadNewsFeed(): String

    suspend fun alternativeWatch(urlId: String): SectionResponseModel

    suspend fun scheduleNews(): String

    suspend fun loadSection(guid: String, loadUrlParam: Boolean): SectionResponseModel

    suspend fun loadBrowse(): String

    suspend fun loadWatchList(): String

    suspend fun search(text: String): SearchResponse
    suspend fun getApiSettings(): String
    /**
     * This is the only call whose result can be null, and callers must handle that case.
     */
    suspend fun getCountryCode(): String?
    suspend fun getArticleDetails(id: String): JSONObject
    suspend fun getServicesKeys(): String
}
