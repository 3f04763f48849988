/*
 * Holds the news grid layout that Gson reads from JSON, with separate phone and tablet layouts.
 * Each layout is a Latest with top and repeating lists of Item tiles, and each Item points to text
 * Style objects for its title, label and date. Values default to null or 0, so absent keys leave
 * them unset.
 */
package net.alsatro.english.model.settings

import com.google.gson.annotations.SerializedName

class Grid(@SerializedName("news") var news: News? = null) {

    class Style(@SerializedName("text") var customText: String? = null, @SerializedName("style")
    var styleName: String? = null)

    class Item(@SerializedName("type") var type: String? = null,
               @SerializedName("datasource") var datasource: String? = null,
               @SerializedName("columns") var columns: Int = 0,
               @SerializedName("rows") var rows: Int = 0,
               @SerializedName("title") var titleStyle: Style? = null,
               @SerializedName("style") var style: String? = null,
               @SerializedName("label") var labelStyle: Style? = null,
               @SerializedName("date") var dateStyle: Style? = null)

    class Latest(@SerializedName("columns") var columns: Int = 0,
                 @SerializedName("aspectRatio") var aspectRatio: String? = null,
                 @SerializedName("topTiles") var topTiles: kotlin.collections.List<Item>? = null,
                 @SerializedName("repeatTiles") var repeatTiles: kotlin.collections.List<Item>? = null)

    class News(@SerializedName("phone") var phone: Latest? = null,
               @SerializedName("tablet") var tablet: Latest? = null)
}
