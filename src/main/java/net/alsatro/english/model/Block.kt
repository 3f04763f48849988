/*
 * Gson fills each field from the JSON key in its annotation, and reading content never yields
 * null.
 */
package net.alsatro.english.model

import com.google.gson.annotations.SerializedName

class Block {
    @SerializedName("blockId")
    var blockId: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("url")
    var url: String? = null

    /**
     * Filled from the JSON key guid.
     */
    @SerializedName("guid")
    var topicGuid: String? = null

    // Returns an empty list when no content was set
    @SerializedName("content")
    var content: MutableList<BlockContent>? = null
        get() = field ?: ArrayList()
}
