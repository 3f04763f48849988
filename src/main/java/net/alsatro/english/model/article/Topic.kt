/*
 * Gson model pairing a topic's guid with its name.
 */
package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

class Topic(
    @SerializedName("guid")
    var guid: String? = null,

    @SerializedName("name")
    var name: String? = null
)
