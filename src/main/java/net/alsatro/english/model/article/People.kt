/*
 * Gson wrapper for the people array, kept as an untyped list.
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

class People (
        @SerializedName("people") var list: List<*>? = null
)
