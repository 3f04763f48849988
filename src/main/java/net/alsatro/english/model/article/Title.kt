package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName

import org.apache.commons.text.StringEscapeUtils

class Title(
    @SerializedName("content")
    var content: Content? = null
) {

    /**
     * Gson reads and writes the backing field, not the getter, so only Kotlin callers see decoded
     * text. For example, "A &amp; B" reads as "A & B".
     */
    class Content  {
        // Stored value may contain HTML entities; they are decoded on read
        @SerializedName("#cdata-section")
        var titleColumn: String? = null
            get() = StringEscapeUtils.unescapeHtml4(field)

    }

}
