/*
 * Text styling read by Gson, made of a color string and a font with a name and a size that
 * defaults to 0.
 */
package net.alsatro.english.model.settings

import com.google.gson.annotations.SerializedName

class Style(@SerializedName("color") var color: String? = null,
            @SerializedName("font") var font: Font? = null) {
    class Font(@SerializedName("name") var name: String? = null,
               @SerializedName("size") var size: Float = 0f)
}
