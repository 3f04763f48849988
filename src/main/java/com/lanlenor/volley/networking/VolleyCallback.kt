/*
 * Optional request hooks for start, parsed JSON success and failure text, each doing nothing by
 * default.
 */
package com.lanlenor.volley.networking

import org.json.JSONObject

interface VolleyCallback {

    fun onInit() {}

    fun onSuccess(response: JSONObject) {}

    fun onFail(message: String) {}
}
