package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName
import net.alsatro.english.util.equalsIgnoreCase

/**
 * A typed block of text; content is a list of pieces and may be null.
 */
class Paragraph(@SerializedName("type") var type: String? = null,
                var content: List<Content>? = null) {
    class Content {
        // Blank content or the literal text "null" is returned as an empty string
        @SerializedName("content")
        var content: String? = null
            get() {
                // Null also yields "", so this getter never returns null.
                return if (!field.isNullOrBlank() && !"null".equalsIgnoreCase(field)) field else ""
            }

        @SerializedName("type")
        var type: String? = null
        @SerializedName("url")
        var url: String? = null
    }
}
