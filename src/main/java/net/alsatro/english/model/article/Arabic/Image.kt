/*
 * Gson model for one image, holding a URL and a nested caption object.
 */
package net.alsatro.english.model.article.Arabic

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Image(
    @SerializedName("url") val url: String? = null,
    @SerializedName("caption") val caption: Caption? = null
) : Serializable {

    /**
     * The caption text is read from the "#cdata-section" key and stays null when absent.
     */
    class Caption(@SerializedName("#cdata-section") val captionString: String? = null)

}
