/*
 * Builds and queues one Volley request for a key registered in VolleyClient. The key picks the
 * annotated end point: its method string becomes a Volley method, and its URL is completed with
 * this query's path ids and parameters. find and findString differ only in the request class they
 * hand to send, and both route success and failure to the same VolleyCallback. The URL is built at
 * send time, so path ids and parameters must be set before find or findString is called.
 */
package com.lanlenor.volley.models

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.lanlenor.volley.base.VolleyClient
import com.lanlenor.volley.networking.VolleyCallback
import com.lanlenor.volley.request.VolleyJsonObjectRequest
import java.net.URLEncoder

/**
 * One request: path ids fill the :name tokens of the end point, url parameters are appended
 * encoded.
 */
class VolleyQuery {

    /**
     * A name with no entry, or one set to a null value, fills its token with an empty string.
     */
    private val pathIds = mutableMapOf<String, String?>()
    /**
     * Insertion-ordered, so parameters appear in the URL in the order they were first added;
     * adding a name again replaces its value in place.
     */
    private val urlParameters = linkedMapOf<String, String>()

    fun setPathId(name: String, value: String?) {
        pathIds[name] = value
    }

    fun addUrlParameter(name: String, value: String) {
        urlParameters[name] = value
    }

    /**
     * The body is URL-decoded and parsed by VolleyJsonObjectRequest.
     */
    fun find(key: String, callback: VolleyCallback) {
        send(key, callback) { method, url, contentType ->
            VolleyJsonObjectRequest(method, url, null, contentType,
                Response.Listener { callback.onSuccess(it) },
                Response.ErrorListener { callback.onFail(message(it)) })
        }
    }

    /**
     * The body is parsed as it came, without the URL-decoding.
     */
    fun findString(key: String, callback: VolleyCallback) {
        send(key, callback) { method, url, _ ->
            JsonObjectRequest(method, url, null,
                Response.Listener { callback.onSuccess(it) },
                Response.ErrorListener { callback.onFail(message(it)) })
        }
    }

    /**
     * An unknown key fails at once and onInit is never called; otherwise onInit runs before the
     * request is queued. VolleyClient.requestQueue must have been set by setApplication first, or
     * reading the lateinit property throws.
     */
    private fun send(key: String, callback: VolleyCallback, request: (Int, String, String) -> Request<*>) {
        val restMethod = VolleyClient.getEndPoint(key)
        if (restMethod == null) {
            callback.onFail("No end point registered for $key")
            return
        }
        callback.onInit()
        VolleyClient.requestQueue.add(request(method(restMethod.method), getUrl(VolleyClient.getUrl(restMethod)), restMethod.contentType))
    }

    private fun getUrl(baseUrl: String): String {
        val url = TOKEN.replace(baseUrl) { pathIds[it.groupValues[1]].orEmpty() }
        if (urlParameters.isEmpty()) return url
        // Only the values are encoded; the names go into the URL as given.
        val parameters = urlParameters.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        return url + (if (url.contains('?')) "&" else "?") + parameters
    }

    /**
     * Case is ignored; any other string, including PATCH or an empty one, falls back to GET.
     */
    private fun method(method: String): Int = when (method.uppercase()) {
        "POST" -> Request.Method.POST
        "PUT" -> Request.Method.PUT
        "DELETE" -> Request.Method.DELETE
        else -> Request.Method.GET
    }

    /**
     * Prefers the error's message, then the HTTP status of its response, and last the error's own
     * string.
     */
    private fun message(error: VolleyError): String =
        error.message ?: error.networkResponse?.let { "HTTP ${it.statusCode}" } ?: error.toString()

    companion object {
        // A ':' followed by a name; the "://" of the scheme and a port never match.
        private val TOKEN = Regex(":([A-Za-z_][A-Za-z0-9_]*)")
    }
}
