/*
 * Gson model; type is read from the JSON key subtitle, not type.
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

class SubTitle (
        @SerializedName("subtitle") var type: String? = null,
        @SerializedName("content") var content: String? = null
)
