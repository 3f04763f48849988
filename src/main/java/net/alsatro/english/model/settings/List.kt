/*
 * Settings for the browse and watch lists, each giving a maxItemCount that defaults to 0.
 */
package net.alsatro.english.model.settings

import com.google.gson.annotations.SerializedName

class List(@SerializedName("browse") var browse: Browse? = null,
           @SerializedName("watch") var watch: Watch? = null) {
    class Watch(var maxItemCount: Int = 0)
    class Browse(var maxItemCount: Int = 0)
}
