/*
 * Gson model pairing a source label, read from the source key, with content.
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

class Source (
        @SerializedName("source") var type: String? = null,
        @SerializedName("content") var content: String? = null
)
