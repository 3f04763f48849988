/*
 * Describes one menu entry read by Gson, whose label and description each carry text plus normal
 * and highlighted style names.
 */
package net.alsatro.english.model.settings

import com.google.gson.annotations.SerializedName

class MenuItem(@SerializedName("identifier") var identifier: String? = null,
               @SerializedName("label") var label: Label? = null,
               var description: Label? = null,
               var isCustom: Boolean = false) {
    class Label(@SerializedName("text") var text: String? = null,
                @SerializedName("style") var style: String? = null,
                @SerializedName("highlightedStyle") var highlightedStyle: String? = null)
}
