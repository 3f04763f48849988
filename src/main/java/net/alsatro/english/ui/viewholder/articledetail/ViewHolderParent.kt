/*
 * Base holder for article detail rows. It carries the article identifiers that ViewHolderManager
 * assigns before binding, plus default setData methods that return the row JSON unchanged. It also
 * has helpers for long-press sharing, reading a row's CDATA content and tagging the root view.
 */
package net.alsatro.english.ui.viewholder.articledetail

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.alsatro.english.controller.ShareController
import net.alsatro.english.model.Share
import org.json.JSONObject

open class ViewHolderParent(view: View) : RecyclerView.ViewHolder(view) {
    var guid: String? = null
    var articleTitle: String? = null
    var type: String? = null
    var source: String? = null
    open fun setData(jsonObject: JSONObject): Any? {
        return jsonObject
    }

    open fun setData(activity: Activity, jsonObject: JSONObject, share: Share): Any? {
        return jsonObject
    }

    /**
     * A long press configures sharing at once and returns true to consume the press. The grey
     * highlight and copying the text into the share are posted, so they run after configureShare.
     */
    fun setShareAction(textView: TextView?, activity: Activity, share: Share) {
        if (textView != null) {
            textView.setOnLongClickListener {
                textView.post {
                    textView.setBackgroundColor(Color.parseColor("#FFD1D1D1"))
                    share.contentDescription = textView.getText().toString()
                }
                ShareController(textView, activity, share).configureShare()
                true
            }
        }
    }

    internal fun getContent(data: JSONObject?):String {
        // Returns "" when the row, its "content" object or its CDATA key is missing.
        return data?.optJSONObject("content")?.optString("#cdata-section", "") ?: ""
    }

    fun setTag(tag: Int) {
        itemView.tag = tag
    }

    companion object {
        const val LEFT_CONTAINER_TAG = 1
        const val LEFT_TOP_TAG = 2
    }
}
