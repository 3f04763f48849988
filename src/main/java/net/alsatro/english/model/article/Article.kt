package net.alsatro.english.model.article

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

@Entity
class Article(@PrimaryKey @SerializedName("guid") var guid: String,
              @SerializedName("data_object") var data: String? = null) {

    companion object {
        private val TAG = Article::class.java.simpleName
    }

    /**
     * Returns null when data is missing or not valid JSON; the parse error is logged instead of
     * thrown.
     */
    val jsonData: JSONObject? get() {
        try {
            return data?.let { JSONObject(it) }
        } catch (e: JSONException) {
            Timber.tag(TAG).e(e)
        }
        return null
    }
}
