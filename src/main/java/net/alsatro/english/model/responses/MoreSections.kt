/*
 * Holds separate phone and tablet app lists read by Gson; either list may stay null.
 */
package net.alsatro.english.model.responses

import com.google.gson.annotations.SerializedName

import net.alsatro.english.model.App

class MoreSections(
    @SerializedName("phone")
    var phone: List<App>? = null,

    @SerializedName("tablet")
    var tablet: List<App>? = null
)
