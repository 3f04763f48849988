/*
 * Wraps callback-based VolleyQuery requests in suspend functions that implement AJApi as one
 * shared object. Each call switches to Dispatchers.IO and builds a fresh VolleyQuery from path
 * ids, usually including the request key from PreferenceRepository. It then suspends until the
 * VolleyCallback fires. On success it resumes with the raw JSONObject, its string form or a
 * Gson-parsed model; on failure it logs through fail and resumes with an Exception carrying the
 * callback's message. Both outcomes go through the tryResume helpers, so a second resume of the
 * same continuation is logged instead of thrown.
 */
package net.alsatro.english.api

import com.google.gson.Gson
import com.lanlenor.volley.models.VolleyQuery
import com.lanlenor.volley.networking.VolleyCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.alsatro.english.config.ArabicEndPoint
import net.alsatro.english.model.responses.SearchResponse
import net.alsatro.english.model.responses.SectionResponseModel
import net.alsatro.english.repository.PreferenceRepository
import net.alsatro.english.util.Constants
import net.alsatro.english.util.Utils
import org.json.JSONObject
import timber.log.Timber

object AJApiService : AJApi{
    /**
     * Tag passed to Timber by fail and by both resume helpers, so every log line from this object
     * is grouped under the class's simple name.
     */
    private val TAG: String = AJApiService::class.java.simpleName
    /**
     * Looks up the country code on the geocoder endpoint, keyed by the ip_api key from the stored
     * setting preferences; the result is null when the response has no countryCode field.
     */
    override suspend fun getCountryCode(): String? =
            withContext(Dispatchers.IO) {
                // Read once per call on the IO dispatcher, before suspending, so the callback only
                // needs the already-resolved value.
                val settingPreferences = PreferenceRepository.getSettingPreferences()
                suspendCoroutine { continuation ->
                    run {
                        val query = VolleyQuery()
                        val key: String
                        val ipApi = settingPreferences?.data?.services?.ip_api
                        // When nothing is stored, or services, ip_api or its key is absent, the key
                        // falls back to an empty string and the request is still sent.
                        key = if (ipApi != null) {
                            ipApi.key ?: ""
                        } else {
                            ""
                        }
                        // The key always goes out under the literal path id "key", not
                        // Constants.REQUEST_API_KEY, and the shared request key is not attached to
                        // this request.
                        query.setPathId("key", key)
                        logRequest(query, ArabicEndPoint.API_GEOCODER)
                        query.find(ArabicEndPoint.API_GEOCODER, object : VolleyCallback {
                            override fun onFail(message: String) {
                                fail(ArabicEndPoint.API_GEOCODER, message)
                                tryResumeWithException(continuation, Exception(message))
                            }

                            override fun onSuccess(response: JSONObject) {
                                // Passing null as the fallback makes a response without
                                // countryCode resume with null rather than an empty string, which
                                // is why the return type is nullable.
                                val code = response.optString("countryCode", null)
                                tryResumeWith(continuation, Result.success(code))
                            }
                        })
                    }
                }
            }

    /**
     * Searches for the given text and parses the whole JSON response into SearchResponse.
     */
    override suspend fun search(text: String): SearchResponse =
            withContext(Dispatchers.IO) {
                suspendCoroutine { continuation ->
                    val query = VolleyQuery()
                    query.setPathId(Constants.REQUEST_API_KEY, PreferenceRepository.getRequestKey())
                    // The text is trimmed before escaping, so " cat " is sent as the escaped form
                    // of "cat" and surrounding spaces never reach the path as encoded characters.
                    query.setPathId("search", Utils.stringByAddingPercentEscapesUsingEncoding(text.trim()))
                    logRequest(query, ArabicEndPoint.API_SEARCH)
                    query.find(ArabicEndPoint.API_SEARCH, object : VolleyCallback {
                        override fun onFail(message: String) {
                            fail(ArabicEndPoint.API_SEARCH, message)
                            tryResumeWithException(continuation, Exception(message))
                        }

                        override fun onSuccess(response: JSONObject) {
                            // A new Gson instance is made for each response; the JSON is turned
                            // back into a string first because Gson reads text here, not the
                            // JSONObject.
                            val model: SearchResponse = Gson().fromJson(response.toString(), SearchResponse::class.java)
                            tryResumeWith(continuation, Result.success(model))
                        }
                    })
                }
            }

    /**
     * Loads the section identified by guid under the "id" path id and parses the response into
     * SectionResponseModel.
     */
    override suspend fun loadSection(guid: String, loadUrlParam: Boolean): SectionResponseModel =
            withContext(Dispatchers.IO) {
                suspendCoroutine { continuation ->
                    val query = VolleyQuery()
                    query.setPathId("id", guid)
                    query.setPathId(Constants.REQUEST_API_KEY, PreferenceRepository.getRequestKey())
                    // With loadUrlParam false no title parameter is added at all, so the request
                    // differs only in this URL parameter.
                    if (loadUrlParam) {
                        query.addUrlParameter("title", Constants.ARABIC_TITLE_CONSTANT)
                    }
                    logRequest(query, ArabicEndPoint.API_COLLECTIONS)
                    query.find(ArabicEndPoint.API_COLLECTIONS, object : VolleyCallback {
                        override fun onFail(message: String) {
                            fail(ArabicEndPoint.API_COLLECTIONS, message)
                            tryResumeWithException(continuation, Exception(message))
                        }

                        override fun onSuccess(response: JSONObject) {
                            val model: SectionResponseModel = Gson().fromJson(response.toString(), SectionResponseModel::class.java)
                            tryResumeWith(continuation, Result.success(model))
                        }
                    })
                }
            }

