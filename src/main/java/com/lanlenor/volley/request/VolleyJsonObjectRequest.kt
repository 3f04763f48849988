/*
 * A Volley JSON request that URL-decodes the response body before parsing it and builds its
 * headers from client-wide settings. parseNetworkResponse passes the raw body through replacer and
 * parses the result as a JSONObject, and any exception becomes a ParseError. getHeaders reads the
 * basic-auth map and the extra header map from VolleyClient each time it runs, then adds the
 * content type last.
 */
package com.lanlenor.volley.request

import android.util.Base64
import android.util.Log
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.lanlenor.volley.base.VolleyClient
import org.json.JSONObject
import java.net.URLDecoder

class VolleyJsonObjectRequest(
    method: Int,
    url: String,
    jsonRequest: JSONObject?,
    private val contentType: String?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            // Kotlin's String(ByteArray) decodes the body as UTF-8 before it is filtered.
            val dataFiltered = replacer(String(response.data))
            Response.success(
                JSONObject(dataFiltered),
                HttpHeaderParser.parseCacheHeaders(response)
            )
        } catch (e: Exception) {
            // Both a decoding failure caught inside replacer and a JSON syntax error end here as a
            // parse error for the error listener.
            Response.error(ParseError(e))
        }
    }

    override fun getHeaders(): MutableMap<String, String> {
        val headers = mutableMapOf<String, String>()

        VolleyClient.basicAuthKeys?.let{
            // The value is compared through toString, so a Boolean true and the text "true" both
            // enable it, and a missing key gives "null", which leaves auth off.
            if (it["enabled"].toString() == "true") {
                val credentials = "${it["username"].toString()}:${it["password"].toString()}"
                headers["Authorization"] =
                    "Basic ".plus(Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP))
            }
        }
        // These are copied after Authorization, so an entry with that exact key replaces the
        // basic-auth value.
        val headersCache = VolleyClient.restHeaderKeys
        headersCache.keys.forEach {
            headersCache[it]?.let { value ->
                headers[it] = value.toString()
            }
        }
        // This is set last, so it overrides a "Content-Type" entry with the same spelling from the
        // header map.
        contentType?.let {
            headers["Content-Type"] = contentType
        }

        return headers
    }

    companion object {

        private val TAG = VolleyJsonObjectRequest::class.java.simpleName

        // Escapes stray '%' and literal '+' so URL-decoding keeps them intact
        private fun replacer(data: String): String {
            var dataRep = data
            try {
                // Example: "50% off" becomes "50%25 off" and decodes back to "50% off", while
                // "%41" is a valid escape, is left alone and decodes to "A".
                var escaped = data.replace(Regex("%(?![0-9a-fA-F]{2})"), "%25")
                // Example: "a+b" becomes "a%2Bb" and decodes to "a+b" instead of "a b".
                escaped = escaped.replace(Regex("\\+"), "%2B")
                dataRep = URLDecoder.decode(escaped, "UTF-8")
            } catch (e: Exception) {
                Log.e(TAG, e.message)
            }

            // If decoding throws, the unmodified body is returned and parsed as is.
            return dataRep
        }
    }
}
