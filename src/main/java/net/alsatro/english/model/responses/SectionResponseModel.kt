/*
 * Wraps a Section read from the data key and exposes its news list.
 */
package net.alsatro.english.model.responses

import com.google.gson.annotations.SerializedName

import net.alsatro.english.model.News
import net.alsatro.english.model.Section

class SectionResponseModel(
    @SerializedName("data")
    var data: Section? = null
) {
    /**
     * Returns the section's own list when present, so changes reach the section; otherwise a new
     * empty list on every read, so additions are lost.
     */
    val dataNewsModels: MutableList<News>
        get() = if (data != null && data!!.newsModels != null) {
            data!!.newsModels!!
        } else ArrayList<News>()
}