    /**
     * Fetches one article by id and hands back the JSONObject unparsed, so the caller decides
     * which fields to read.
     */
    override suspend fun getArticleDetails(id: String): JSONObject =
            withContext(Dispatchers.IO) {
                suspendCoroutine { continuation ->
                    val query = VolleyQuery()
                    query.setPathId("id", id)
                    query.setPathId(Constants.REQUEST_API_KEY, PreferenceRepository.getRequestKey())
                    logRequest(query, ArabicEndPoint.API_NEWS_DETAIL)
                    query.find(ArabicEndPoint.API_NEWS_DETAIL, object : VolleyCallback {
                        override fun onFail(message: String) {
                            fail(ArabicEndPoint.API_NEWS_DETAIL, message)
                            tryResumeWithException(continuation, Exception(message))
                        }

                        override fun onSuccess(response: JSONObject) {
                            tryResumeWith(continuation, Result.success(response))
                        }
                    })
                }
            }

    /**
     * Requests an alternative watch source for urlId, sent under the "value" path id, and parses
     * it into the same SectionResponseModel used by loadSection.
     */
    override suspend fun alternativeWatch(urlId: String): SectionResponseModel =
            withContext(Dispatchers.IO) {
                suspendCoroutine { continuation ->
                    val query = VolleyQuery()
                    query.setPathId("value", urlId)
                    query.setPathId(Constants.REQUEST_API_KEY, PreferenceRepository.getRequestKey())
                    logRequest(query, ArabicEndPoint.API_ALTERNATIVE_WATCH)
                    query.find(ArabicEndPoint.API_ALTERNATIVE_WATCH, object : VolleyCallback {
                        override fun onFail(message: String) {
                            fail(ArabicEndPoint.API_ALTERNATIVE_WATCH, message)
                            tryResumeWithException(continuation, Exception(message))
                        }

                        override fun onSuccess(response: JSONObject) {
                            val model: SectionResponseModel = Gson().fromJson(response.toString(), SectionResponseModel::class.java)
                            tryResumeWith(continuation, Result.success(model))
                        }
                    })
                }
            }

    /**
     * Fetches the services keys without a request key and resumes with the string stored under
     * Constants.REQUEST_DATA in the response.
     */
    override suspend fun getServicesKeys(): String =
            withContext(Dispatchers.IO) {
                suspendCoroutine { continuation ->
                    val query = VolleyQuery()
                    logRequest(query, ArabicEndPoint.API_SERVICES)
                    // Uses findString rather than find, unlike every other call here, yet the
                    // callback still receives a JSONObject and reads one field from it.
                    query.findString(ArabicEndPoint.API_SERVICES, object : VolleyCallback {
                        override fun onFail(message: String) {
                            fail(ArabicEndPoint.API_SERVICES, message)
                            tryResumeWithException(continuation, Exception(message))
                        }

                        override fun onSuccess(response: JSONObject) {
                            tryResumeWith(continuation, Result.success(response.getString(Constants.REQUEST_DATA)))
                        }
                    })
                }
            }

    /**
     * The feed, schedule, browse and watch endpoints return the raw response text through request,
     * each with the request key attached by default.
     */
    override suspend fun loadNewsFeed(): String = request(ArabicEndPoint.API_NEWS_FEED)

    override suspend fun scheduleNews(): String =request(ArabicEndPoint.API_SCHEDULE_NEWS)

    override suspend fun loadBrowse(): String =request(ArabicEndPoint.API_BROWSE)

    override suspend fun loadWatchList(): String = request(ArabicEndPoint.API_WATCH)

    /**
     * Settings are requested with apiKey false, so no request key path id is set for this
     * endpoint.
     */
    override suspend fun getApiSettings(): String = request(ArabicEndPoint.API_SETTINGS, false)

    /**
     * Shared path for endpoints that need no extra path ids: apiKey (default true) decides whether
     * the stored request key is set, and a successful response is returned as its JSON string.
     */
    private suspend fun request(url: String, apiKey: Boolean = true): String =
            withContext(Dispatchers.IO) {
                suspendCoroutine { continuation ->
                    val query = VolleyQuery()
                    if (apiKey) {
                        query.setPathId(Constants.REQUEST_API_KEY, PreferenceRepository.getRequestKey())
                    }
                    logRequest(query, url)
                    // The url is used both for the request and for the failure log, so a failure
                    // message always names the endpoint that failed.
                    query.find(url, object : VolleyCallback {
                        override fun onFail(message: String) {
                            fail(url, message)
                            tryResumeWithException(continuation, Exception(message))
                        }

                        override fun onSuccess(response: JSONObject) {
                            tryResumeWith(continuation, Result.success(response.toString()))
                        }
                    })
                }
            }

    /**
     * Logs at debug level only; it does not resume the continuation, so every onFail handler calls
     * tryResumeWithException after it.
     */
    private fun fail(url: String, response: Any?) {
        Timber.tag(TAG).d("request fail $url $response")
    }

    /**
     * Resumes with the exception, logging instead of throwing if the continuation was already resumed.
     */
    private fun <T> tryResumeWithException(continuation: Continuation<T>, e: Throwable) {
        try {
            continuation.resumeWithException(e)
        } catch (ex: IllegalStateException) {
            Timber.tag(TAG).e(ex)
        }
    }

    /**
     * Counterpart of tryResumeWithException for success paths; the Result is passed as built, and
     * an IllegalStateException from a repeated resume is logged at error level instead of reaching
     * the Volley callback.
     */
    private fun <T> tryResumeWith(continuation: Continuation<T>, result: Result<T>) {
        try {
            continuation.resumeWith(result)
        } catch (ex: IllegalStateException) {
            Timber.tag(TAG).e(ex)
        }

    }
    private fun logRequest(query: VolleyQuery, url: String) {}
}
