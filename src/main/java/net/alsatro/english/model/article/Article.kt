package net.alsatro.english.model.article

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class Article(@SerializedName("guid") var guid: String,
              @SerializedName("data_object") var data: String? = null) {

    companion object {
        private val TAG = Article::class.java.simpleName
    }

    /**
     * Returns null when data is not valid JSON; the parse error is logged instead of thrown.
     */
    fun getJsonData(): JSONObject? {
        try {
            return JSONObject(data)
        } catch (e: JSONException) {
            Timber.tag(TAG).e(e)
        }
        return null
    }
}
