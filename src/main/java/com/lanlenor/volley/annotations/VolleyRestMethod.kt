package com.lanlenor.volley.annotations

/**
 * Marks a request key constant. Either host (a full URL used as written) or path (appended to
 * protocol://apiDomain) is given. FIELD target with RUNTIME retention puts it on the constant's
 * static backing field, where VolleyClient.setEndPoint reads it.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class VolleyRestMethod(
    val method: String = "GET",
    val contentType: String = "application/json",
    val host: String = "",
    val path: String = ""
)
