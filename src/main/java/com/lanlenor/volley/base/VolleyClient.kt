package com.lanlenor.volley.base

import android.app.Application
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.lanlenor.volley.annotations.VolleyRestMethod

/**
 * Global configuration: the request queue, the api domain for path entries and the registry of
 * annotated end points.
 */
object VolleyClient {

    /**
     * When this system property is set (e.g. "http://127.0.0.1:8765"), it replaces the scheme and
     * host of every request URL; the path and query stay.
     */
    private const val API_BASE = "api.base"

    var basicAuthKeys: MutableMap<String, Any?>? = null

    val restHeaderKeys: MutableMap<String, Any?> = mutableMapOf()

    lateinit var requestQueue: RequestQueue
        private set

    private var protocol = "https"
    private var apiDomain = ""
    private val endPoints = mutableMapOf<String, VolleyRestMethod>()

    fun setApplication(application: Application) {
        requestQueue = Volley.newRequestQueue(application)
    }

    fun setProtocol(protocol: String) {
        this.protocol = protocol
    }

    fun setApiDomain(apiDomain: String) {
        this.apiDomain = apiDomain
    }

    /**
     * Registers every annotated static constant of the class under its value, the request key.
     */
    fun setEndPoint(endPoint: Class<*>) {
        endPoint.declaredFields.forEach { field ->
            field.getAnnotation(VolleyRestMethod::class.java)?.let {
                field.isAccessible = true
                endPoints[field.get(null).toString()] = it
            }
        }
    }

    fun getEndPoint(key: String): VolleyRestMethod? = endPoints[key]

    /**
     * A host entry is the URL as written; a path entry is protocol://apiDomain + path.
     */
    fun getUrl(restMethod: VolleyRestMethod): String {
        val url = restMethod.host.ifEmpty { "$protocol://$apiDomain${restMethod.path}" }
        val base = System.getProperty(API_BASE)
        if (base.isNullOrEmpty()) return url
        val hostStart = url.indexOf("://").let { if (it < 0) 0 else it + 3 }
        val pathStart = url.indexOfAny(charArrayOf('/', '?', '#'), hostStart).let { if (it < 0) url.length else it }
        return base.trimEnd('/') + url.substring(pathStart)
    }
}
